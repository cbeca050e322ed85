import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The CONTROLS pages are numbered 0 to 7 in listIndex, so eight pages in all.
 */
public class MenuPagesTest extends PlayHarness {
    /** J19: CONTROLS page, any key opens the eight illustrated pages, -7/-6 page through them, past page 8 back to the menu. */
    @Test
    public void controlsPageLeadsThroughTheEightTipPages() throws Exception {
        launch();
        choose(6);
        expect("menuState", 5);
        press(DOWN);                              // any key but -6
        waitForScreen(10);
        assertTrue(flag("listOpen"));
        assertEquals(0, num("listIndex"));
        // Each right soft press shows the next page.
        for (int page = 1; page < 8; page++) {
            press(RIGHT_SOFT);
            expect("listIndex", page);
        }
        press(LEFT_SOFT);
        expect("listIndex", 6);
        press(RIGHT_SOFT);
        expect("listIndex", 7);
        // Right soft on page 7, the last, leaves the list for the menu.
        press(RIGHT_SOFT);
        waitForScreen(6);
        assertEquals(1, num("menuState"));
    }

    /** J20: ABOUT shows "Version " and the MIDlet-Version of the JAR; any key returns to the menu. */
    @Test
    public void aboutShowsTheMidletVersion() throws Exception {
        launch();
        // Key 2 moves the cursor up: from row 0 it wraps to row 8, then to row 7.
        press('2');
        expect("menuSelection", 8);
        press('2');
        expect("menuSelection", 7);
        press('5');
        expect("menuState", 12);
        final StringBuilder text = new StringBuilder();
        J2SEMutableImage image = new J2SEMutableImage(128, 128);
        // Records every drawn string followed by '|', so the check below only matches a string
        // drawn whole.
        Graphics recorder = new J2SEDisplayGraphics((Graphics2D) image.getImage().getGraphics(), image) {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('|');
            }
        };
        Field loop = midlet.getClass().getDeclaredField("gameLoop");
        loop.setAccessible(true);
        Method draw = game.getDeclaredMethod("drawScreen", Graphics.class);
        draw.setAccessible(true);
        draw.invoke(loop.get(midlet), recorder);            // the page as the game draws it
        // The message is the recorded text, so a failure shows what the page drew.
        assertTrue(text.toString(), text.toString().contains("|Version 1.0.0|"));
        press('3');
        expect("menuState", 1);
        assertEquals(6, num("screenState"));
    }
}

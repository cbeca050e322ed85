import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest extends PlayHarness {
    /** Selects the current row once per value and waits for each value to be shown. */
    void cycle(String field, int... values) throws Exception {
        for (int v : values) {
            press('5');
            expect(field, v);
        }
    }

    /** J18: each row cycles its value, "back" saves, and after EXIT and a relaunch the values are shown again. */
    @Test
    public void settingsAreCycledSavedAndShownAfterRestart() throws Exception {
        launch();
        choose(5);
        expect("menuState", 4);
        assertEquals(1, num("level"));
        assertEquals(180, num("matchLength"));
        assertEquals(0, num("soundOff"));
        assertEquals(0, num("stopMode"));
        // Level runs 1 to 5, then wraps back to 1.
        cycle("level", 2, 3, 4, 5, 1, 2, 3);
        press('8');
        // Lengths cycle 180, 300, 600 and back to 180.
        cycle("matchLength", 300, 600, 180, 300);
        press('8');
        cycle("soundOff", 1, 0, 1);
        press('8');
        cycle("stopMode", 1, 0, 1);
        assertEquals(3, num("menuSelection"));    // the cursor stays on the changed row
        press('8');
        expect("menuSelection", 4);
        press('5');                               // "back" saves
        expect("menuState", 1);
        // The record may not hold the save yet when the menu shows, so poll byte 6.
        waitFor("the save", () -> record()[6] == 1);
        byte[] saved = record();
        // Byte 0 holds sound, 2 the level, 3 the length (300 saved as 50) and 6 the tips setting.
        assertEquals(1, saved[0]);
        assertEquals(3, saved[2]);
        assertEquals(50, saved[3]);
        assertEquals(1, saved[6]);

        choose(8);                                // EXIT
        waitForExit();
        launch();
        choose(5);
        expect("menuState", 4);
        assertEquals(3, num("level"));
        assertEquals(300, num("matchLength"));
        assertEquals(1, num("soundOff"));
        assertEquals(1, num("stopMode"));
    }
}

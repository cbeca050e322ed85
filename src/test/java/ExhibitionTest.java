import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class ExhibitionTest extends MatchHarness {
    /** J2: two teams picked (the same one twice is refused), tips, a 0-0 draw through extra time, the results panel, the menu. */
    @Test
    public void drawnExhibitionGoesThroughExtraTimeToResultsAndMenu() throws Exception {
        launch();
        openGrid();
        press(KEY6, KEY5, KEY2, KEY5);
        assertEquals("the opponent may not be the own team", 6, num("screenState"));
        assertEquals(4, num("awayIndex"));
        press(KEY8, KEY8, KEY5);
        waitForScreen(10);
        pressUntil(KEY5, "the kick-off", screen(2));
        set("elapsed", 90);
        waitFor("half time", stopped(6));
        pressUntil(KEY5, "the second half", screen(2));
        set("elapsed", 180);
        waitFor("extra time", stopped(8));
        assertEquals(0, num("elapsed"));
        pressUntil(KEY5, "extra time", screen(2));
        set("elapsed", 30);
        waitFor("extra time's half time", stopped(6));
        pressUntil(KEY5, "extra time's second half", screen(2));
        set("elapsed", 60);
        waitFor("the results", stopped(7));
        assertEquals(0, num("page"));
        assertEquals(4, num("cursorCol"));
        assertEquals(6, num("awayIndex"));
        assertEquals(0, num("goalsOffsetA"));
        assertEquals(0, num("awayScore"));
        pressUntil(KEY5, "the main menu", screen(6));
        assertEquals(1, num("menuState"));
        assertFalse(flag("hasChoice"));
    }

    /** J3: key 1 on the team grid cycles the kit variant 0..3; bit 0 switches the opponent's kit, bit 1 ours. */
    @Test
    public void key1CyclesKitColours() throws Exception {
        launch();
        openGrid();
        short[] home = ((short[]) get("homeLayout")).clone(), away = ((short[]) get("altPlayerSprites")).clone();
        boolean[][] changed = {{false, true}, {true, false}, {true, true}, {false, false}};
        for (int v = 1; v <= 4; v++) {
            press(KEY1);
            assertEquals(v % 4, num("blinkTimer"));
            assertEquals(changed[v - 1][0], !Arrays.equals(home, (short[]) get("homeLayout")));
            assertEquals(changed[v - 1][1], !Arrays.equals(away, (short[]) get("altPlayerSprites")));
        }
    }

    /** J4: key 3 opens FORMATION for the highlighted team: its eight players, cursor clamped to 0..7, select goes back. */
    @Test
    public void key3ShowsFormationOfHighlightedTeam() throws Exception {
        launch();
        openGrid();
        press(KEY6, KEY3);
        assertEquals(7, num("menuState"));
        assertEquals(4, num("cueDir"));
        for (int i = 0; i < 8; i++) assertEquals(4 * 8 + i, player(i, "delay"));
        assertEquals(8, ((String[]) get("positionCodes")).length);
        for (int i = 0; i < 9; i++) press(KEY8);
        assertEquals(7, num("cursorPos"));
        press(KEY2);
        assertEquals(6, num("cursorPos"));
        press(KEY5);
        assertEquals(6, num("menuState"));
    }
}

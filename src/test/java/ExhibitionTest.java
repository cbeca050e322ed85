/*
 * Drives exhibition mode end to end in the emulator. Each test launches the game, opens the team
 * grid with exhibition unlocked, then sends keys and checks the game's static fields. Keys are
 * handled on the event thread, so each check after a key waits on a condition instead of reading
 * at once. The match test skips play by writing the clock at each period's end and waiting for the
 * stoppage that follows.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ExhibitionTest extends MatchHarness {
    /** J2: two teams picked (the same one twice is refused), tips, a 0-0 draw through extra time, the results panel, the menu. */
    @Test
    public void drawnExhibitionGoesThroughExtraTimeToResultsAndMenu() throws Exception {
        launch();
        openGrid();
        press(KEY6, KEY5, KEY2, KEY5, KEY8, KEY8);
        waitFor("the own team refused as opponent, then team 6", is("awayIndex", 6));
        press(KEY5);
        waitForScreen(10);
        pressUntil(KEY5, "the kick-off", screen(2));
        set("elapsed", 90);
        waitFor("half time", stopped(6));
        pressUntil(KEY5, "the second half", screen(2));
        set("elapsed", 180);
        waitFor("extra time", stopped(8));
        // Extra time restarts the clock at zero, so its halves end at 30 and 60 rather than past
        // 180.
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
        // Screen 6 can show before the menu settles, so this also waits for menu 1 with hasChoice
        // cleared.
        waitFor("the main menu", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num("menuState") == 1 && !flag("hasChoice");
            }
        });
    }

    /** J3: key 1 on the team grid cycles the kit variant 0..3; bit 0 switches the opponent's kit, bit 1 ours. */
    @Test
    public void key1CyclesKitColours() throws Exception {
        launch();
        openGrid();
        // Copies are kept because the game may rewrite these arrays in place, and a live reference
        // would always compare equal.
        final short[] home = ((short[]) get("homeLayout")).clone();
        final short[] away = ((short[]) get("altPlayerSprites")).clone();
        // Row v-1 lists what differs after v presses; the fourth press wraps the variant to 0, so
        // both kits must match the start again.
        boolean[][] changed = {{false, true}, {true, false}, {true, true}, {false, false}};
        for (int v = 1; v <= 4; v++) {
            final int variant = v % 4;
            final boolean[] kits = changed[v - 1];
            press(KEY1);
            waitFor("kit variant " + variant, new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return num("blinkTimer") == variant
                            && kits[0] == !Arrays.equals(home, (short[]) get("homeLayout"))
                            && kits[1] == !Arrays.equals(away, (short[]) get("altPlayerSprites"));
                }
            });
        }
    }

    /** J4: key 3 opens FORMATION for the highlighted team: its eight players, cursor clamped to 0..7, select goes back. */
    @Test
    public void key3ShowsFormationOfHighlightedTeam() throws Exception {
        launch();
        openGrid();
        press(KEY6, KEY3);
        waitFor("FORMATION", is("menuState", 7));
        assertEquals(4, num("cueDir"));
        // Each of the eight players' delay is 4*8+i, that is 32 to 39, the block of the
        // highlighted team 4.
        for (int i = 0; i < 8; i++) assertEquals(4 * 8 + i, player(i, "delay"));
        assertEquals(8, ((String[]) get("positionCodes")).length);
        // Nine downs exceed the eight rows, so the cursor must stop at 7; one up then gives 6.
        for (int i = 0; i < 9; i++) press(KEY8);
        press(KEY2);
        waitFor("the cursor clamped at 7, then up to 6", is("cursorPos", 6));
        press(KEY5);
        waitFor("the team grid", is("menuState", 6));
    }
}

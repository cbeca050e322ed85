import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Each test starts with no record, so cup progress is written through fields and kept by a restart
 * or by the menus' own saves.
 */
public class CupTest extends CupHarness {
    byte[] bytes(String array) throws Exception {
        // Copied, so a snapshot taken before a key stays as it was when the game later rewrites
        // the array.
        return ((byte[]) get(array)).clone();
    }

    byte[] saved(int from, int to) throws Exception {
        // Record layout as these tests read it: byte 5 is the cup step, 10..41 the draw (32
        // teams), 42..65 the table (24 bytes).
        return Arrays.copyOfRange(record(), from, to);
    }

    void waitForMenu(final int menu) throws Exception {
        waitFor("menu " + menu, () -> num("screenState") == 6 && num("menuState") == menu);
    }

    /** Main menu: CUP, then the first row (new cup or continue). */
    void openCup() throws Exception {
        // 54 is KEY6. Two of them move to CUP, which 5 then opens.
        press(54, 54, KEY5);
        waitForMenu(8);
        press(KEY5);
    }

    /** A new cup from the menus: the team at the grid cursor, the draw, the group view. */
    void newCup() throws Exception {
        openCup();
        waitForMenu(6);
        press(KEY5);
        waitForMenu(9);
    }

    /** A cup saved in its knock-out rounds (round of 16 = lineup 0..15), from a restart. */
    void launchKnockOut(int step, byte[] semiFinal) throws Exception {
        launch();
        set("mode", (byte) 3);
        set("stopMode", (byte) 1);
        set("turnStep", (byte) step);
        // These write into the game's live arrays, because get returns the array itself, and the
        // restart saves them.
        for (int i = 0; i < 16; i++) ((byte[]) get("lineup"))[i] = (byte) i;
        System.arraycopy(semiFinal, 0, get("benchB"), 0, 4);
        restart();
        openCup();
        waitForMenu(10);
        press(KEY5);
        waitFor("the VS screen", () -> num("screenState") == 1 && num("stateTimer") < 0);
    }

    /** J6: new cup, draw (again with 1), first group match 2:1, table updated and saved, next opponent. */
    @Test
    public void groupTableAfterAResult() throws Exception {
        launchUnlocked();
        newCup();
        byte[] first = bytes("teamDraft");
        press(KEY1);
        settle();
        byte[] draw = bytes("teamDraft");
        assertEquals("1 draws the group again", first[0], draw[0]);
        // Key 1 keeps our team first but must change the rest of the draw.
        assertTrue(!Arrays.equals(first, draw));
        assertEquals(1, num("turnStep"));
        assertEquals(num("cursorCol"), draw[0]);
        assertEquals(num("awayIndex"), draw[1]);
        byte[] sorted = draw.clone();
        Arrays.sort(sorted);
        // Sorted, the draw must be exactly 0..31, so no team appears twice and none is missing.
        for (int i = 0; i < 32; i++) assertEquals("32 distinct teams", i, sorted[i]);
        press(KEY5);
        playMatch(2, 1);
        waitForMenu(9);
        press(KEY1);
        settle();
        // After a match has been played, key 1 no longer redraws.
        assertArrayEquals("but not after the first match", draw, bytes("teamDraft"));
        byte[] t = bytes("stats"); // points, W, L, D, goals for, goals against; 4 slots each
        assertEquals(2, num("turnStep"));
        assertEquals(draw[2], num("awayIndex"));
        // Stat k of slot s is t[4*k + s]. For example, our goals for (k = 4, s = 0) are t[16], and
        // theirs (s = 1) are t[17].
        assertEquals("us: 3 points, a win, 2:1", "3 1 0 0 2 1", t[0] + " " + t[4] + " " + t[8] + " " + t[12] + " " + t[16] + " " + t[20]);
        assertEquals("them: a loss, 1:2", "0 0 1 0 1 2", t[1] + " " + t[5] + " " + t[9] + " " + t[13] + " " + t[17] + " " + t[21]);
        // the other match, slot 2 against slot 3, simulated with 0..4 goals each
        assertTrue(t[18] <= 4 && t[19] <= 4 && t[18] == t[23] && t[19] == t[22]);
        // Slot 2 gets 3 points for a win, 1 for a draw and 0 for a loss, taken from the sign of
        // its goals for minus its goals against.
        int result = Integer.signum(t[18] - t[19]);
        assertEquals(result == 0 ? 1 : result > 0 ? 3 : 0, t[2]);
        assertEquals(result == 0 ? 1 : result < 0 ? 3 : 0, t[3]);
        // The saved step matches turnStep, 2.
        assertEquals(2, record()[5]);
        assertArrayEquals(draw, saved(10, 42));
        assertArrayEquals(t, saved(42, 66));
    }

    /** J7: after a match, EXIT and relaunch: "continue" leads to the same table and fixture. */
    @Test
    public void continueAfterRestartKeepsTheFixture() throws Exception {
        launchUnlocked();
        newCup();
        press(KEY5);
        playMatch(1, 1);
        waitForMenu(9);
        byte[] draw = bytes("teamDraft"), table = bytes("stats");
        // EXIT and relaunch. "Continue" must then read everything back from the record alone.
        restart();
        openCup();
        waitForMenu(9);
        assertEquals(2, num("turnStep"));
        assertEquals(2, record()[5]);
        assertArrayEquals(draw, bytes("teamDraft"));
        assertArrayEquals(table, bytes("stats"));
        assertEquals(draw[0], num("cursorCol"));
        assertEquals(draw[2], num("awayIndex"));
    }

    /** J8: "reset cup" clears the saved cup and opens the team grid for a new one. */
    @Test
    public void resetCupClearsTheRecord() throws Exception {
        launchUnlocked();
        newCup();
        press(LEFT_SOFT);
        waitForMenu(8);
        // From menu 8, keys 8 then 5 choose the reset row.
        press(KEY8, KEY5);
        waitForMenu(6);
        byte[] rec = record();
        assertEquals(0, rec[5]);
        // After the reset every draw byte is 32 and the table is all zeros.
        for (int i = 10; i < 42; i++) assertEquals(32, rec[i]);
        for (int i = 42; i < 66; i++) assertEquals(0, rec[i]);
        press(KEY5);
        waitForMenu(9);
        assertEquals(1, num("turnStep"));
    }

    /** J9: a round-of-16 tie level after extra time goes to penalties; their winner goes on. */
    @Test
    public void levelKnockOutGoesToPenalties() throws Exception {
        // Step 4 is the round of 16. The semi-final slots hold 32, as unset draw bytes do after a
        // reset.
        launchKnockOut(4, new byte[] {32, 32, 32, 32});
        assertEquals(0, num("cursorCol"));
        assertEquals(1, num("awayIndex"));
        kickOff();
        runClockOut("matchLength", 1, 1);
        waitFor("extra time", () -> num("screenState") == 3 && num("phase") == 8);
        kickOff();
        runClockOut("offsetX", 1, 1);
        waitFor("the results", () -> num("screenState") == 3 && num("phase") == 7);
        pressUntil(KEY8, "the shoot-out", () -> num("screenState") != 3);
        waitForScreen(7);
        assertTrue("the box names both teams", flag("gameOver"));
        kick();
        byte[] counts = (byte[]) get("scoreCounts");
        // Set after kick(), so nextKick takes 9 as the current kick and waits for the tenth to end
        // in the final box.
        counts[0] = 9; // on to the end of the fifth pair, 4:3 for us
        counts[1] = 4;
        counts[2] = 3;
        nextKick();
        assertEquals(4, num("kickState"));
        press(KEY1);
        settle();
        waitForMenu(10);
        assertEquals("the shoot-out's winner goes on", 5, num("turnStep"));
        assertEquals(5, record()[5]);
        // Bytes 26..33 hold the eight winners. Each of the other ties went to the first team of
        // its pair.
        assertArrayEquals(new byte[] {0, 2, 4, 6, 8, 10, 12, 14}, saved(26, 34));
    }

    /** A cup in its third group round (draw order = team numbers), opened with "continue". */
    void thirdGroupRound(int... points) throws Exception {
        // These are the live arrays, so writing them changes the running game directly.
        byte[] draw = (byte[]) get("teamDraft"), table = (byte[]) get("stats");
        Arrays.fill(table, (byte) 0);
        for (int i = 0; i < 32; i++) draw[i] = (byte) i;
        for (int i = 0; i < 4; i++) table[i] = (byte) points[i];
        table[20] = 5; // our goals against: the worst difference, which does not count
        set("turnStep", (byte) 3);
    }

    /** Rules: after the third round the two best point totals go on, a tie going to the lower slot. */
    @Test
    public void twoBestGoThroughTiesFavourUs() throws Exception {
        launch();
        set("mode", (byte) 3);
        set("stopMode", (byte) 1);
        // Written before a restart, so the cup is saved and then continued from the record.
        thirdGroupRound(0, 6, 6, 0);
        restart();
        openCup();
        waitForMenu(9);
        assertEquals(3, num("awayIndex"));
        press(KEY5);
        // A 0:0 draw leaves us on 1 point behind two teams on 6, so we are out.
        playMatch(0, 0);
        waitForMenu(1);
        assertEquals("third: out, the cup cleared", 0, record()[5]);
        assertEquals(32, record()[10]);

        // No restart this time. The live arrays are set and the cup is opened straight from the
        // menu.
        thirdGroupRound(3, 6, 0, 0);
        openCup();
        waitForMenu(9);
        press(KEY5);
        playMatch(0, 1);
        waitForMenu(10);
        byte[] t = bytes("stats");
        // However slots 1 and 2 finish, slot 1 stays first, and we (slot 0) win any tie on 3
        // points against slots 2 and 3.
        assertEquals("a loss: 3 points to them", "3 3 1 1", t[0] + " " + t[3] + " " + t[8] + " " + t[7]);
        assertEquals(4, num("turnStep"));
        byte[] bracket = {0, 5, 6, 9, 10, 13, 14, 17, 18, 21, 22, 25, 26, 29, 30, 1};
        assertArrayEquals("us (tied on 3 points) against the winner's", bracket, bytes("lineup"));
        assertEquals(4, record()[5]);
        assertArrayEquals(bracket, saved(10, 26));
    }

    /** Rules: a semi-final win sets the final, and winning that shows the winner screen. */
    @Test
    public void knockOutWinsLeadToTheWinnerScreen() throws Exception {
        launchKnockOut(6, new byte[] {0, 5, 9, 13});
        assertEquals(5, num("awayIndex"));
        playMatch(1, 0);
        waitForMenu(10);
        assertEquals(7, num("turnStep"));
        // Bytes 38..39 hold the final: us, and the other semi's first team, 9.
        assertArrayEquals(new byte[] {0, 9}, saved(38, 40));
        press(KEY5);
        waitFor("the VS screen", () -> num("screenState") == 1 && num("stateTimer") < 0);
        assertEquals(9, num("awayIndex"));
        playMatch(2, 0);
        waitForMenu(11);
        // Winning the final clears the saved cup step back to 0.
        assertEquals(0, record()[5]);
        press(KEY5);
        waitForMenu(1);
    }
}

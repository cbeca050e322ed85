import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PenaltyTest extends CupHarness {
    void startShootOut() throws Exception {
        launch();
        // 54 is the key code of '6': down one row to PENALTY, then 5 starts it.
        press(54, KEY5);
        waitForScreen(7);
        assertEquals(0, at("scoreCounts", 0));
        assertFalse("the player kicks first", flag("isAwayTeam"));
    }

    /** Sets both tallies while a result shows (the game only reads them when the next kick comes). */
    void tallies(int home, int away) throws Exception {
        byte[] counts = (byte[]) get("scoreCounts");
        counts[1] = (byte) home;
        counts[2] = (byte) away;
    }

    /** J5: kicks alternate until five each are taken and the tallies differ; the box shows them. */
    @Test
    public void shootOutEndsInFinalBoxWithTheTallies() throws Exception {
        startShootOut();
        int kicks = 0, home = 0, away = 0;
        boolean ended = false;
        while (!ended) {
            boolean ours = !flag("isAwayTeam");
            // Kicks alternate starting with the player's, so ours are the even-numbered ones.
            assertEquals(kicks % 2 == 0, ours);
            if (kick()) {
                if (ours) home++;
                else away++;
            }
            kicks++;
            nextKick();
            ended = num("kickState") == 4;
            // Ends only after an even count of at least ten kicks with unequal tallies: 3-2 after
            // ten ends, 3-3 goes on to twelve.
            assertEquals(kicks >= 10 && kicks % 2 == 0 && home != away, ended);
        }
        assertEquals(home, at("scoreCounts", 1));
        assertEquals(away, at("scoreCounts", 2));
        assertFalse("the box names the stand-alone teams", flag("gameOver"));
        press(LEFT_SOFT);
        settle();
        assertEquals("soft keys do not leave the box", 4, num("kickState"));
        press(KEY1);
        waitForScreen(6);
        assertEquals(1, num("menuState"));
    }

    /** Rules: 1-6 aim, holding fills the power, the first dive counts, a level pair means another. */
    @Test
    public void keysDivesAndSuddenDeath() throws Exception {
        startShootOut();
        // 55 and 48 are the key codes of '7' and '0'.
        press(55, 48, LEFT_SOFT);
        settle();
        assertEquals("7, 0 and back do not shoot", 0, num("kickState"));
        display().keyPressed(KEY5);
        waitFor("the power bar to fill", () -> num("ballSpeed") == 5);
        display().keyReleased(KEY5);
        waitFor("the kick's result", () -> num("kickState") >= 2);
        assertEquals("full power: the fast 8-frame shot at 5", "8 5", num("hitCountdown") + " " + num("shotType"));
        set("frameDelay", 12); // real pace, so their kick waits 2.5 s for the dive
        nextKick();
        // 52 is '4', a dive; the 1 pressed after it must not change it.
        press(52);
        press(KEY1);
        settle();
        assertEquals("only the first dive press counts", 4, num("aimDirection"));
        set("frameDelay", 200);
        // Stops with the tenth kick's result showing, before nextKick reads the tallies.
        while (at("scoreCounts", 0) < 9 || num("kickState") < 2) {
            kick();
            if (at("scoreCounts", 0) < 9) nextKick();
        }
        tallies(3, 3);
        nextKick();
        assertEquals("level after five each: sudden death", 8, at("scoreCounts", 0));
        assertEquals(0, num("kickState"));
        kick();
        nextKick();
        kick();
        // Sudden death counts on from 8, so this pair brings the count to 10, and 4-3 ends it.
        tallies(4, 3);
        nextKick();
        assertEquals(4, num("kickState"));
        assertEquals(10, at("scoreCounts", 0));
    }
}

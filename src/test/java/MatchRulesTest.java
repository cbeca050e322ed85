import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Each test launches on the main menu. kickOff puts team 0 (ours) against team 1 with tips off.
 */
public class MatchRulesTest extends MatchHarness {
    List<String> names(int team) throws Exception {
        // Eight names per team: team t holds t*8 .. t*8+7.
        return Arrays.asList((String[]) get("playerNames")).subList(team * 8, team * 8 + 8);
    }

    /** Between the posts a low ball is a goal with its scorer listed, one at bar height bounces back, a higher one is a goal kick. */
    @Test
    public void goalsAtEitherEndButNotOverTheBar() throws Exception {
        launch();
        kickOff();
        waitFor("their possession", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !flag("canInput");
            }
        });
        // A ball at y 434 goes into the end we defend and one at y 8 into the end we attack. x 140
        // lies between the posts at both ends.
        placeBall(2, 140, 434, 0, false);
        waitFor("their goal", stopped(0));
        assertEquals(1, num("awayScore"));
        // labels[0] names their scorer and labels[1] ours.
        assertTrue(names(1).contains(((String[]) get("labels"))[0]));
        pressUntil(KEY5, "our kick-off", screen(2));
        placeBall(2, 140, 8, 0, true);
        waitFor("our goal", stopped(0));
        assertEquals(1, num("goalsOffsetA"));
        assertTrue(names(0).contains(((String[]) get("labels"))[1]));
        assertEquals(2, num("digit"));
        waitForScreen(2);
        placeBall(2, 140, 8, 12, true);
        // After 300 ms play is still running, so neither a goal nor a goal kick was given.
        Thread.sleep(300);
        assertEquals("off the bar", 2, num("screenState"));
        placeBall(2, 140, 8, 16, true);
        // A height of 16 gives a goal kick and leaves the score as it was.
        waitFor("their goal kick", stopped(2));
        assertEquals(1, num("goalsOffsetA"));
        assertEquals(2, num("digit"));
    }

    /** Over a side line the other side throws in; theirs is taken by itself, ours too or at once with a select key. */
    @Test
    public void sideLinesGiveThrowInToTheOtherSide() throws Exception {
        launch();
        kickOff();
        placeBall(2, 5, 200, 0, true);
        waitFor("their throw-in", stopped(1));
        assertTrue(flag("fading"));
        assertFalse(flag("canInput"));
        // Out at x 5, the throw is taken at 11. Out at 296, it is taken at 290: six in from where
        // the ball crossed.
        assertEquals(11, num("ballX"));
        waitForScreen(2);
        placeBall(2, 296, 200, 0, false);
        waitFor("our throw-in", stopped(1));
        assertTrue(flag("canSelectA"));
        assertTrue(flag("canInput"));
        assertEquals(290, num("ballX"));
        pressUntil(KEY5, "our throw", screen(2));
    }

    /** Over an end line beside the goal: a goal kick if the attackers touched it last, else a corner; only ours wait for a key. */
    @Test
    public void endLinesGiveGoalKickOrCorner() throws Exception {
        launch();
        kickOff();
        placeBall(2, 60, 8, 0, true);
        waitFor("their goal kick", stopped(2));
        assertTrue(flag("awayGoal"));
        waitForScreen(2);
        placeBall(2, 60, 8, 0, false);
        waitFor("our corner", stopped(3));
        assertTrue(flag("canSelectC"));
        assertEquals(0, num("sideFlag"));
        // A wait long enough for a kick that takes itself to have been taken.
        Thread.sleep(500);
        assertEquals("our corner waits for a key", 3, num("screenState"));
        pressUntil(KEY5, "our corner kick", screen(2));
        placeBall(2, 240, 434, 0, false);
        waitFor("our goal kick", stopped(2));
        assertTrue(flag("alive"));
        Thread.sleep(500);
        assertEquals("our goal kick waits for a key", 3, num("screenState"));
        pressUntil(KEY5, "our goal kick", screen(2));
        placeBall(2, 240, 434, 0, true);
        waitFor("their corner", stopped(3));
        assertTrue(flag("awayCarded"));
        assertEquals(1, num("sideFlag"));
        waitForScreen(2);
    }

    /** Half time at half the clock (pinned there), then full time with a winner ends without extra time: result, scorers, menu. */
    @Test
    public void halfTimeThenFullTimeWithAWinner() throws Exception {
        launch();
        kickOff();
        set("elapsed", 90);
        waitFor("half time", stopped(6));
        // The clock stays at 90 through half time.
        assertEquals(90, num("elapsed"));
        pressUntil(KEY5, "the second half", screen(2));
        assertFalse(flag("showResult"));
        placeBall(2, 140, 8, 0, true);
        waitFor("our goal", stopped(0));
        waitForScreen(2);
        set("elapsed", 180);
        waitFor("full time", stopped(7));
        assertFalse("no extra time", flag("awayWinning"));
        assertEquals(1, num("goalsOffsetA"));
        pressUntil(KEY5, "the scorers page", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num("page") == 1;
            }
        });
        pressUntil(KEY5, "the main menu", screen(6));
    }

    /** In extra time after a draw the first goal ends the match at once. */
    @Test
    public void goldenGoalEndsExtraTime() throws Exception {
        launch();
        kickOff();
        set("elapsed", 90);
        waitFor("half time", stopped(6));
        pressUntil(KEY5, "the second half", screen(2));
        set("elapsed", 180);
        waitFor("extra time", stopped(8));
        // offsetX marks the end of extra time, 60. runClockOut in CupHarness runs the clock to
        // this same field.
        assertEquals(60, num("offsetX"));
        pressUntil(KEY5, "extra time", screen(2));
        // No clock change is needed here: their goal alone leads to the results.
        placeBall(2, 140, 434, 0, false);
        waitFor("the results", stopped(7));
        assertEquals(1, num("awayScore"));
        assertEquals(0, num("goalsOffsetA"));
    }

    void setPlayer(int i, String name, Object value) throws Exception {
        Object p = Array.get(get("players"), i);
        Field f = p.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(p, value);
    }

    /**
     * One step of a player's (or the ball's) own method, on the main menu where no match moves
     * them. Under 15 calls a method: past that, reflection defines a class the MIDlet's loader lacks.
     */
    void step(Object combatant, String method) throws Exception {
        // getDeclaredMethod finds only no-argument methods declared on the object's own class.
        Method m = combatant.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(combatant);
    }

    /** Their overlap and press slots are given back once each; our tackles leave their slots alone. */
    @Test
    public void aiSlotsAreGivenBackOnce() throws Exception {
        launch();
        Object[] players = (Object[]) get("players");
        set("animating", false);
        set("ballY", (short) 100);
        set("passCount", (byte) 1);
        // Index 5 lies in 0..7, our team. 9 and 13 lie in 8..15, theirs.
        setPlayer(9, "zone", (byte) 2);
        setPlayer(9, "state", (byte) 4);
        setPlayer(9, "pendingHit", true);
        // passCount starts at 1, so giving the slot back shows as a drop to 0.
        step(players[9], "decide");
        assertEquals("their overlapping runner gets the ball", 5, player(9, "state"));
        assertEquals(0, num("passCount"));

        setPlayer(13, "zone", (byte) 2);
        setPlayer(13, "state", (byte) 15);
        setPlayer(13, "posY", 200);
        step(players[13], "decide");
        assertEquals("their escort presses", 8, player(13, "state"));
        // The press takes a slot, so comboCount goes from 0 to 1. Clearing engaged and pursuing
        // lets the next decide end the press and give the slot back.
        assertEquals(1, num("comboCount"));
        setPlayer(13, "engaged", false);
        setPlayer(13, "pursuing", false);
        step(players[13], "decide");
        assertEquals(0, player(13, "state"));
        assertEquals(0, num("comboCount"));

        set("comboCount", (byte) 2);
        setPlayer(5, "zone", (byte) 1);
        setPlayer(5, "state", (byte) 9);
        setPlayer(5, "engaged", false);
        step(players[5], "decide");
        assertEquals(0, player(5, "state"));
        assertEquals("our tackle is no press of theirs", 2, num("comboCount"));
    }

    /** A ball that glided or was headed to a stop stays down where it is, however long no one takes it. */
    @Test
    public void stoppedBallStaysStopped() throws Exception {
        launch();
        // cueBall is the ball, stepped the same way as a player.
        Object ball = get("cueBall");
        set("ballX", (short) 100);
        setFlight("mode", (byte) 3);
        setFlight("stage", (byte) 124);
        setFlight("maxStep", (byte) 5);
        setFlight("sumDX", (short) 50);
        // Six steps with no one taking the ball, and x must stay at 100.
        for (int i = 0; i < 6; i++) step(ball, "runBossPattern");
        assertEquals(100, num("ballX"));
        setFlight("mode", (byte) 4);
        setFlight("stage", (byte) 124);
        setFlight("power", (byte) 0);
        for (int i = 0; i < 6; i++) step(ball, "runBossPattern");
        // aimX is the ball's height, as placeBall sets it. 0 means it stays down.
        assertEquals(0, num("aimX"));
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class MatchRulesTest extends MatchHarness {
    List<String> names(int team) throws Exception {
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
        placeBall(2, 140, 434, 0, false);
        waitFor("their goal", stopped(0));
        assertEquals(1, num("awayScore"));
        assertTrue(names(1).contains(((String[]) get("labels"))[0]));
        pressUntil(KEY5, "our kick-off", screen(2));
        placeBall(2, 140, 8, 0, true);
        waitFor("our goal", stopped(0));
        assertEquals(1, num("goalsOffsetA"));
        assertTrue(names(0).contains(((String[]) get("labels"))[1]));
        assertEquals(2, num("digit"));
        waitForScreen(2);
        placeBall(2, 140, 8, 12, true);
        Thread.sleep(300);
        assertEquals("off the bar", 2, num("screenState"));
        placeBall(2, 140, 8, 16, true);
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
        assertEquals(60, num("offsetX"));
        pressUntil(KEY5, "extra time", screen(2));
        placeBall(2, 140, 434, 0, false);
        waitFor("the results", stopped(7));
        assertEquals(1, num("awayScore"));
        assertEquals(0, num("goalsOffsetA"));
    }
}

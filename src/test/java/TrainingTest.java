/*
 * Plays a training session by keys: from the main menu into screen 9, a short run, a ball put out
 * of play, then through the pause box back to the menu, with sleeps and polls because the game
 * reacts on its own frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class TrainingTest extends MatchHarness {
    /** J17: own eight players alone, no clock, a ball out just resets, and the pause box leads back to the menu. */
    @Test
    public void trainingWithoutOpponentOrClock() throws Exception {
        launch();
        // From cursor 0, four presses of 6 reach item 4, TRAINING, which 5 selects.
        press(KEY6, KEY6, KEY6, KEY6, KEY5);
        waitForScreen(9);
        assertEquals("players 8..15 are neither moved nor drawn", 8, num("playerCount"));
        waitFor("the team on the pitch", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return player(0, "posY") > 0;
            }
        });
        int y = player(0, "posY");
        press(KEY1);
        Thread.sleep(300);
        // The run has to lower posY, so posY shrinks up the pitch.
        assertTrue("the player runs", player(0, "posY") < y);
        assertEquals("no clock", 0, num("elapsed"));
        placeBall(9, 5, 200, 0, true);
        Thread.sleep(300);
        assertEquals("no throw-in in training", 9, num("screenState"));
        assertTrue("ball back in play", num("ballX") > 15 && num("ballX") < 286);
        pressUntil(RIGHT_SOFT, "the pause box", screen(4));
        // 8 moves the pause cursor from resume to "back to menu", which the right soft key
        // selects.
        press(KEY8, RIGHT_SOFT);
        waitForScreen(6);
        waitFor("the main menu", is("menuState", 1));
    }
}

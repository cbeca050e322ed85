import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseExitTest extends PlayHarness {
    /**
     * Opens the pause box; menuReturn must name the screen to go back to, and the cursor starts on
     * resume.
     */
    void pause(int screen) throws Exception {
        press(RIGHT_SOFT);
        waitForScreen(4);
        assertEquals(screen, num("menuReturn"));
        expect("menuSelection", 0);
    }

    /** J21: the pause box in a shoot-out and in training: clamped cursor, resume, back to menu, exit game (saves). */
    @Test
    public void pauseResumesReturnsToMenuAndExitsWithSave() throws Exception {
        launch();
        choose(1);                                // PENALTY
        waitForScreen(7);
        pause(7);
        press('8', '8', '8');
        expect("menuSelection", 2);               // clamped at "exit game"
        press('2', '2', '2');
        expect("menuSelection", 0);               // clamped at "resume"
        press('5');                               // released 5 selects
        waitForScreen(7);
        pause(7);
        press('8');
        expect("menuSelection", 1);
        press(RIGHT_SOFT);                        // back to menu
        waitForScreen(6);
        assertEquals(1, num("menuState"));

        choose(4);                                // TRAINING
        waitForScreen(9);
        pause(9);
        set("level", 4);                          // a value changed since the last save
        press('8', '8');
        expect("menuSelection", 2);
        press(RIGHT_SOFT);                        // exit game
        waitForExit();
        // The relaunch loads the saved record, so level 4 can only come from the save on exit.
        launch();
        assertEquals(4, record()[2]);
        assertEquals(4, num("level"));
    }

    /** J22: EXIT from the main menu (up from EXHIBITION) closes the game and saves. */
    @Test
    public void exitFromMenuClosesAndSaves() throws Exception {
        launch();
        set("mode", (byte) 3);                    // tutorial progress not yet saved
        press('2');
        expect("menuSelection", 8);
        press('5');
        waitForExit();
        launch();
        // Byte 4 of the record holds the tutorial progress, as byte 2 holds the level.
        assertEquals(3, record()[4]);
        assertEquals(3, num("mode"));
    }
}

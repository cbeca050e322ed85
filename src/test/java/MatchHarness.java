import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Match helpers shared by ExhibitionTest, TrainingTest and MatchRulesTest. */
public abstract class MatchHarness extends GameHarness {
    Callable<Boolean> screen(final int screen) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num("screenState") == screen;
            }
        };
    }

    /** Keys are handled on the emulator's event thread, so their effects are waited for. */
    Callable<Boolean> is(final String field, final int value) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num(field) == value;
            }
        };
    }

    Callable<Boolean> stopped(final int phase) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num("screenState") == 3 && num("phase") == phase;
            }
        };
    }

    /** From the main menu, with EXHIBITION unlocked as by three drills done (saved progress 3): the team grid. */
    void openGrid() throws Exception {
        set("mode", (byte) 3);
        // With mode 3, the first menu row opens the team grid.
        press(KEY5);
        waitFor("the team grid", is("menuState", 6));
    }

    /** With tips off: teams 0 and 1 picked on the grid, kick-off taken. */
    void kickOff() throws Exception {
        set("stopMode", (byte) 1);
        openGrid();
        // Two presses of 5 pick team 0 for us and team 1 against us.
        press(KEY5, KEY5);
        waitForScreen(3);
        pressUntil(KEY5, "the kick-off", screen(2));
    }

    /** Sets a static of Combatant, the ball's flight state shared by all players. */
    void setFlight(String name, Object value) throws Exception {
        // Loaded through the game's loader for the same reason as GameLoop.
        Field f = game.getClassLoader().loadClass("Combatant").getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Pauses play (screen 2, or 9 in training), puts the still ball at (x, y) at the given height, last touched by us or them, and resumes. */
    void placeBall(int play, int x, int y, int height, boolean ours) throws Exception {
        do {
            pressUntil(KEY5, "play (taking any set piece of ours)", screen(play));
            pressUntil(RIGHT_SOFT, "the pause box", screen(4));
            // menuReturn is the screen the pause box goes back to. If it is not the play screen,
            // the box is closed and the loop tries again.
            if (num("menuReturn") != play) press(RIGHT_SOFT);
        } while (num("menuReturn") != play);
        // All of the ball's state is written while paused, so no frame sees it half set.
        setFlight("mode", (byte) 5);
        set("ballX", (short) x);
        set("ballY", (short) y);
        set("aimX", (short) height);
        set("animating", true);
        set("canInput", ours);
        // The soft key closes the pause box and play resumes with the placed ball.
        press(RIGHT_SOFT);
    }
}

import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;

/** Waits for what a key press shows; a press takes effect on a later frame. */
public abstract class PlayHarness extends GameHarness {
    void expect(final String field, final int value) throws Exception {
        waitFor(field + " = " + value, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num(field) == value;
            }
        });
    }

    /** Moves the main-menu cursor down to an item, one press at a time, and selects it with 5. */
    void choose(int item) throws Exception {
        while (num("menuSelection") != item) {
            int from = num("menuSelection");
            press('6');
            // Nine rows: 6 on row 8 wraps to row 0, so any item is reached going down.
            expect("menuSelection", (from + 1) % 9);
        }
        press('5');
    }

    void waitForExit() throws Exception {
        waitFor("the MIDlet to be destroyed", new Callable<Boolean>() {
            public Boolean call() {
                // Counts as destroyed once this MIDlet is no longer the current one.
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }
}

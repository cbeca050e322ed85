import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * J10-J16: the six tutorial drills (screen 8), played by keys as a player would: 1 to run, 4/6 to
 * turn around the posts, 5 to pass, 2 to shoot, 8 held and released for a manual pass. The test
 * polls the ball and player positions to time its key presses, the way a player watches the screen.
 */
public class TutorialTest extends GameHarness {
    /**
     * Post y values in the order reached (y falls going up the pitch), and the way each is crossed
     * at x 105: +1 rightwards, -1 leftwards.
     */
    static final int[] SLALOM = {340, 310, 280, 250}, SLALOM_SIDES = {1, -1, 1, -1};
    static final int[] SHORT = {165, 135}, SHORT_SIDES = {-1, 1};

    boolean over() throws Exception {
        // Ticks from 11 on belong to a drill's end, success or failure; 30 is the end dialog.
        return num("animationTick") >= 11;
    }

    int active(String field) throws Exception {
        return player(num("activePlayer"), field);
    }

    /** Polls until the condition or the end of the drill (success or failure), at most 20 s. */
    void until(final Callable<Boolean> c) throws Exception {
        waitFor("a drill event", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return c.call() || over();
            }
        });
    }

    /** Turns the controlled player to heading h (1 up-right, 2 up, 3 up-left) with 4 and 6. */
    void face(int h) throws Exception {
        int cur;
        // 4 raises the heading and 6 lowers it; the loop also stops once the drill is over, so a
        // failed drill cannot keep it pressing.
        while ((cur = active("heading")) != h && !over()) {
            // A press that falls between two frames is lost, as on a phone: press again.
            hold(h > cur ? '4' : '6', 120);
            // Waits up to 40 × 10 ms = 400 ms for the turn to show before pressing again.
            for (int i = 0; i < 40 && active("heading") == cur; i++) Thread.sleep(10);
        }
    }

    /**
     * Dribbles across the post line x 105 at each y, moving right (+1) or left (-1): up the side
     * the post is passed from, then sideways (heading 0 or 4) across the line at the post's y.
     */
    void slalom(int[] ys, final int[] sides) throws Exception {
        for (int i = 0; i <= ys.length; i++) {
            // One pass more than there are posts: after the last crossing the player only turns
            // up, on the far side of the line.
            final int side = i < ys.length ? sides[i] : -sides[i - 1];
            until(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // The post line is x 105; 86 and 124 keep the ball 19 clear of it on the side
                    // it starts from.
                    return side > 0 ? num("ballX") <= 86 : num("ballX") >= 124;
                }
            });
            face(2);
            if (i == ys.length) return;
            // posY falls going up, so the turn comes within 3 of the post, e.g. at 343 for the
            // post at 340.
            final int y = ys[i] + 3;
            until(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return active("posY") <= y;
                }
            });
            face(side > 0 ? 0 : 4);
            final int passed = i + 1;
            until(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // step counts the posts passed in order.
                    return num("step") >= passed;
                }
            });
            // The wait above also ends when the drill is over; that must not pass as a post.
            assertFalse("post " + passed + " missed", over());
        }
    }

    /** Presses a key and waits until the game shows the field at the value the key leads to. */
    void key(int key, final String field, final int value) throws Exception {
        press(key);
        waitFor(field + " " + value, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object v = get(field);
                // A Boolean field matches true for a nonzero value and false for 0.
                return v instanceof Boolean ? (Boolean) v == (value != 0) : ((Number) v).intValue() == value;
            }
        });
    }

    /** From the main menu: TUTORIAL, down to drill row, select, close the help box with a key. */
    void startDrill(int row) throws Exception {
        // TUTORIAL is row 3, three presses of 6 down from EXHIBITION.
        for (int i = 1; i <= 3; i++) key('6', "menuSelection", i);
        key('5', "menuState", 3);
        // 8 moves down the drill list, whose row is the world number checked below.
        for (int i = 1; i <= row; i++) key('8', "menuSelection", i);
        press('5');
        waitForScreen(8);
        assertEquals(row, num("world"));
        closeHelp();
    }

    void closeHelp() throws Exception {
        // The help box shows as pendingClip; 3 closes it.
        assertTrue(flag("pendingClip"));
        key('3', "pendingClip", 0);
    }

    /** Waits for the success box to hand over to the end dialog; checks success and the unlock. */
    void expectSuccess(int world) throws Exception {
        waitFor("the end dialog", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num("animationTick") == 30;
            }
        });
        assertTrue("drill " + world + " ended as a failure", flag("showTip"));
        // Success raises progress (mode) to the next drill and sets the drill's bit in doneMask.
        assertEquals(world + 1, num("mode"));
        assertTrue((num("doneMask") & 1 << world) != 0);
        // Rows are 0 "start again", 1 "back to menu", 2 "next"; after the last drill the cursor
        // starts on 1 and 8 does not pass it.
        assertEquals(world < 5 ? 2 : 1, num("menuSelection"));
    }

    /** Shoots with 2 when the moving target marker is over the goal mouth. */
    void shootWhenOnTarget() throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Within 7 of x 145, so 138 to 152, and not while animating.
                return !flag("animating") && Math.abs(num("targetX") - 145) < 8;
            }
        });
        press('2');
    }

    /** J10: slalom, then "back to menu": list again, progress 1 saved, row 2 now opens. */
    @Test
    public void slalom() throws Exception {
        launch();
        startDrill(0);
        // 1 starts the run; chargeActive shows it took.
        key('1', "chargeActive", 1);
        slalom(SLALOM, SLALOM_SIDES);
        expectSuccess(0);
        key('2', "menuSelection", 1);
        key('5', "screenState", 6);
        assertEquals(3, num("menuState"));
        // Progress 1 is already in the record's byte 4.
        assertEquals(1, record()[4]);
        key('8', "menuSelection", 1);
        press('5');
        waitForScreen(8);
        assertEquals(1, num("world"));
    }

    /** J11: slalom pass; the four posts, then 5 towards the partner; "next" saves progress 2. */
    @Test
    public void slalomPass() throws Exception {
        launch();
        set("mode", (byte) 1);
        // startDrill needs the drill row unlocked, so progress is set first.
        startDrill(1);
        key('1', "chargeActive", 1);
        slalom(SLALOM, SLALOM_SIDES);
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // step reaches 5 after the fourth post, and only then does the pass follow.
                return num("step") == 5;
            }
        });
        face(2);
        press('5');
        expectSuccess(1);
        key('5', "world", 2);
        assertEquals(2, record()[4]);
        assertTrue(flag("pendingClip"));
    }

    /** J12: slalom shoot; two posts, then a goal with 2. EXHIBITION and the cup open afterwards. */
    @Test
    public void slalomShoot() throws Exception {
        launch();
        set("mode", (byte) 2);
        startDrill(2);
        key('1', "chargeActive", 1);
        slalom(SHORT, SHORT_SIDES);
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The shot waits until the player is above y 75.
                return active("posY") < 75;
            }
        });
        shootWhenOnTarget();
        expectSuccess(2);
        key('2', "menuSelection", 1);
        key('5', "screenState", 6);
        assertEquals(3, record()[4]);
        key(LEFT_SOFT, "menuState", 1);
        assertEquals(0, num("menuSelection"));
        // With progress 3 EXHIBITION opens state 6 at once, with no locked notice.
        key('5', "menuState", 6);
        key(LEFT_SOFT, "menuState", 1);
        key('6', "menuSelection", 1);
        key('6', "menuSelection", 2);
        // Row 2, the cup, opens state 8.
        key('5', "menuState", 8);
    }

    /** J13: pass shoot; two posts, pass to the partner, who shoots. "start again" replays it. */
    @Test
    public void passShoot() throws Exception {
        launch();
        set("mode", (byte) 3);
        startDrill(3);
        key('1', "chargeActive", 1);
        slalom(SHORT, SHORT_SIDES);
        // Heading 3, up-left, for the pass to the partner.
        face(3);
        press('5');
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Control moves to player 1 with the pass; the shot waits until nothing animates.
                return num("activePlayer") == 1 && !flag("animating");
            }
        });
        assertEquals(3, num("step"));
        shootWhenOnTarget();
        expectSuccess(3);
        key('2', "menuSelection", 1);
        // Row 0 is "start again"; it brings the help box back and keeps progress 4.
        key('2', "menuSelection", 0);
        key('5', "pendingClip", 1);
        assertEquals(4, record()[4]);
        assertEquals(3, num("world"));
        assertEquals(0, num("step"));
    }

    /** J14: manual pass; hold 8 to fill the bar, release, the ball reaches the penalty area. */
    @Test
    public void manualPass() throws Exception {
        launch();
        set("mode", (byte) 4);
        startDrill(4);
        manualPass(false);
        expectSuccess(4);
        key('5', "world", 5);
        assertEquals(5, record()[4]);
    }

    /** J15: effect; as the manual pass, with 4 after the release to curl the ball. */
    @Test
    public void effect() throws Exception {
        launch();
        set("mode", (byte) 5);
        startDrill(5);
        manualPass(true);
        expectSuccess(5);
        key('8', "menuSelection", 1);
        key('5', "screenState", 6);
        assertEquals(6, record()[4]);
        assertEquals(3, num("menuState"));
    }

    /** Manual pass (drills 5, 6): hold 8 until the bar is full, release; for 6 curl it with 4. */
    void manualPass(boolean curl) throws Exception {
        // 500 ms is long enough for the bar to fill.
        hold('8', 500);
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return flag("animating");
            }
        });
        if (curl) key('4', "cueOffset", 1);
    }

    /**
     * J16: the last drill finishes the tutorial (the first five done earlier in this run): after
     * "start again" and its help box, the top box is the "ready to play soccer" one. Progress 6
     * survives a restart, so EXHIBITION stays open.
     */
    @Test
    public void finishTutorial() throws Exception {
        launch();
        set("mode", (byte) 5);
        startDrill(5);
        set("doneMask", (byte) 0x1F);
        manualPass(true);
        expectSuccess(5);
        key('2', "menuSelection", 0);
        key('5', "pendingClip", 1);
        closeHelp();
        // Bits 0 to 5: all six drills done.
        assertEquals(0x3F, num("doneMask") & 0x3F);
        restart();
        assertEquals(6, num("mode"));
        // Row 0, EXHIBITION, opens state 6 with the reloaded progress.
        key('5', "menuState", 6);
    }

    /**
     * Rules of the slalom: 2 and 5 do nothing there, a post passed out of order or the wrong way
     * does not count, and the ball leaving the pitch fails the drill: "too bad" with "start
     * again" (default) and "back to menu", cursor clamped; "start again" resets the drill.
     */
    @Test
    public void slalomOrderAndBallOut() throws Exception {
        launch();
        startDrill(0);
        // Neither 2 nor 5 acts before the run: step stays 0 and nothing animates.
        press('2', '5');
        key('1', "chargeActive", 1);
        assertEquals(0, num("step"));
        assertFalse(flag("animating"));
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num("ballY") < 325;
            }
        });
        // Heading 1 crosses x 105 away from any post's y, so no post counts.
        face(1);
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num("ballX") > 110;
            }
        });
        assertEquals(0, num("step"));
        final int[] maxX = {0};
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Never true, so it runs until the drill ends, keeping the ball's furthest x.
                maxX[0] = Math.max(maxX[0], num("ballX"));
                return false;
            }
        });
        assertTrue("ended before the touchline", maxX[0] > 275);
        waitFor("the end dialog", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num("animationTick") == 30;
            }
        });
        assertEquals(0, num("step"));
        assertFalse(flag("showTip"));
        assertEquals(0, num("menuSelection"));
        key('8', "menuSelection", 1);
        // Row 1 is the last of two, so this 8 leaves the cursor there.
        press('8');
        key('2', "menuSelection", 0);
        key('5', "pendingClip", 1);
        // Start again resets the tick and leaves progress at 0.
        assertEquals(0, num("animationTick"));
        assertEquals(0, num("mode"));
        assertEquals(0, record()[4]);
    }

    /**
     * Locked rows: EXHIBITION before three drills opens the list with the notice, which the first
     * key only closes; a locked drill row is refused.
     */
    @Test
    public void lockedRowsRefused() throws Exception {
        launch();
        key('5', "menuState", 3);
        assertTrue(flag("pendingClip"));
        key('5', "pendingClip", 0);
        assertEquals(6, num("screenState"));
        key('8', "menuSelection", 1);
        press('5');
        // Moving the cursor proves the 5 was handled before the refusal is checked.
        key('2', "menuSelection", 0);
        assertEquals(6, num("screenState"));
        assertEquals(3, num("menuState"));
    }

    /**
     * Rules of the effect drill: 1 does not run there, 8 is refused unless facing up (headings
     * 1..3), and a full manual pass without the 4/6 curl is no success: the ball comes to rest and
     * the drill ends in "too bad".
     */
    @Test
    public void effectNeedsUpwardPassWithSpin() throws Exception {
        launch();
        set("mode", (byte) 5);
        startDrill(5);
        press('1');
        face(0);
        assertFalse(flag("chargeActive"));
        // Held while facing right (heading 0), 8 is refused.
        hold('8', 300);
        face(1);
        assertFalse(flag("inCollision"));
        assertFalse(flag("animating"));
        face(2);
        manualPass(false);
        waitFor("the end dialog", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num("animationTick") == 30;
            }
        });
        // The ball stopped short, above y 120.
        assertTrue(num("ballY") < 120);
        assertFalse(flag("showTip"));
        assertEquals(5, num("mode"));
    }
}

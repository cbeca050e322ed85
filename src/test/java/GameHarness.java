import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the packaged game (target/soccer.jar) in MicroEmulator's headless mode, presses keys
 * through the display as the emulator's keypad does, and reads the game's static state through
 * the MIDlet's own class loader. Record stores are files under target/home, cleared before each
 * test, so a second launch in the same test is a restart that reads back what the first saved.
 */
public abstract class GameHarness {
    /**
     * Soft keys and arrows use negative codes, and number keys positive ones.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2;
    /**
     * Number keys use the MIDP codes, equal to the characters '1'..'8' (49..56).
     */
    static final int KEY1 = 49, KEY2 = 50, KEY3 = 51, KEY4 = 52, KEY5 = 53, KEY6 = 54, KEY8 = 56;
    /**
     * Deleted before each test, so the first launch in a test always starts without a saved
     * record.
     */
    static final File STORES = new File(System.getProperty("user.home"), ".microemulator");

    MIDlet midlet;
    Class<?> game;

    @Before
    public void clearStores() {
        delete(STORES);
    }

    @After
    public void stopGame() throws Exception {
        // Only while this test's MIDlet still runs. State 5 saves and ends it, so no game is left
        // running into the next test.
        if (game != null && midlet == MIDletBridge.getCurrentMIDlet()) set("screenState", (byte) 5);
        Thread.sleep(100);
    }

    /** Launches the JAR and waits for the main menu (or, with a saved record, whatever start-up leads to). */
    void launch() throws Exception {
        // Captured first, so the wait accepts only a newly started MIDlet and not one left from an
        // earlier launch.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                // The file-based record store keeps records on disk, which is what lets a restart
                // read back what was saved.
                Headless.main(new String[] {"--quiet", "--rms", "file", "target/soccer.jar"});
            }
        });
        // A daemon thread, so the emulator cannot keep the JVM alive after the tests end.
        emulator.setDaemon(true);
        emulator.start();
        waitFor("the MIDlet to start", new Callable<Boolean>() {
            public Boolean call() {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return m != null && m != before && m.getClass().getName().equals("CMIDlet");
            }
        });
        midlet = MIDletBridge.getCurrentMIDlet();
        // The game's statics belong to the MIDlet's class loader. Loading GameLoop through the
        // test's own loader would reach a different, idle class.
        game = midlet.getClass().getClassLoader().loadClass("GameLoop");
        set("frameDelay", 200);
        waitForScreen(6);
    }

    /** Stops the running game as EXIT does (state 5 saves and destroys), then launches it again. */
    void restart() throws Exception {
        set("screenState", (byte) 5);
        waitFor("the MIDlet to be destroyed", new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the old MIDlet is gone, so that launch's check for a new MIDlet
                // cannot match it.
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
        launch();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases a key, with a few frames between. */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            // The key is held for 30 ms so the game sees it down before the release.
            Thread.sleep(30);
            display().keyReleased(key);
            Thread.sleep(30);
        }
    }

    void hold(int key, int millis) throws Exception {
        display().keyPressed(key);
        Thread.sleep(millis);
        display().keyReleased(key);
        Thread.sleep(30);
    }

    /**
     * Presses key until the condition holds: scenes drop keys while busy, and a key's effect shows
     * on a later frame, so after each press it waits for the condition, or for 200 ms and two frames.
     */
    void pressUntil(int key, String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out pressing for " + what, System.currentTimeMillis() < end);
            press(key);
            // The next press comes only once both 200 ms and two frames have passed, so a press is
            // not repeated before its effect can show.
            long frame = ((Long) get("tick")).longValue(), wait = System.currentTimeMillis() + 200;
            while (!done.call() && System.currentTimeMillis() < end
                    && (System.currentTimeMillis() < wait || ((Long) get("tick")).longValue() < frame + 2)) {
                Thread.sleep(10);
            }
        }
    }

    Field field(String name) throws Exception {
        Field f = game.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String name) throws Exception {
        // A null receiver, because every field read here is static.
        return field(name).get(null);
    }

    int num(String name) throws Exception {
        // Read through Number, so byte, short, int and long fields all come back as int.
        return ((Number) get(name)).intValue();
    }

    boolean flag(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    int at(String array, int index) throws Exception {
        return ((Number) Array.get(get(array), index)).intValue();
    }

    void set(String name, Object value) throws Exception {
        // Field.set only unboxes and widens, so a byte field needs a Byte. This is why callers
        // cast with (byte).
        field(name).set(null, value);
    }

    /** A field of player i (Combatant) of the running game. */
    int player(int i, String name) throws Exception {
        Object p = Array.get(get("players"), i);
        Field f = p.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(p)).intValue();
    }

    void waitForScreen(final int screen) throws Exception {
        waitFor("screen " + screen, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return num("screenState") == screen;
            }
        });
    }

    void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * The game's saved record, read through the MIDlet's record store once the emulator's event
     * thread has handled the keys sent so far, so no save that a key started is still being written.
     */
    byte[] record() throws Exception {
        final CountDownLatch handled = new CountDownLatch(1);
        // callSerially runs after the events already queued, so once the latch drops, every key
        // sent so far has been handled.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        assertTrue("the keys sent are handled", handled.await(20, TimeUnit.SECONDS));
        // false: the store is not created, so a missing record fails the call.
        RecordStore rs = RecordStore.openRecordStore("SoccerRecord", false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    static void delete(File f) {
        // listFiles is null for a plain file or a missing path. Children are deleted first because
        // File.delete fails on a non-empty directory.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}

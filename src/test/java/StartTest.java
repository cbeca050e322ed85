import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest extends GameHarness {
    /** J1: splash, loading gauge, then the main menu on EXHIBITION, with the 68-byte record created; a resume keeps that game. */
    @Test
    public void startReachesMainMenuAndCreatesRecord() throws Exception {
        launch();
        assertEquals(1, num("menuState"));
        assertEquals(0, num("menuSelection"));
        assertEquals(68, record().length);

        Field loop = midlet.getClass().getDeclaredField("gameLoop");
        loop.setAccessible(true);
        Object canvas = loop.get(midlet);
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        // Pause and resume must keep the same canvas rather than start a new game, and stay on
        // screen 6.
        access.pauseApp();
        access.startApp();
        assertSame(canvas, loop.get(midlet));
        assertEquals(6, num("screenState"));
    }
}

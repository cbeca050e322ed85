import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHarness {
    /** J1: splash, loading gauge, then the main menu on EXHIBITION, with the 68-byte record created. */
    @Test
    public void startReachesMainMenuAndCreatesRecord() throws Exception {
        launch();
        assertEquals(1, num("menuState"));
        assertEquals(0, num("menuSelection"));
        assertEquals(68, record().length);
    }
}

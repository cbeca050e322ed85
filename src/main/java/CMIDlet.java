/*
 * Starts the game: the first startApp creates the GameLoop canvas, shows it, initialises it and
 * runs it on its own thread, while destroyApp saves data and then exits.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
	static long magicA = -891372870L;
	static long magicB = 0x12345678L;
	
	Display display;
	GameLoop gameLoop;
	boolean started = false;
	
    public CMIDlet() {
    	long value = magicA;
	}
	
	protected final void startApp() {
		if (this.display == null) this.display = Display.getDisplay(this);
		
		try {
			// The started flag means later startApp calls, such as resumes, only show the existing
			// canvas again instead of building a second loop and thread.
			if (this.started == false) {
				this.gameLoop = new GameLoop(this);
				this.display.setCurrent(this.gameLoop);
				this.gameLoop.initGame();
				new Thread(this.gameLoop).start();
				this.started = true;
			}
			this.display.setCurrent(this.gameLoop);
		}
		catch (Exception exception) {
		}
    }
	
	protected final void pauseApp() {
    }
	
	protected final void destroyApp(boolean unconditional) {
		// Saves settings and cup progress before the MIDlet reports itself destroyed.
		gameLoop.saveData();
		this.notifyDestroyed();
    }
}

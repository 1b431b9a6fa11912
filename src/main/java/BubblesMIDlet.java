import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows TMainGame and lets the game end the application.
 */
public class BubblesMIDlet extends MIDlet {

	public TMainGame game;

	public void startApp() {
		// startApp runs again after a pause, so only the first call builds the game.
		if (game == null) {
			game = new TMainGame(this);
			Display.getDisplay(this).setCurrent(game);
			game.initGame(game);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		game.exitRequested = true;
		notifyDestroyed();
	}

}

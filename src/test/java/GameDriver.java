import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BubblesMIDlet in MicroEmulator with no window and drives its TMainGame with keys, the
 * way the phone does.
 */
public class GameDriver {

	public final BubblesMIDlet midlet;
	public final TMainGame game;

	public GameDriver() throws Exception {
		// Kept so a MIDlet left from an earlier test is not taken for the new one.
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--usesystemclassloader", "BubblesMIDlet"});
		long deadline = System.currentTimeMillis() + 10000;
		// The MIDlet and its game appear asynchronously; poll every 5 ms, up to 10 s, until the
		// game is ready.
		while (!(MIDletBridge.getCurrentMIDlet() instanceof BubblesMIDlet) || MIDletBridge.getCurrentMIDlet() == before
				|| ((BubblesMIDlet) MIDletBridge.getCurrentMIDlet()).game == null
				|| !((BubblesMIDlet) MIDletBridge.getCurrentMIDlet()).game.ready) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("BubblesMIDlet did not start");
			}
			Thread.sleep(5);
		}
		midlet = (BubblesMIDlet) MIDletBridge.getCurrentMIDlet();
		game = midlet.game;
	}

	public int key(int gameAction) {
		return game.getKeyCode(gameAction);
	}

	/**
	 * Press and release with no frame between them.
	 */
	public void tap(int keyCode) {
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
	}

	public void hold(int gameAction) {
		game.keyPressed(key(gameAction));
	}

	public void release(int gameAction) {
		game.keyReleased(key(gameAction));
	}

	public interface Condition {
		boolean holds();
	}

	public void waitFor(String what, Condition condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what + "; state " + game.gameState);
			}
			Thread.sleep(1);
		}
	}

	public void waitForState(final int state) throws InterruptedException {
		waitFor("state " + state, new Condition() {
			public boolean holds() {
				return game.gameState == state;
			}
		});
	}

	/** Skips the splash to the title menu. */
	public void toTitle() throws InterruptedException {
		// The splash moves on when the fire key is released, not pressed.
		game.keyReleased(key(Canvas.FIRE));
		waitForState(13);
	}

	/** From the title, chooses the level with the right key, starts it and waits for its intro. */
	public void startLevel(int level) throws InterruptedException {
		toTitle();
		// Assumes the title starts on level 1, so level - 1 right presses reach the level.
		for (int i = 1; i < level; i++) {
			tap(key(Canvas.RIGHT));
		}
		game.keyPressed(-6);
		waitForState(0);
	}

	/** Starts play from the level intro. */
	public void play() throws InterruptedException {
		game.keyReleased(key(Canvas.FIRE));
		waitForState(1);
	}

	public void stop() {
		// Skips destroyApp once the game has already asked to exit.
		if (!game.exitRequested) {
			midlet.destroyApp(true);
		}
	}

}

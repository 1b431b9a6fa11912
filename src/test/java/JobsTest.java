/*
 * Each test starts a new BubblesMIDlet through GameDriver, presses keys or sets TMainGame fields,
 * and then waits for gameState to pass through the states that the job goes through. The game
 * advances on its own, so checks after a timed change use waitFor or waitForState. States that
 * keyPressed sets directly are asserted at once. Key codes -6 and -7 are passed raw; the other
 * keys come from game actions.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of the game, each played through BubblesMIDlet in MicroEmulator with no window.
 */
public class JobsTest {

	GameDriver d;
	TMainGame game;

	@Before
	public void start() throws Exception {
		d = new GameDriver();
		game = d.game;
	}

	/**
	 * Stops the MIDlet unless the test already made it exit, so the next test's GameDriver finds a
	 * new BubblesMIDlet.
	 */
	@After
	public void stop() {
		d.stop();
	}

	@Test
	public void splashMovesOnAndAKeySkipsToTheTitle() throws Exception {
		// Both splash states must pass on their own before a FIRE release skips to title state 13.
		d.waitForState(10);
		d.waitForState(11);
		game.keyReleased(d.key(Canvas.FIRE));
		d.waitForState(13);

		// A phone that names no platform starts too
		d.stop();
		// clearProperty returns the old value, so the finally block can put it back for later
		// tests.
		String platform = System.clearProperty("microedition.platform");
		try {
			d = new GameDriver();
		} finally {
			System.setProperty("microedition.platform", platform);
		}
		d.toTitle();
	}

	@Test
	public void titleMenuChoosesLevelAndDifficultyAndMovesTheBubbles() throws Exception {
		d.toTitle();
		TBubble bubble = (TBubble) game.backBubbles.elementAt(0);
		final double y = bubble.pos.y;
		final TBubble moving = bubble;
		d.waitFor("a background bubble to fall", new GameDriver.Condition() {
			public boolean holds() {
				return moving.pos.y != y;
			}
		});
		// A frame every 40 ms: from rest a bubble gains 0.05 a frame
		moving.pos = new TPoint(10, -1000);
		moving.vel = new TVector();
		// Parked far above the screen and at rest, the bubble's speed counts frames. At 40 ms a
		// frame, one second is about 25 frames, or a speed near 1.25, and the check allows fewer
		// than 30.
		Thread.sleep(1000);
		assertTrue("frames in a second: " + moving.vel.mag / 0.05, moving.vel.mag / 0.05 < 30);

		// LEFT at level 1 keeps it at 1, and 31 RIGHT taps from 1 stop at 30, so the chosen level
		// stays within 1 to 30.
		d.tap(d.key(Canvas.LEFT));
		assertEquals(1, game.levelLoader.currentLevel);
		for (int i = 0; i < 31; i++) {
			d.tap(d.key(Canvas.RIGHT));
		}
		assertEquals(30, game.levelLoader.currentLevel);

		d.tap(d.key(Canvas.DOWN));
		d.tap(d.key(Canvas.DOWN));
		assertEquals(2, game.menuCursor);
		// Four taps each way are enough to reach Expert and then Easy.
		for (int i = 0; i < 4; i++) {
			d.tap(d.key(Canvas.RIGHT));
		}
		assertEquals("Expert", game.getDifficultyStr());
		for (int i = 0; i < 4; i++) {
			d.tap(d.key(Canvas.LEFT));
		}
		assertEquals("Easy", game.getDifficultyStr());

		// Back on cursor 1, LEFT lowers the level from 30 to 29 and leaves difficulty at 0.
		d.tap(d.key(Canvas.UP));
		d.tap(d.key(Canvas.LEFT));
		assertEquals(1, game.menuCursor);
		assertEquals(29, game.levelLoader.currentLevel);
		assertEquals(0, game.difficulty);
	}

	@Test
	public void startShowsTheLevelIntroWithTheTimeForTheDifficulty() throws Exception {
		d.toTitle();
		d.tap(d.key(Canvas.DOWN));
		d.tap(d.key(Canvas.LEFT));
		game.keyPressed(-6);
		d.waitForState(0);
		assertEquals(1, game.levelLoader.currentLevel);
		assertEquals("First Steps", game.levelLoader.currentName);
		// The expected time is 15 * 8 * 1000 = 120000 ms.
		assertEquals(15 * 8 * 1000, game.levelLoader.LevelTime);
		d.play();
	}

	@Test
	public void closingEveryHoleCompletesTheLevelAndShowsTheNext() throws Exception {
		d.startLevel(1);
		d.play();
		final THole first = (THole) game.bubbleControl.holes.elementAt(0);
		d.hold(Canvas.RIGHT);
		d.waitFor("the first hole to close", new GameDriver.Condition() {
			public boolean holds() {
				return first.closed;
			}
		});
		d.release(Canvas.RIGHT);
		// The level goes on after one hole; holding DOWN then closes the rest and leads to state 4
		// and the next intro.
		assertEquals(1, game.gameState);
		d.hold(Canvas.DOWN);
		d.waitForState(4);
		d.waitForState(0);
		assertEquals(2, game.levelLoader.currentLevel);
		assertEquals("Black Hole", game.levelLoader.currentName);
	}

	@Test
	public void completingLevel30ShowsTheLastLevelScreenAndLoadsLevel10() throws Exception {
		d.startLevel(30);
		assertEquals("Finale", game.levelLoader.currentName);
		d.play();
		// Closing the holes directly completes level 30 without play; the game then shows state 21
		// and loads level 10.
		for (int i = 0; i < game.bubbleControl.holes.size(); i++) {
			((THole) game.bubbleControl.holes.elementAt(i)).closed = true;
		}
		d.waitForState(21);
		d.waitForState(0);
		assertEquals(10, game.levelLoader.currentLevel);
	}

	@Test
	public void timeOutPlaysTheSameLevelAgain() throws Exception {
		d.startLevel(1);
		d.play();
		// Moving the start time back by LevelTime makes the whole level time already spent, so the
		// next frame times out.
		game.stateStartTime -= game.levelLoader.LevelTime;
		d.waitForState(5);
		d.waitForState(0);
		assertEquals(1, game.levelLoader.currentLevel);
		assertFalse(((THole) game.bubbleControl.holes.elementAt(0)).closed);
	}

	@Test
	public void lostBallPlaysTheSameLevelAgain() throws Exception {
		d.startLevel(2);
		d.play();
		// Holding RIGHT on level 2 is enough to lose the ball.
		d.hold(Canvas.RIGHT);
		d.waitForState(6);
		d.waitForState(0);
		assertEquals(2, game.levelLoader.currentLevel);
		// After the reload, the lost flag is clear again.
		assertFalse(game.bubbleControl.isBallLost());
	}

	@Test
	public void pauseContinuesTheTimerAndQuitGoesToTheTitle() throws Exception {
		d.startLevel(1);
		d.play();
		Thread.sleep(300);
		game.keyPressed(-6);
		assertEquals(17, game.gameState);
		// pausedTime holds the play time at the pause, about 300 ms. After 500 ms paused and a
		// resume with -7, the time since stateStartTime must lie between that and 300 ms more: 300
		// gives 300 to 600, not the 800 that counting the pause would give.
		long played = game.pausedTime;
		Thread.sleep(500);
		game.keyPressed(-7);
		assertEquals(1, game.gameState);
		long now = System.currentTimeMillis() - game.stateStartTime;
		assertTrue(now >= played && now < played + 300);

		// Two presses of -6 from play, the second in the state the first opens, return to the
		// title.
		game.keyPressed(-6);
		game.keyPressed(-6);
		d.waitForState(13);
	}

	@Test
	public void skipInPlayAsksBackResumesAndSkipLoadsTheNextLevel() throws Exception {
		d.startLevel(1);
		d.play();
		// -7 opens state 19, -6 there returns to play, and -7 twice moves on to level 2's intro.
		game.keyPressed(-7);
		assertEquals(19, game.gameState);
		game.keyPressed(-6);
		assertEquals(1, game.gameState);
		game.keyPressed(-7);
		game.keyPressed(-7);
		d.waitForState(0);
		assertEquals(2, game.levelLoader.currentLevel);
	}

	@Test
	public void skipOnTheIntroLoadsTheNextLevel() throws Exception {
		d.startLevel(1);
		game.keyPressed(-7);
		// The state is already 0 before the skip, so the wait also needs the level number to
		// change.
		d.waitFor("level 2's intro", new GameDriver.Condition() {
			public boolean holds() {
				return game.gameState == 0 && game.levelLoader.currentLevel == 2;
			}
		});
		assertEquals("Black Hole", game.levelLoader.currentName);
	}

	@Test
	public void exitThanksAndDestroysTheMIDlet() throws Exception {
		d.toTitle();
		game.keyPressed(-7);
		assertEquals(20, game.gameState);
		// The wait ends only when exitRequested is set and the emulator's current MIDlet is no
		// longer this one.
		d.waitFor("the MIDlet to be destroyed and the launcher back", new GameDriver.Condition() {
			public boolean holds() {
				return game.exitRequested && MIDletBridge.getCurrentMIDlet() != d.midlet;
			}
		});
	}

}

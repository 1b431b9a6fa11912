import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JobsTest {

	GameDriver d;

	@Before
	public void start() throws Exception {
		d = new GameDriver();
	}

	@After
	public void stop() {
		d.stop();
	}

	@Test
	public void startToIntro() throws Exception {
		d.startLevel(1);
		assertEquals(1, d.game.levelLoader.currentLevel);
		assertEquals("First Steps", d.game.levelLoader.currentName);
		assertEquals(60000, d.game.levelLoader.LevelTime);
	}

	@Test
	public void startToIntroAgain() throws Exception {
		d.startLevel(2);
		assertEquals("Black Hole", d.game.levelLoader.currentName);
	}
}

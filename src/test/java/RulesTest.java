/*
 * Builds small levels by hand on a fresh 8 by 8 TDivot, places balls, holes and items at cell
 * centres, and drives TBubbleControl.update through push. This checks walls, arrows, stars, discs,
 * holes and the black hole. A GameDriver started once supplies a TMainGame whose methods some
 * tests call directly with the MIDlet stopped. The last test fills the image caches of
 * TItemDisplay and TText, which clearImages resets afterwards. Other checks try TTrig,
 * TDivot.addBlock, TScript and the title bubbles on small worked values.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that TBubbleControl and TDivot apply to the balls, on an 8 by 8 grid of the phone's
 * screen, and the slips mended in TTrig, TDivot, TScript and TMainGame.
 */
public class RulesTest {

	/**
	 * Each thrust adds 0.8 per update. Angles are radians, with pi / 2 pointing to larger y, down
	 * the screen, as the bottom-wall check shows.
	 */
	static final TVector UP = new TVector(0.8, 3 * Math.PI / 2);
	static final TVector DOWN = new TVector(0.8, Math.PI / 2);
	static final TVector RIGHT = new TVector(0.8, 0);
	/**
	 * A ball of size 13 from ball() has this radius, size / 2.0. Its speed cap is 0.9 * 13 / 2 =
	 * 5.85, below 6.5, which the too-fast check relies on.
	 */
	static final double RADIUS = 6.5;

	/**
	 * Kept after stop, so tests can still use its game object directly.
	 */
	static GameDriver d;
	TDivot divot;
	TBubbleControl control;

	@BeforeClass
	public static void startPhone() throws Exception {
		d = new GameDriver();
		d.stop();
		Thread.sleep(100);
	}

	@AfterClass
	public static void clearImages() {
		TItemDisplay.Initialise();
		TText.initialise();
	}

	/**
	 * Each test gets a new grid and control, so no tiles, balls or items carry over.
	 */
	@Before
	public void newGrid() {
		divot = new TDivot();
		divot.setGridSize(8);
		divot.reset();
		control = new TBubbleControl(divot);
	}

	/**
	 * Gives the centre of a cell in grid pixels: with a cell width of 20, column 3 gives 70.
	 */
	double x(int col) {
		return divot.cellWidth * col + divot.cellWidth / 2;
	}

	double y(int row) {
		return divot.cellHeight * row + divot.cellHeight / 2;
	}

	TBubble ball(int col, int row) {
		// (int) (2 * RADIUS) is 13, which matches RADIUS.
		control.addBall(1, (int) (2 * RADIUS), (int) x(col), (int) y(row), 0xFFFFFF);
		return (TBubble) control.balls.lastElement();
	}

	TItem item(int kind, int col, int row, int cooldown) {
		control.addItem(kind, 18, (int) x(col), (int) y(row), cooldown);
		return (TItem) control.items.lastElement();
	}

	THole hole(int col, int row) {
		control.addHole(18, (int) x(col), (int) y(row), 0xFF00FF);
		return (THole) control.holes.lastElement();
	}

	/**
	 * Runs apply, then the preload of holes and items, then one position pass, so all are set
	 * before the first update.
	 */
	void ready() {
		divot.apply();
		control.finalizeLevel();
		control.position();
	}

	void push(TVector thrust, int updates) {
		for (int i = 0; i < updates; i++) {
			// A null thrust means the ball coasts, with friction alone acting.
			if (thrust != null) {
				control.applyThrust(thrust);
			}
			control.update();
		}
	}

	@Test
	public void wallsAndBlocksStopTheBallWhichCoastsToRest() {
		divot.addBlock(7, 0, 7, 0, 2);
		TBubble b = ball(0, 0);
		ready();
		// On each update the step must stay under the radius, and the ball's right edge must not
		// pass the block's left edge at 7 * cellWidth, allowing 0.001 for rounding.
		for (int i = 0; i < 80; i++) {
			double before = b.pos.x;
			push(RIGHT, 1);
			assertTrue("too fast", b.pos.x - before < RADIUS);
			assertTrue("inside the block at " + b.pos.x, b.pos.x + RADIUS <= 7 * divot.cellWidth + 0.001);
		}
		assertTrue(b.pos.x > 6 * divot.cellWidth);

		for (int i = 0; i < 80; i++) {
			push(DOWN, 1);
			assertTrue("past the wall at " + b.pos.y, b.pos.y + RADIUS <= divot.gridHeight + 0.001);
		}
		assertTrue(b.pos.y > divot.gridHeight - divot.cellHeight);

		push(UP, 5);
		// Friction alone scales speed by 0.9 ^ 100, about 0.00003, over these updates, so even the
		// 5.85 cap falls far below 0.01.
		push(null, 100);
		assertTrue(b.vel.mag < 0.01);
	}

	@Test
	public void arrowTilesPushTheBallTheirWay() {
		// Unit x, y directions for types 3 to 6: up, left, down and right on screen.
		double[][] ways = {{0, -1}, {-1, 0}, {0, 1}, {1, 0}};
		for (int type = 3; type <= 6; type++) {
			divot.reset();
			control.removeAll();
			divot.addBlock(3, 3, 3, 3, type);
			TBubble b = ball(3, 3);
			ready();
			TPoint start = new TPoint(b.pos);
			push(null, 3);
			double dx = b.pos.x - start.x, dy = b.pos.y - start.y;
			// The first check needs over 1 pixel of travel along the way. The second projects onto
			// the crossing axis: for type 3 it is -dx, which must be 0.
			assertTrue("arrow " + type, dx * ways[type - 3][0] > 1 || dy * ways[type - 3][1] > 1);
			assertEquals("arrow " + type, 0, dx * ways[type - 3][1] + dy * ways[type - 3][0], 0.001);
		}
	}

	@Test
	public void aStarClearsTheDivotTilesOverAHole() {
		// A type 1 divot tile covers the hole, and the star sits one row down and one column left.
		divot.addBlock(3, 0, 3, 0, 1);
		THole covered = hole(3, 0);
		TItem star = item(3, 2, 1, 0);
		TBubble b = ball(0, 0);
		ready();

		push(RIGHT, 60);
		assertTrue(b.pos.x + RADIUS <= 3 * divot.cellWidth + 0.001);
		assertEquals(0, star.phase);
		assertFalse(covered.closed);

		// Pushing down brings the ball within reach of the star, whose flash clears the covering
		// tile and empties divot.divots, so the ball can then roll onto the hole.
		push(DOWN, 8);
		assertEquals(1, star.phase);
		assertEquals(0, divot.grid[3][0]);
		assertEquals(0, divot.divots.size());

		push(UP, 20);
		push(RIGHT, 20);
		assertTrue(covered.closed);
	}

	@Test
	public void discsBounceTheBallUnlessGone() {
		TItem flashing = item(2, 3, 0, 0);
		TBubble b = ball(0, 0);
		ready();
		boolean flashed = false;
		for (int i = 0; i < 60; i++) {
			push(RIGHT, 1);
			// The ball's centre stays at least halfSize + RADIUS left of the flashing disc's
			// centre, so it bounced each time.
			assertTrue(b.pos.x < flashing.pos.x - flashing.halfSize - RADIUS + 0.001);
			flashed |= flashing.phase == 1;
		}
		assertTrue(flashed);

		control.removeAll();
		TItem shrinking = item(1, 3, 0, 0);
		b = ball(0, 0);
		ready();
		push(RIGHT, 30);
		// After a hit, the kind 1 disc is in phase 2 or 3, and the next 30 updates carry the ball
		// past its centre.
		assertTrue(shrinking.phase == 2 || shrinking.phase == 3);
		push(RIGHT, 30);
		assertTrue(b.pos.x > shrinking.pos.x);

		control.removeAll();
		// With no ball, the kind 4 disc with cooldown 5 stays in phase 0 for five updates and is
		// in phase 2 on the sixth.
		TItem cycling = item(4, 3, 3, 5);
		push(null, 5);
		assertEquals(0, cycling.phase);
		push(null, 1);
		assertEquals(2, cycling.phase);
	}

	@Test
	public void holesCloseUnderTheBallAndAllClosedCompletesTheLevel() {
		THole first = hole(3, 0);
		THole second = hole(3, 1);
		TBubble b = ball(0, 0);
		ready();
		assertFalse(control.isLevelComplete());

		push(RIGHT, 30);
		assertTrue(first.closed);
		assertFalse(second.closed);
		assertFalse(control.isLevelComplete());

		// A new ball placed on the second hole closes it on its first update.
		control.balls.removeAllElements();
		b = ball(3, 1);
		control.update();
		assertTrue(control.isLevelComplete());
	}

	@Test
	public void aBlackHoleTakesABallOnlyWhenItsCentreComesIn() {
		TItem black = item(0, 3, 3, 0);
		TBubble b = ball(3, 3);
		// At halfSize + 1 from the centre, the ball still touches the item but is not lost,
		// because only its centre counts; at halfSize - 1 it is lost.
		b.pos.x += black.halfSize + 1;
		ready();
		control.update();
		assertFalse(control.isBallLost());

		b.pos.x = black.pos.x + black.halfSize - 1;
		control.update();
		assertTrue(control.isBallLost());

		// removeAll also clears the lost flag.
		control.removeAll();
		assertFalse(control.isBallLost());
	}

	@Test
	public void mendedSlips() {
		// Perpendicular vectors have no dot product
		assertEquals(0, TTrig.dotProduct(new TVector(3, 0), new TVector(1, Math.PI / 2)), 1e-9);

		// The first cell of a run gets the run's type
		divot.addBlock(2, 1, 2, 3, 2);
		// Both the first and the last cell of the run get type 2.
		assertEquals(2, divot.grid[2][1]);
		assertEquals(2, divot.grid[2][3]);

		// A missing line gives 0
		assertEquals(0, new TScript("/levels/Level1.lvl").getIntSubParams("nothing"));

		// A background bubble put back above the top starts again from rest
		TBubble bubble = (TBubble) d.game.backBubbles.elementAt(0);
		// Below FullHeight plus its size, the bubble is put back at or above the top with a speed
		// under 0.1.
		bubble.pos = new TPoint(10, TScreen.FullHeight + bubble.size + 1);
		bubble.vel = new TVector(10, Math.PI / 2);
		d.game.updateBackBubbles();
		assertTrue(bubble.pos.y <= 0);
		assertTrue(bubble.vel.mag < 0.1);

		// Projection and distance to a segment work in radians
		assertEquals(0, TTrig.adotProduct(new TVector(3, 0), new TVector(1, Math.PI / 2)), 1e-9);
		// (1, 2) lies above the segment from (0, 0) to (4, 0), so its distance is its height, 2.
		assertEquals(2, TTrig.distanceToInterval(new TPoint(1, 2), new TPoint(0, 0), new TPoint(4, 0)), 1e-9);

		// A parameter two past the last comma is empty
		TScript script = new TScript("/levels/Level2.lvl");
		script.findNextMatch("hole");
		// Parameter 5 of the first hole line of level 2 must come back empty.
		assertEquals("", script.getStrParam(5));
	}

	@Test
	public void aBallLostAsTheTimeRunsOutPlaysTheSameLevelAgain() {
		TMainGame game = d.game;
		game.levelLoader.currentLevel = 1;
		// With currentLevel 1, this loads level 2 and then puts the game in play.
		game.startLevel();
		game.gameState = 1;
		// The time limit is passed and the ball sits on the first item's centre, so both endings
		// meet in the same ticks. Three ticks end in level 2's intro again, not level 3.
		game.elapsedTime = game.levelLoader.LevelTime + 1;
		TBubble b = (TBubble) game.bubbleControl.balls.elementAt(0);
		b.pos = new TPoint(((TItem) game.bubbleControl.items.elementAt(0)).pos);
		for (int i = 0; i < 3; i++) {
			game.tick();
		}
		assertEquals(0, game.gameState);
		assertEquals(2, game.levelLoader.currentLevel);
	}

	@Test
	public void fullImageCachesStillDraw() {
		// maxSlots + 1 calls with differing arguments ask for one orb more than the cache has
		// slots, and each must still come back.
		for (int i = 0; i <= TItemDisplay.maxSlots; i++) {
			assertNotNull(TItemDisplay.getOrb(4 + i % 8, i));
		}

		Image screen = Image.createImage(TScreen.Width, TScreen.FullHeight);
		Graphics g = screen.getGraphics();
		TText.initialise();
		// cacheSize colours fill the text cache, then one more colour is drawn on white. The
		// centre pixel must not be white, so the text was drawn.
		for (int col = 1; col <= TText.cacheSize; col++) {
			TText.drawMemoNew(g, "Memo", 0.5, 0.5, col);
		}
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, TScreen.Width, TScreen.FullHeight);
		TText.drawMemoNew(g, "Memo", 0.5, 0.5, 0xFF4040);
		int[] centre = new int[1];
		screen.getRGB(centre, 0, 1, TScreen.Width / 2, TScreen.FullHeight / 2, 1, 1);
		assertTrue(Integer.toHexString(centre[0]), (centre[0] & 0xFFFFFF) != 0xFFFFFF);
	}

}

/*
 * Loads each of the 30 levels into one TDivot and TBubbleControl and checks that each has a name,
 * a ball and open holes. It then flood-fills the grid from the balls to check that every hole's
 * cell can be reached. Stars reached on the way clear their divot tiles before the fill runs
 * again.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every level the title menu offers loads through TLevelLoader as TMainGame loads it, and every
 * hole can be reached from a ball.
 */
public class LevelsTest {

	/**
	 * Runs and stops the MIDlet once, so the emulator has come up before levels load outside it.
	 */
	@BeforeClass
	public static void startPhone() throws Exception {
		new GameDriver().stop();
		Thread.sleep(100);
	}

	@Test
	public void everyLevelLoadsWithABallAndReachableOpenHoles() {
		TDivot divot = new TDivot();
		TBubbleControl control = new TBubbleControl(divot);
		TLevelLoader loader = new TLevelLoader();
		for (int level = 1; level <= 30; level++) {
			// loadLevel loads the level after currentLevel, so currentLevel is set one lower and
			// must then equal the level asked for.
			loader.currentLevel = level - 1;
			loader.loadLevel(control, divot);
			assertEquals(level, loader.currentLevel);
			assertNotNull("level " + level, loader.currentName);
			assertFalse("level " + level, control.balls.isEmpty());
			assertFalse("level " + level, control.isLevelComplete());

			boolean[][] reached = reachable(divot, control);
			for (int i = 0; i < control.holes.size(); i++) {
				THole hole = (THole) control.holes.elementAt(i);
				assertFalse("level " + level + " hole " + i, hole.closed);
				assertTrue("level " + level + " hole " + i, reached[col(divot, hole.pos)][row(divot, hole.pos)]);
			}
		}
	}

	/**
	 * Integer division gives the cell of a pixel position: with a cell width of 15, x = 37 is
	 * column 2.
	 */
	int col(TDivot divot, TPoint p) {
		return (int) (p.x / divot.cellWidth);
	}

	int row(TDivot divot, TPoint p) {
		return (int) (p.y / divot.cellHeight);
	}

	/**
	 * Cells a ball can roll to through cells that are not solid (1 divot tile, 2 block); a star it
	 * reaches clears the divot tiles around it, and the search runs again.
	 */
	boolean[][] reachable(TDivot divot, TBubbleControl control) {
		int n = divot.gridSize;
		int[][] grid = new int[n][];
		for (int x = 0; x < n; x++) {
			// The grid is copied, so clearing by stars during the search leaves the divot
			// untouched.
			grid[x] = (int[]) divot.grid[x].clone();
		}
		boolean[][] reached;
		boolean cleared;
		// Each pass fills afresh from every ball, and a pass that clears a tile can open new
		// cells. Passes end once one clears nothing, which must happen, since each clearing pass
		// turns at least one tile to 0.
		do {
			reached = new boolean[n][n];
			for (int i = 0; i < control.balls.size(); i++) {
				TPoint p = ((TBubble) control.balls.elementAt(i)).pos;
				fill(grid, reached, col(divot, p), row(divot, p));
			}
			cleared = false;
			for (int i = 0; i < control.items.size(); i++) {
				TItem star = (TItem) control.items.elementAt(i);
				int c = col(divot, star.pos), r = row(divot, star.pos);
				if (star.kind == 3 && reached[c][r]) {
					// The 3 by 3 block around the star is clamped to the grid edges.
					for (int x = Math.max(0, c - 1); x <= Math.min(n - 1, c + 1); x++) {
						for (int y = Math.max(0, r - 1); y <= Math.min(n - 1, r + 1); y++) {
							if (grid[x][y] == 1) {
								grid[x][y] = 0;
								cleared = true;
							}
						}
					}
				}
			}
		} while (cleared);
		return reached;
	}

	void fill(int[][] grid, boolean[][] reached, int x, int y) {
		// Both bounds use grid.length, which holds because the grid is gridSize by gridSize. The
		// recursion visits each open cell at most once through its four neighbours.
		if (x < 0 || y < 0 || x >= grid.length || y >= grid.length || reached[x][y] || grid[x][y] == 1 || grid[x][y] == 2) {
			return;
		}
		reached[x][y] = true;
		fill(grid, reached, x + 1, y);
		fill(grid, reached, x - 1, y);
		fill(grid, reached, x, y + 1);
		fill(grid, reached, x, y - 1);
	}

}

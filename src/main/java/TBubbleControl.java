import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the balls, holes and items of a level and applies the rules of the grid, the holes and the
 * items to the balls on each update. Positions are grid pixels.
 */
public class TBubbleControl {

	public TDivot divot;
	public Vector balls = new Vector();
	public Vector holes = new Vector();
	public Vector items = new Vector();
	public int difficulty;
	/**
	 * Set when a ball's centre enters a kind 0 item; removeAll clears it for the next load.
	 */
	public boolean ballLost;

	// Share of its speed that a ball keeps each update, so it coasts to rest
	public double friction = 0.9;
	// A ball's speed stays below this share of its radius, so it never passes a wall in one update
	public double maxSpeed = 0.9;

	public TBubbleControl(TDivot divot) {
		this.divot = divot;
	}

	public void removeAll() {
		balls.removeAllElements();
		holes.removeAllElements();
		items.removeAllElements();
		ballLost = false;
	}

	public void addBall(int strength, int size, int x, int y, int colour) {
		TBubble ball = new TBubble(strength, size);
		ball.pos = new TPoint(x, y);
		ball.colour = colour;
		balls.addElement(ball);
	}

	public void addHole(int size, int x, int y, int colour) {
		THole hole = new THole(size);
		hole.pos = new TPoint(x, y);
		hole.colour = colour;
		holes.addElement(hole);
	}

	public void addItem(int kind, int size, int x, int y, int cooldown) {
		items.addElement(new TItem(kind, size, x, y, cooldown));
	}

	/**
	 * Draws every hole and item once off screen; THole.preload also sets the colour a hole is
	 * drawn in.
	 */
	public void finalizeLevel() {
		// A scratch image of screen size; what preload draws on it is thrown away.
		Graphics g = Image.createImage(TScreen.Width, TScreen.Height).getGraphics();
		for (int i = 0; i < holes.size(); i++) {
			((THole) holes.elementAt(i)).preload(g);
		}
		for (int i = 0; i < items.size(); i++) {
			((TItem) items.elementAt(i)).preload(g);
		}
	}

	public void applyThrust(TVector v) {
		for (int i = 0; i < balls.size(); i++) {
			((TBubble) balls.elementAt(i)).vel.addVector(v);
		}
	}

	/**
	 * Items advance first so this update's collisions see their new phases; holes and items are
	 * checked only after position() has snapped the moved balls out of walls.
	 */
	public void update() {
		for (int i = 0; i < items.size(); i++) {
			((TItem) items.elementAt(i)).updateState();
		}
		for (int i = 0; i < balls.size(); i++) {
			TBubble ball = (TBubble) balls.elementAt(i);
			// Friction acts on the speed after this update's thrust: 5 becomes 4.5.
			ball.vel.mag *= friction;
			// Cap is maxSpeed times the radius: a ball of size 13 moves at most 0.9 * 6.5 = 5.85
			// pixels an update.
			if (ball.vel.mag > maxSpeed * ball.size / 2) {
				ball.vel.mag = maxSpeed * ball.size / 2;
			}
			ball.move();
		}
		position();
		for (int i = 0; i < balls.size(); i++) {
			TBubble ball = (TBubble) balls.elementAt(i);
			checkHoles(ball);
			checkItems(ball);
		}
	}

	/**
	 * Bounces each ball off walls, blocks and divot tiles, snapping it out of them, then lets an
	 * arrow tile under it push it.
	 */
	public void position() {
		for (int i = 0; i < balls.size(); i++) {
			TBubble ball = (TBubble) balls.elementAt(i);
			double radius = ball.size / 2.0;
			// Walls and blocks go first, so the arrow push starts from the snapped position.
			ball.vel.addPoint(divot.getCollisionVec(ball.pos, radius, ball.vel, ball.pos, ball.colour));
			ball.vel.addPoint(divot.getArrowVec(ball.pos, radius, ball.vel, ball.pos, ball.colour));
		}
	}

	// A ball whose centre comes within an open hole's radius closes it
	public void checkHoles(TBubble ball) {
		for (int i = 0; i < holes.size(); i++) {
			THole hole = (THole) holes.elementAt(i);
			// Strict test on the centre; a closed hole stays closed here.
			if (!hole.closed && TTrig.distance(hole.pos, ball.pos) < hole.halfsize) {
				hole.closed = true;
			}
		}
	}

	/**
	 * Kind 0 swallows a ball whose centre comes within its halfSize; discs (1, 2, 4) bounce a
	 * touching ball unless gone (phase 3); a touched idle star (3) clears the divot tiles around
	 * it.
	 */
	public void checkItems(TBubble ball) {
		double radius = ball.size / 2.0;
		for (int i = 0; i < items.size(); i++) {
			TItem item = (TItem) items.elementAt(i);
			double dist = TTrig.distance(item.pos, ball.pos);
			if (item.kind == 0) {
				// Only the centre counts, so a ball may overlap the edge of a kind 0 item without
				// being lost.
				if (dist < item.halfSize) {
					ballLost = true;
				}
			} else if (dist < item.halfSize + radius) {
				if (item.kind == 3) {
					// A star reacts once; while it flashes, further touches do nothing.
					if (item.phase == 0) {
						item.startFlash();
						divot.removeBlock(item.pos.x, item.pos.y, ball.colour);
					}
				} else if (item.phase != 3) {
					ball.vel.addPoint(divot.cornerColVec(ball.vel, item.pos, ball.pos, item.halfSize + radius, ball.pos, ball.colour));
					// Kind 4 bounces the ball but the touch leaves its phase alone.
					if (item.kind == 1) {
						item.startPhase();
					} else if (item.kind == 2) {
						item.startFlash();
					}
				}
			}
		}
	}

	/**
	 * A level with no holes counts as complete.
	 */
	public boolean isLevelComplete() {
		for (int i = 0; i < holes.size(); i++) {
			if (!((THole) holes.elementAt(i)).closed) {
				return false;
			}
		}
		return true;
	}

	public boolean isBallLost() {
		return ballLost;
	}

	/**
	 * Holes and items are drawn beneath the divot tiles, balls above them by paintOverDivot.
	 */
	public void paintUnderDivot(Graphics g) {
		for (int i = 0; i < holes.size(); i++) {
			((THole) holes.elementAt(i)).paint(g);
		}
		for (int i = 0; i < items.size(); i++) {
			((TItem) items.elementAt(i)).paint(g);
		}
	}

	public void paintOverDivot(Graphics g) {
		for (int i = 0; i < balls.size(); i++) {
			((TBubble) balls.elementAt(i)).paint(g);
		}
	}

}

import javax.microedition.lcdui.Graphics;

/**
 * A ball, or a background bubble on the title: a position moved by its velocity, drawn as an orb
 * whose diameter is size.
 */
public class TBubble {

	public TPoint pos = new TPoint(0,0);
	public TVector vel = new TVector();
	public int strength;
	public int size;
	public int colour;

	public TBubble(int strength, int size) {
		this.strength = strength;
		this.size = size;
	}

	/**
	 * Adds vel once per update; TBubbleControl damps and caps vel before calling this.
	 */
	public void move() {
		pos.addVector(vel);
	}

	public void paint(Graphics g) {
		TItemDisplay.drawOrb(g, pos, size, colour);
	}

}

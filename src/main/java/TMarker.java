/*
 * Paints each non-null static marker position as a small coloured square, in yellow, red, green
 * then blue order; null positions are skipped.
 */
import javax.microedition.lcdui.Graphics;

public class TMarker {
	
	public static TPoint ypos=null;
	public static TPoint rpos=null;
	public static TPoint gpos=null;
	public static TPoint bpos=null;
	
	public static void paint(Graphics g){
	
		if (ypos!=null) { 
			g.setColor(255,255,0);
			// The -2 offset centres the 4x4 square on the point, truncated to int.
			g.drawRect((int)(-2+ypos.x),(int)(-2+ypos.y),4,4);
		}
		if (rpos!=null) { 
			g.setColor(255,0,0);
			g.drawRect((int)(-2+rpos.x),(int)(-2+rpos.y),4,4);
		}

		if (gpos!=null) { 
			g.setColor(0,255,0);
			g.drawRect((int)(-2+gpos.x),(int)(-2+gpos.y),4,4);
		}

		if (bpos!=null) { 
			g.setColor(0,0,255);
			g.drawRect((int)(-2+bpos.x),(int)(-2+bpos.y),4,4);
		}

	}

}

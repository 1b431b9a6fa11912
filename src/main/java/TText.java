/*
 * Draws shadowed strings and rounded memo boxes on an LCDUI Graphics, using shared static font and
 * colour state. Most drawing methods set the static font themselves before measuring, because
 * MemoWidth and MemoHeight read that field. drawMemoFull builds each memo background by stretching
 * an orb image into a box sized from the text, then draws the label centred on it. The orb comes
 * from a small cache keyed on diameter and colour, which drawMemoFull initialises lazily.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TText {

	public static Font font = null;
	public static int foreColor = 0xFFA0A0;
	public static int backColor = 0x400000;
	public static int memoColor = 0xA00000;
	public static int buttonColor = 0x8000;
	public static int buttonFore = 0xA0FFA0;
	public static int borderColor1 = 0x808080;
	public static int borderColor2 = 0xD0D0D0;
	
	public static Vector images;
	public static int[][] cacheKeys;
	public static int cacheSize = 10;
	public static int keyLength = 2;
	/**
	 * -1 marks the cache as not yet set up; drawMemoFull checks this before first use.
	 */
	public static int cacheCount = -1;
	
	public static void initialise() {
		
		images = new Vector();
		cacheKeys = new int [cacheSize][keyLength];
		
		cacheCount = 0;
		
		for (int x=0; x<cacheSize; x++) {
			for (int y=0; y<keyLength; y++) { cacheKeys[x][y] = 0; }
		}
		
	}
	
	public static Image getImage(int x, int y) {
		
		// Linear scan of the filled slots only, matching the diameter and colour pair.
		for (int i=0; i<cacheCount; i++) {
			if ((cacheKeys[i][0]==x) && (cacheKeys[i][1]==y)) return(Image)(images.elementAt(i));
		}
		
		// Didn't find it, so create one and cache it
		
		Image im = TItemDisplay.getOrb(x,y);
		// The cache has no eviction, so once cacheSize pairs are held a new orb is not kept.
		if (cacheCount>=cacheSize) return im;
		// The key row and the images Vector share the index cacheCount, so element i matches
		// cacheKeys[i].
		cacheKeys[cacheCount][0] = x;
		cacheKeys[cacheCount][1] = y;
		images.addElement(im);
		cacheCount++;
		
		return im;
	}
	
	public static void setFont(int face, int style, int size) {
		font = Font.getFont(face,style,size);
	}

	public static void drawString(Graphics g, String m, int x, int y, int col, int acolor, int an) {
		
		// The shadow is drawn first, 2 pixels down and right in acolor, then the text in col on
		// top, both using the anchor an.
		font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
		g.setFont(font);
		g.setColor(acolor);
		g.drawString(m,x+2,y+2,an);
		g.setColor(col);
		g.drawString(m,x,y,an);
						
	}

	public static void drawString(Graphics g, String m, int y, int col, int acolor) {
		
		font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
		g.setFont(font);
		g.setColor(acolor);
		// Centres by subtracting half the string width with anchor 0, e.g. Width 176 and text 40
		// wide puts it at x 68.
		g.drawString(m,TScreen.Width/2+2-font.stringWidth(m)/2,y+2,0);
		g.setColor(col);
		g.drawString(m,TScreen.Width/2-font.stringWidth(m)/2,y,0);
						
	}

	public static void drawString(Graphics g, String m, int y) {
		
		font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
		g.setFont(font);
		g.setColor(backColor);
		// Uses the static backColor for the shadow and foreColor for the text, centring with the
		// HCENTER anchor instead of measuring.
		g.drawString(m,TScreen.Width/2+2,y+2,Graphics.TOP|Graphics.HCENTER);
		g.setColor(foreColor);
		g.drawString(m,TScreen.Width/2,y,Graphics.TOP|Graphics.HCENTER);
						
	}

	public static int MemoWidth(Graphics g, String m) {
		
		int wid = 10;
		try {
			g.setFont(font);
			// Text width plus 30% plus 10, e.g. text 50 wide gives 75, capped at the clip width;
			// if measuring throws, wid stays 10.
			if ((wid = 10+(int)(font.stringWidth(m)*1.3))>g.getClipWidth()) wid = g.getClipWidth(); 
		} catch (Exception e) {
			
		}
		return wid;
	}

	public static int MemoHeight() {
		// 40% taller than the font height; this needs font to be set first.
		return (int)(font.getHeight()*1.4);
	}

	public static void drawButtonLeft(Graphics g, String m, int col) {
	
		font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
		g.setFont(font);
		// Height is 2 plus 120% of the font height, and the button sits at the left edge, one
		// pixel above the bottom of FullHeight.
		int hgt = 2+(int)(font.getHeight()*1.2);
		drawMemoFull(g,m,0,-1+TScreen.FullHeight-hgt,col,1,hgt);
	}
	
	public static void drawButtonRight(Graphics g, String m, int col) {
	
		font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
		g.setFont(font);
		int wid = MemoWidth(g,m);
		int hgt = 2+(int)(font.getHeight()*1.2);
		// Right-aligned by subtracting the memo width from the screen width.
		drawMemoFull(g,m,TScreen.Width-wid,-1+TScreen.FullHeight-hgt,col,1,hgt);
	}
	
	public static void drawTextBottomRight(Graphics g, String m, int col) {
	
		font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
		g.setFont(font);
		int wid = MemoWidth(g,m);
		int hgt = 2+(int)(font.getHeight()*1.1);
		drawMemoFull(g,m,TScreen.Width-wid,-1+TScreen.FullHeight-hgt,col,1,hgt);
	}

	public static void drawMemoNew(Graphics g, String m, double x, double y, int col) {

		font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		g.setFont(font);
		int wid = MemoWidth(g,m);
		// x and y are fractions of Width and FullHeight; the memo is centred horizontally on that
		// point and shifted up by half the font height.
		drawMemoFull(g,m,(int)(x*TScreen.Width-wid/2),(int)(y*TScreen.FullHeight-font.getHeight()/2),col,2,MemoHeight());

	}

	public static void drawMemoNewSmall(Graphics g, String m, double x, double y, int col) {

		font = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL);
		g.setFont(font);
		int wid = MemoWidth(g,m);
		drawMemoFull(g,m,(int)(x*TScreen.Width-wid/2),(int)(y*TScreen.FullHeight-font.getHeight()/2),col,2,MemoHeight());

	}

	public static void drawMemoFull(Graphics g, String m, int xpos, int ypos, int col, int off, int heightLimit) {
	
		// Any exception while building or drawing the memo is swallowed, so a failure leaves the
		// rest undrawn.
		try {
		
		int col1 = TItemDisplay.transCol(col,0,0.9,0,1.0);
		int col2 = TItemDisplay.transCol(col,0,0.5,0,1.0);
		int wid = MemoWidth(g,m);
		int hgt = MemoHeight();
		// heightLimit caps the height, which the buttons use to get shorter memos.
		if (hgt>heightLimit) hgt = heightLimit;
		// The orb diameter is twice the radius, e.g. hgt 15 gives radius 7 and a 14-pixel orb.
		int radius = (int)(hgt*0.5);
		int oradius = radius*2;
		
		if (cacheCount<0) { initialise(); }
		Image orb = getImage(oradius,col);
		
		Image im = Image.createImage(wid,hgt);
		int[] imb = new int[wid*hgt];
		int[] ob = new int[oradius*oradius];
		// Both buffers are filled row by row as ARGB ints, with scan lengths wid and oradius.
		im.getRGB(imb,0,wid,0,0,wid,hgt);
		orb.getRGB(ob,0,oradius,0,0,oradius,oradius);
		
		// Stretch the orb over the memo: corners are copied, edges and centre repeated
		
		for (int y=0; y<hgt; y++) {
			for (int x=0; x<wid; x++) {
				
				if (y<radius) {
					// quarter top left or right
					if (x<radius) {
						imb[x+y*wid] = ob[x+y*oradius]; // top left
					} else if (x>wid-radius) {
						// x-wid+oradius maps the last memo columns onto the orb's right half, e.g.
						// wid 60, oradius 14 and x 55 read orb column 9.
						imb[x+y*wid] = ob[x-wid+oradius+y*oradius]; // top right
					} else {
						// Between the corners each column repeats the orb's middle column,
						// stretching it across the width.
						imb[x+y*wid] = ob[radius+y*oradius]; // centre top
					}
				} else if (y>hgt-radius) {
					if (x<radius) {
						// y-hgt+oradius likewise maps the bottom memo rows onto the orb's lower
						// half.
						imb[x+y*wid] = ob[x      +  (y-hgt+oradius)*oradius]; // bottom left
					} else if (x>wid-radius) {
						imb[x+y*wid] = ob[x-wid+oradius+  (y-hgt+oradius)*oradius]; // bottom right
					} else {
						imb[x+y*wid] = ob[radius+  (y-hgt+oradius)*oradius]; // centre bottom
					}
				} else {
					if (x<radius) {
						// Middle rows repeat the orb's centre row, stretching it vertically.
						imb[x+y*wid] = ob[x+  radius*oradius]; // centre left 
					} else if (x>wid-radius) {
						imb[x+y*wid] = ob[x-wid+oradius+  radius*oradius]; // centre right
					} else {
						imb[x+y*wid] = ob[radius+  radius*oradius]; // centre centre
					}
					
				}
			}
		}

		// The true argument keeps the orb's alpha, so transparent corners stay transparent.
		im = Image.createRGBImage(imb,wid,hgt,true);
		
		g.drawImage(im,xpos,ypos,Graphics.TOP|Graphics.LEFT);
		
		// Any colour but white gets a shadow in col1, derived from col by transCol and offset by
		// off, under light text; white gets plain black text.
		if (col!=0xFFFFFF) {
			g.setColor(col1);
			g.drawString(m,xpos+wid/2+off,ypos+off+hgt/2-font.getHeight()/2,Graphics.TOP|Graphics.HCENTER);
			g.setColor(0xFFFFDF);
			g.drawString(m,xpos+wid/2,ypos+hgt/2-font.getHeight()/2,Graphics.TOP|Graphics.HCENTER);
		} else {
			g.setColor(0);
			g.drawString(m,xpos+wid/2,ypos+hgt/2-font.getHeight()/2,Graphics.TOP|Graphics.HCENTER);
		}
		} catch (Exception e) {}		
		
	}
			
}

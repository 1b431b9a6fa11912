/*
 * Renders a string in a blocky vector typeface. Each supported character is built from filled
 * rectangles and ring segments, drawn in red onto an off-screen image. Every glyph pixel is then
 * recoloured with a gradient and given an offset outline, and the whole run is drawn centred. draw
 * sets the static fontheight and fontwidth and calls initialise, and every stroke helper reads
 * those shared statics, so the helpers only produce matching shapes after that setup. arc
 * rasterises a ring sector pixel by pixel using TTrig.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TFont {

        private static final double PI = Math.PI;

	/**
	 * Metrics derived by initialise from fontwidth and fontheight; at the defaults of 15 by 30
	 * they come to arcRadius 7, lowerY 23, middleSpan 16 and centreX 7.
	 */
	public static int arcRadius=0;
	public static int lowerY=0;
	public static int middleSpan=0;
	public static int centreX=0;
        /**
         * Glyph cell size in pixels; draw overwrites both on every call, so these starting values
         * only matter for helpers called before any draw.
         */
        public static int fontheight = 30,fontwidth=15;

        /**
         * Thickness of every bar and ring; initialise resets it to a third of fontwidth, so 15
         * gives 5.
         */
        public static int strokeWidth = 5;

        /**
         * Must run again whenever fontwidth or fontheight change. middleSpan equals fontheight
         * minus 2*arcRadius, so a top ring box, the straight middle and a bottom ring box stack to
         * exactly fontheight: 14 + 16 = 30 at the defaults.
         */
        public static void initialise(){
            arcRadius=fontwidth/2;
            lowerY=fontheight - arcRadius;
            middleSpan=lowerY - arcRadius;
            centreX=fontwidth/2;
            strokeWidth = fontwidth/3;
        }


        /**
         * Draws the part of an elliptical ring, fitted to a width by height box, whose angle lies
         * between start and start+halfsweep, at (x, y) on g, and returns that image. Ring pixels
         * are opaque red and all others fully transparent, so overlapping strokes simply
         * accumulate. The outer radius is width/2 and the ring is strokeWidth+1 pixels thick, so
         * strokeWidth must already be current.
         */
        public static Image arc(Graphics g,int x, int y,int width,int height,double start,double halfsweep){
            Image img = Image.createImage(width, height);
            int[] imData = new int[width*height];
            img.getRGB(imData, 0, width, 0, 0, width, height);

            // The halving is integer division before widening, so a width of 15 gives rad 7 and
            // xcen 7, not 7.5.
            double rad = width/2,innerRad=rad-strokeWidth-1;
                double xcen = width / 2, ycen = height / 2;
                double angle,distance;
                double lessx=0,lessy=0,wgt=-.5;

            // Scaling the vertical offset by xcen/ycen maps the ellipse onto a circle of radius
            // rad, so one distance test serves any box shape; for a 15 by 30 box the factor is
            // 7/15, and a pixel 15 rows above centre measures 7.
            double heightFactor = xcen/ycen; //need to compensate for difference in x and y

            // An even size puts the centre between two pixels, so sampling shifts half a pixel to
            // keep the ring symmetric: width 14 gives offsets -6.5 to 6.5, while width 15 already
            // gives -7 to 7. wgt trims 0.5 from both radii only when width and height are both
            // odd.
            if(xcen*2 == width){
                    lessx=-0.5;
                    wgt=0;
            }
            if(ycen*2 == height){
                    lessy=-0.5;
                    wgt=0;
            }

            for(int h=0;h<height;h++)
                for(int w=0;w<width;w++){
                    int pelIdx = w + width * h ;

                    // Rows grow downward, so the vertical offset is negated to make positive mean
                    // up; the angle uses the unscaled offsets while the distance uses the scaled
                    // one.
                    angle=TTrig.arctan(w-xcen-lessx, -h+ycen+lessy);
                    distance=TTrig.distance(w-xcen-lessx, (-h+ycen+lessy)*heightFactor);
                    // keep only pixels inside the ring and within the angle range
                    if(distance > (rad +wgt) || !TTrig.between(angle, start, start+halfsweep)
                            || distance < (innerRad+wgt) ){
                        imData[pelIdx] = 0;
                    } else {
                        imData[pelIdx] = 0xffff0000; // red only
                    }

                }
        // The alpha flag keeps the zero pixels transparent when drawn, and anchor 0 places the
        // image's top-left corner at (x, y).
        img = Image.createRGBImage(imData, width, height, true);
	g.drawImage(img, x, y, 0);

            return img;
        }

	/**
	 * Straight left side of a rounded glyph, from row arcRadius down middleSpan rows, which joins
	 * the centre rows of drawTopArc and drawBottomArc (rows 7 to 22 at the defaults). The helpers
	 * take their rows from the metrics, measured from the top of the glyph image.
	 */
	public static void drawLeftMidBar(Graphics g,int x,int y) {
            g.fillRect(x,arcRadius,strokeWidth,middleSpan);

	}
	/**
	 * Mirror of drawLeftMidBar, starting at x+fontwidth-strokeWidth so its outer edge meets the
	 * cell's right side: x+10 to x+15 at the defaults.
	 */
	public static void drawRightMidBar(Graphics g,int x,int y) {
            g.fillRect(x+fontwidth-strokeWidth,arcRadius,strokeWidth,middleSpan);
	}
	/**
	 * Full-height stem centred on centreX; with width 15 and stroke 5 it covers x+5 to x+10.
	 */
	public static void drawCentreStem(Graphics g,int x,int y) {
            g.fillRect(x+ centreX -strokeWidth/2,0,strokeWidth,fontheight);
	}
        public static void drawBottomBar(Graphics g,int x,int y) {
            g.fillRect(x,fontheight-strokeWidth,fontwidth,strokeWidth);
	}
        /**
         * Left column for '2', starting at 3*arcRadius-strokeWidth and running one row past the
         * top of the bottom bar; at the defaults it covers rows 16 to 25, overlapping row 25 where
         * drawBottomBar begins.
         */
        public static void drawLeftLowerSegment(Graphics g,int x,int y) {
            g.fillRect(x,3*arcRadius-strokeWidth,strokeWidth,1+fontheight-strokeWidth - (3*arcRadius-strokeWidth));
	}
        /**
         * Square of side strokeWidth at the left edge, starting one row lower than drawBottomBar
         * (row 26 at the defaults).
         */
        public static void drawBottomLeftStub(Graphics g,int x,int y) {
            g.fillRect(x,1+fontheight-strokeWidth,strokeWidth,strokeWidth);
	}
        /**
         * Full-width bar centred on the middle row: fontheight/2-strokeWidth/2 gives rows 13 to 17
         * for 30 and 5.
         */
        public static void drawMiddleBar(Graphics g,int x,int y) {
            g.fillRect(x,fontheight/2-strokeWidth/2,fontwidth,strokeWidth);
	}
        /**
         * Starts at centreX instead of centring on it, so it sits strokeWidth/2 further right than
         * drawCentreStem: x+7 to x+12 at the defaults.
         */
        public static void drawCentreStemOffset(Graphics g,int x,int y) {
            g.fillRect(x+ centreX,0,strokeWidth,fontheight);
	}
        /**
         * Fills the same rectangle as drawTopLeftStroke, the upper half of the left edge.
         */
        public static void drawTopLeftVertical(Graphics g,int x,int y) {
            g.fillRect(x,0,strokeWidth,fontheight/2);
	}
        public static void drawTopBar(Graphics g,int x,int y) {
            g.fillRect(x,0,fontwidth,strokeWidth);
	}
        /**
         * Left half bar whose lower edge is the middle row (rows 10 to 14 at the defaults), unlike
         * drawMiddleLeftShortBar, which centres on it.
         */
        public static void drawMiddleLeftHalfBar(Graphics g,int x,int y) {
            g.fillRect(x,fontheight/2-strokeWidth,fontwidth/2,strokeWidth);
	}
        public static void drawBottomLeftHalfBar(Graphics g,int x,int y) {
            g.fillRect(x,fontheight-strokeWidth,fontwidth/2,strokeWidth);
	}
        /**
         * Lower half of the right edge from the middle row down; with drawUpperRightBar it makes a
         * full right side.
         */
        public static void drawLowerRightBar(Graphics g,int x,int y) {
            g.fillRect(x+fontwidth-strokeWidth,fontheight/2,strokeWidth,fontheight/2);
	}
        public static void drawLowerLeftBar(Graphics g,int x,int y) {
            g.fillRect(x,fontheight/2,strokeWidth,fontheight/2);
	}
        public static void drawTopLeftStroke(Graphics g,int x,int y) {
            g.fillRect(x,0,strokeWidth,fontheight/2);
	}
        public static void drawTopLeftHalfBar(Graphics g,int x,int y) {
            g.fillRect(x, 0,fontwidth/2,strokeWidth);
	}
        public static void drawMiddleLeftShortBar(Graphics g,int x,int y) {
            g.fillRect(x, fontheight/2-strokeWidth/2,fontwidth/2,strokeWidth);
	}
        public static void drawUpperRightBar(Graphics g,int x,int y) {
            g.fillRect(x+fontwidth-strokeWidth,0,strokeWidth,fontheight/2);
	}
        /**
         * Right half of the centred middle bar, used as the inward spur of 'G'.
         */
        public static void drawMiddleRightHalfBar(Graphics g,int x,int y) {
            g.fillRect(x+fontwidth/2,fontheight/2-strokeWidth/2,fontwidth/2,strokeWidth);
	}
        public static void drawTopRightHalfBar(Graphics g,int x,int y) {
            g.fillRect(x+fontwidth/2, 0,fontwidth/2,strokeWidth);
	}
        /**
         * Lower half of a stem centred like drawCentreStem; 'Y' places it under its two slanted
         * arcs.
         */
        public static void drawLowerCentreBar(Graphics g,int x,int y) {
            g.fillRect(x+fontwidth/2-strokeWidth/2,fontheight/2,strokeWidth,fontheight/2);
	}
        /**
         * Upper ring in a fontwidth by 2*arcRadius box at the top of the cell, swept from 0 to PI
         * in the angle measure of TTrig.arctan.
         */
        public static void drawTopArc(Graphics g,int x,int y) {
            arc(g,x,0,fontwidth,2*arcRadius,0,PI);
	}
        /**
         * The same box moved down by middleSpan, so it ends exactly at fontheight (16 + 14 = 30),
         * swept from PI.
         */
        public static void drawBottomArc(Graphics g,int x,int y) {
            arc(g,x,middleSpan,fontwidth,2*arcRadius,PI,PI);
	}
        public static void drawRightUpperArc(Graphics g,int x,int y) {
            arc(g,x,0,fontwidth,2*arcRadius,3*PI/2,3*PI/2);
	}
        /**
         * Box starting strokeWidth above the end of the top ring's box (row 9 against 14 at the
         * defaults), so this curve of '2' overlaps the upper one.
         */
        public static void drawBowlArc(Graphics g,int x,int y) {
            arc(g,x,2*arcRadius-strokeWidth,fontwidth,2*arcRadius,PI/2,PI/2);
	}
        public static void drawTailArc(Graphics g,int x,int y) {
            // Taller box of fontheight+strokeWidth-2*arcRadius+1 rows (22 at the defaults, from
            // row 9), swept through 8*PI/5 from PI, giving the lower loop of '3'.
            arc(g,x,2*arcRadius-strokeWidth,fontwidth,fontheight+strokeWidth-2*arcRadius+1,PI,8*PI/5);
	}
        public static void drawHalfBowlArc(Graphics g,int x,int y) {
            // Ring fitted to the whole cell, so with a 15 by 30 box it is an ellipse twice as tall
            // as wide.
            arc(g,x,0,fontwidth,fontheight,PI/2,PI/2);
	}
         public static void drawMiddleArc(Graphics g,int x,int y) {
            // Box from just above the middle row to the bottom, starting at row 13 and 17 rows
            // tall at the defaults; '5', '6', 'B', 'G' and 'S' share it.
            arc(g,x,fontheight/2-strokeWidth/2,fontwidth,fontheight/2+strokeWidth/2,3*PI/2,PI);
	}

        /**
         * Box twice the cell height, shifted half a cell right; only its top half lies inside the
         * cell-high glyph image, forming the long stroke of '7'.
         */
        public static void drawCentreArc(Graphics g,int x,int y) {
            arc(g,x+fontwidth/2,0,fontwidth,2*fontheight,PI/2,PI/2);
	}
         /**
          * Full ring, swept through 2*PI, in the top 1+fontheight/2+strokeWidth/2 rows (18 at the
          * defaults). drawMiddleRoundArc stacks a second ring from row 13, so for '8' the two
          * overlap on rows 13 to 17.
          */
         public static void drawRoundArc(Graphics g, int x,int y) {
            arc(g,x,0,fontwidth,1+fontheight/2+strokeWidth/2,0,2*PI);
	}
          public static void drawMiddleRoundArc(Graphics g, int x,int y) {
            arc(g,x,fontheight/2-strokeWidth/2,fontwidth,1+fontheight/2+strokeWidth/2,0,2*PI);
	}

          public static void drawLowerArc(Graphics g,int x,int y) {
              arc(g,x,0,fontwidth,fontheight/2+strokeWidth/2,3*PI/2,PI);
	}
           public static void drawQuarterArc(Graphics g,int x,int y) {
              arc(g,x,0,fontwidth,fontheight/2,0,PI/2);
	}
                public static void drawLowerQuarterArc(Graphics g,int x,int y) {
                    arc(g,x,fontheight/2,fontwidth,fontheight/2,3*PI/2,PI/2);
	}
                 /**
                  * Box starts half a cell above the top, so only the lower half of a cell-sized
                  * ellipse falls inside the glyph image; the clipped curve serves as a diagonal in
                  * 'K', 'M', 'X', 'Y' and 'Z'.
                  */
                 public static void drawSlantArc(Graphics g,int x,int y) {
                     arc(g,x,-fontheight/2,fontwidth,fontheight,3*PI/2,PI/2);
	}

                  public static void drawSlantArcLower(Graphics g,int x,int y) {
                      arc(g,x,fontheight/2-strokeWidth/2,fontwidth,fontheight+strokeWidth,0,PI/2);
	}

                public static void drawSlantArcLeft(Graphics g,int x,int y) {
                    arc(g,x,-fontheight/2,fontwidth,fontheight,PI,PI/2);
	}
                public static void drawDiagonalArc(Graphics g,int x,int y) {
                    arc(g,x,fontheight/2-strokeWidth/2,fontwidth,fontheight+strokeWidth,PI/2,PI/2);
	}
                 public static void drawLowerHalfArc(Graphics g,int x,int y) {
                     arc(g,x,0,fontwidth,fontheight/2+strokeWidth/2,PI/2,PI);
	}
                  /**
                   * Box twice the cell height starting a full cell above the top, so only the
                   * lower half of the tall ring shows. drawVertexArcRight sweeps the neighbouring
                   * quadrant and is moved by fontwidth/2-2*strokeWidth, which is -3 at the
                   * defaults.
                   */
                  public static void drawVertexArc(Graphics g,int x,int y) {
                      arc(g,x,-fontheight,fontwidth,2*fontheight,PI,PI/2);
	}
                   public static void drawVertexArcRight(Graphics g,int x,int y) {
                       arc(g,x+fontwidth/2 -2*strokeWidth, -fontheight, fontwidth, 2*fontheight, 3*PI/2, PI/2);
	}

	/**
	 * Renders str scaled to a width by cheight area at (x, y), shading from fromcol to tocol and
	 * outlining in outLine. It overwrites the static metrics, so any helper called afterwards uses
	 * this call's sizes.
	 */
	public static void draw(Graphics g,String str,int x,int y,
                int width,int cheight,int fromcol,int tocol,int outLine) {

            // Integer division runs first, then two thirds of each character's share plus one:
            // width 120 for 5 characters gives 24, then 16, then 17 pixels. An empty str divides
            // by zero and throws ArithmeticException.
            double awidth = 2* (width/str.length()) / 3;
            awidth += 1;

            fontheight = cheight;
            fontwidth = (int) awidth;
            // The cap keeps a glyph no wider than it is tall when there are few characters.
            if(fontwidth > fontheight)
                fontwidth = fontheight;

            TFont.initialise();

               char ch;
            int ofx=0,ofy=0;
            // MIDP starts a mutable image as opaque white, which reads back as -1 below and marks
            // background.
            Image img = Image.createImage(width, cheight);
            Graphics gg = img.getGraphics();
            // Only the fact that this colour is not white matters, since every non-white pixel is
            // recoloured later.
            gg.setColor( 0xff0000);

            // Each character is drawn at the running pen offset ofx; a character without a case,
            // such as a space, draws nothing but still advances.
            for(int idx=0;idx< str.length();idx++){
                ch = str.charAt(idx);
                switch (ch){
                    case 'A': case 'a' : {
                        drawTopArc(gg,ofx,ofy);
                        drawLeftMidBar(gg,ofx,ofy);
                        drawRightMidBar(gg,ofx,ofy);
                        drawMiddleBar(gg,ofx,ofy);
                       drawLowerRightBar(gg,ofx,ofy);
                       drawLowerLeftBar(gg,ofx,ofy);
                        break;
                   }
                   case '1': case 'i': case 'I':{
                        drawCentreStem(gg, ofx, ofy);
                        // Pulling the pen back by strokeWidth narrows these one-stem characters:
                        // at the defaults they advance 17 - 5 = 12 pixels.
                        ofx -= strokeWidth;
                        break;
                   }
                   case 'H' : case 'h':  {
                       drawMiddleBar(gg,ofx,ofy);
                       drawLowerRightBar(gg,ofx,ofy);
                       drawTopLeftStroke(gg,ofx,ofy);
                       drawLowerLeftBar(gg,ofx,ofy);
                       drawUpperRightBar(gg,ofx,ofy);
                       break;
                   }
                  case '2' : {
                        drawBottomBar(gg,ofx,ofy);
                        drawRightUpperArc(gg,ofx,ofy);
                        drawBowlArc(gg,ofx,ofy);
                        drawLeftLowerSegment(gg,ofx,ofy);
                        drawBottomLeftStub(gg,ofx,ofy);
                        break;
                    }
                    case '3' : {
                        drawRightUpperArc(gg,ofx,ofy);
                        drawTailArc(gg,ofx,ofy);
                        break;
                    }
                    case '4' : {
                        drawCentreStemOffset(gg, ofx, ofy);
                        drawMiddleBar(gg,ofx,ofy);
                        drawHalfBowlArc(gg,ofx,ofy);
                        break;
                    }
                    case '5' : {
                        drawTopLeftVertical(gg,ofx,ofy);
                        drawTopBar(gg,ofx,ofy);
                        drawMiddleLeftHalfBar(gg,ofx,ofy);
                        drawBottomLeftHalfBar(gg,ofx,ofy);
                        drawMiddleArc(gg,ofx,ofy);
                        break;
                    }
                    case '6' : {
                        drawBottomArc(gg,ofx,ofy);
                        drawMiddleArc(gg,ofx,ofy);
                        drawMiddleLeftHalfBar(gg,ofx,ofy);
                        drawTopArc(gg,ofx,ofy);
                        drawLeftMidBar(gg,ofx,ofy);
                        break;
                    }
                    case '7' : {
                        drawTopBar(gg,ofx,ofy);
                        drawCentreArc(gg,ofx,ofy);
                        break;
                    }
                    case '8' : {
                        drawRoundArc(gg,ofx,ofy);
                        drawMiddleRoundArc(gg,ofx,ofy);
                        break;
                    }
                    case '9' : {
                        drawRoundArc(gg,ofx,ofy);
                        drawRightMidBar(gg,ofx,ofy);
                        drawLowerRightBar(gg,ofx,ofy);
                        break;
                    }
                    case 'O': case 'o': case '0' : {
                        drawRightMidBar(gg,ofx,ofy);
                        drawLeftMidBar(gg,ofx,ofy);
                        drawTopArc(gg,ofx,ofy);
                        drawBottomArc(gg,ofx,ofy);
                        break;
                   }
                    case 'B': case 'b':  {
                       drawLowerLeftBar(gg,ofx,ofy);
                       drawTopLeftStroke(gg,ofx,ofy);
                       drawTopLeftHalfBar(gg,ofx,ofy);
                       drawMiddleLeftShortBar(gg,ofx,ofy);
                       drawMiddleArc(gg,ofx,ofy);
                       drawLowerArc(gg,ofx,ofy);
                       drawBottomLeftHalfBar(gg,ofx,ofy);

                        break;
                   }
                   case 'C': case 'c' : {
                       drawTopArc(gg,ofx,ofy);
                       drawBottomArc(gg,ofx,ofy);
                       drawLeftMidBar(gg,ofx,ofy);
                        break;
                   }
                    case 'D': case 'd' : {
                       drawLowerLeftBar(gg,ofx,ofy);
                       drawTopLeftStroke(gg,ofx,ofy);
                       drawTopLeftHalfBar(gg,ofx,ofy);
                      drawBottomLeftHalfBar(gg,ofx,ofy);
                        drawQuarterArc(gg,ofx,ofy);
                        drawLowerQuarterArc(gg,ofx,ofy);
                        drawRightMidBar(gg,ofx,ofy);
                        break;
                   }
                   case 'E': case 'e' : {
                       drawMiddleLeftShortBar(gg,ofx,ofy);
                       drawTopBar(gg,ofx,ofy);
                       drawBottomBar(gg,ofx,ofy);
                       drawTopLeftStroke(gg,ofx,ofy);
                       drawLowerLeftBar(gg,ofx,ofy);

                        break;
                   }
                   case 'F': case 'f' : {
                        drawMiddleLeftShortBar(gg,ofx,ofy);
                        drawTopBar(gg,ofx,ofy);
                        drawTopLeftStroke(gg,ofx,ofy);
                        drawLowerLeftBar(gg,ofx,ofy);
                        break;
                   }
                   case 'G': case 'g' : {
                        drawTopArc(gg,ofx,ofy);
                        drawMiddleArc(gg,ofx,ofy);
                       drawBottomArc(gg,ofx,ofy);
                       drawLeftMidBar(gg,ofx,ofy);
                       drawMiddleRightHalfBar(gg,ofx,ofy);

                        break;
                   }
                   case 'J': case 'j':  {
                       drawUpperRightBar(gg,ofx,ofy);
                       drawRightMidBar(gg,ofx,ofy);
                       drawBottomArc(gg,ofx,ofy);
                        break;
                   }
                   case 'K': case 'k' : {
                       drawLowerLeftBar(gg,ofx,ofy);

                       drawTopLeftStroke(gg,ofx,ofy);
                       drawMiddleLeftShortBar(gg,ofx,ofy);
                      drawSlantArc(gg,ofx,ofy);
                       drawSlantArcLower(gg,ofx,ofy);
                       break;
                   }
                   case 'L': case 'l' : {
                       drawBottomBar(gg,ofx,ofy);
                       drawTopLeftStroke(gg,ofx,ofy);
                       drawLowerLeftBar(gg,ofx,ofy);
                        break;
                   }
                    case 'M': case 'm' : {
                       drawUpperRightBar(gg,ofx,ofy);
                        drawLowerRightBar(gg,ofx,ofy);
                        drawTopLeftStroke(gg,ofx,ofy);
                        drawLowerLeftBar(gg,ofx,ofy);
                        drawSlantArc(gg,ofx,ofy);
                        drawSlantArcLeft(gg,ofx,ofy);
                        break;
                   }
                    case 'N': case 'n' : {
                       drawUpperRightBar(gg,ofx,ofy);
                        drawLowerRightBar(gg,ofx,ofy);
                        drawTopLeftStroke(gg,ofx,ofy);
                        drawLowerLeftBar(gg,ofx,ofy);
                        drawSlantArcLower(gg,ofx,ofy);
                        drawSlantArcLeft(gg,ofx,ofy);
                        break;
                   }
                    case 'P': case 'p' : {
                       drawTopLeftStroke(gg,ofx,ofy);
                        drawLowerLeftBar(gg,ofx,ofy);
                        drawMiddleLeftShortBar(gg,ofx,ofy);
                        drawTopLeftHalfBar(gg,ofx,ofy);
                        drawLowerArc(gg,ofx,ofy);
                        break;
                   }
                    case 'Q': case 'q' : {
                       drawLeftMidBar(gg,ofx,ofy);
                        drawRightMidBar(gg,ofx,ofy);
                        drawTopArc(gg,ofx,ofy);
                        drawBottomArc(gg,ofx,ofy);
                        drawLowerRightBar(gg,ofx,ofy);
                        break;
                   }
                      case 'R': case 'r' : {
                       drawTopLeftStroke(gg,ofx,ofy);
                        drawLowerLeftBar(gg,ofx,ofy);
                        drawMiddleLeftShortBar(gg,ofx,ofy);
                        drawTopLeftHalfBar(gg,ofx,ofy);
                        drawLowerArc(gg,ofx,ofy);
                        drawSlantArcLower(gg,ofx,ofy);

                        break;
                   }
                      case 'S': case 's' : {
                        drawMiddleArc(gg,ofx,ofy);
                        drawTopArc(gg,ofx,ofy);
                        drawBottomArc(gg,ofx,ofy);
                        drawLowerHalfArc(gg,ofx,ofy);
                        break;
                   }
                      case 'T': case 't' : {
                       drawCentreStem(gg, ofx, ofy);
                       drawTopBar(gg,ofx,ofy);
                        break;
                   }
                      case 'U': case 'u' : {
                       drawTopLeftStroke(gg,ofx,ofy);
                        drawUpperRightBar(gg,ofx,ofy);
                        drawLeftMidBar(gg,ofx,ofy);
                        drawRightMidBar(gg,ofx,ofy);
                        drawBottomArc(gg,ofx,ofy);

                        break;
                   }
                      case 'V': case 'v' : {
                        drawVertexArc(gg,ofx,ofy);
                        drawVertexArcRight(gg,ofx,ofy);
                        break;
                   }
                    case 'W': case 'w' : {
                       drawTopLeftStroke(gg,ofx,ofy);
                       drawLowerLeftBar(gg,ofx,ofy);
                        drawLowerRightBar(gg,ofx,ofy);
                        drawUpperRightBar(gg,ofx,ofy);
                       drawDiagonalArc(gg,ofx,ofy);
                        drawSlantArcLower(gg,ofx,ofy);
                        break;
                   }
                     case 'X': case 'x' : {
                        drawDiagonalArc(gg,ofx,ofy);
                        drawSlantArcLower(gg,ofx,ofy);
                        drawSlantArc(gg,ofx,ofy);
                        drawSlantArcLeft(gg,ofx,ofy);
                        break;
                   }
                     case 'Y': case 'y' : {
                       drawSlantArc(gg,ofx,ofy);
                       drawSlantArcLeft(gg,ofx,ofy);
                       drawLowerCentreBar(gg,ofx,ofy);
                        break;
                   }
                     case 'Z': case 'z' : {
                        drawTopBar(gg,ofx,ofy);
                       drawBottomBar(gg,ofx,ofy);
                       drawSlantArc(gg,ofx,ofy);
                       drawDiagonalArc(gg,ofx,ofy);
                       break;
                   }
                }
                // Advance by the cell width plus half a stroke of spacing, 15 + 2 = 17 at the
                // defaults; after the loop ofx holds the run width used for centring.
                ofx+=fontwidth+strokeWidth/2;
                ofy=0;
            }
            int pelIdx,imgheight,imgwidth;
            imgwidth=img.getWidth();
            imgheight=img.getHeight();

            int[] imData = new int[imgwidth*imgheight];
            img.getRGB(imData, 0, imgwidth, 0, 0, imgwidth, imgheight);

            int c;
            double dist;
            // maxdist is the image diagonal; the gradient is spread over half of it.
            double maxdist= TTrig.distance(imgwidth,imgheight);
            // h walks columns and w walks rows, both backwards from the bottom-right corner. The
            // outline relies on this order: the pixel two steps right and down is already
            // processed, so background there reads 0 and glyph pixels already hold their gradient
            // colour, and the outline only lands on background. In forward order that pixel would
            // still be -1 and would be cleared later.
            for(int h=imgwidth-1;h>=0;h--)
                for(int w=imgheight-1;w>=0;w--){
                pelIdx = h+ w * imgwidth ;
                c=imData[pelIdx];

                // Untouched white background becomes fully transparent.
                if(c == -1){
                    imData[pelIdx] = 0;
                }else {
                    // The shade depends on distance from (ofx/2, imgheight/2), the horizontal
                    // centre of the run at mid height, so colour changes outward from there.
                    dist = TTrig.distance(h-ofx/2, w-imgheight/2);//angled distance
                    imData[pelIdx] = 0xff000000 | TItemDisplay.transCol(fromcol, tocol, dist, 0, maxdist/2);

                    //use the pixel two steps right and down for the outline
                    if(h+2 + (w+2)*imgwidth < imgwidth*imgheight &&
                            imData[h+2 + (w+2)*imgwidth] == 0){
                        // The result is a copy of the glyph shape offset two pixels right and
                        // down, like a drop shadow.
                        imData[h+2 + (w+2)*imgwidth] = 0xff000000 | outLine;
                    }
                }
            }

            img = Image.createRGBImage(imData, imgwidth, imgheight, true);

                // Shifting by width/2-ofx/2 centres the run: width 120 and a 95-pixel run put it
                // at x+13.
                g.drawImage(img, x+width/2 -ofx/2, y, 0);
            
        }
}

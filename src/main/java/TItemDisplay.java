/*
 * Builds small sprite images (shaded spheres, orbs, stars, spinners, arrows, bars, wall and
 * pattern tiles) pixel by pixel, keeps each one the first time it is made, and draws it centred on
 * a point shifted by the TDivot.gx and TDivot.gy offset. Most draw methods look an image up by up
 * to five int keys with getImage, make it on a miss and store it with addImage, so later calls
 * reuse it. The keyed store is two parallel structures, slotKeys rows and imageList entries, tied
 * together by slotCount. paint and drawSpinner use per-index Vectors instead. Every draw method
 * calls Initialise first if it has not run.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TItemDisplay {


    public static Vector planetCache; //indexed by size
    public static Vector shieldCache; //indexed by size
    public static Vector flareCache; //indexed by size
    public static Vector spinnerCache; //indexed by type
    public static Vector markerCache;
    /**
     * Holds the keyed images in the order they were added; element i belongs to row i of slotKeys,
     * so both grow only together in addImage.
     */
    public static Vector imageList;
    /**
     * One row of five keys per stored image; only rows below slotCount are searched or meaningful.
     */
    public static int[][] slotKeys;
    /**
     * Set by Initialise and checked at the top of every draw method, so the caches are built on
     * first use rather than up front.
     */
    public static boolean initialised;
    /**
     * Caps both the number of keyed images and the length of each per-index cache Vector, so sizes
     * or types passed to paint and drawSpinner must be below it.
     */
    public static int maxSlots = 300;
    public static int keyCount = 5;
    /**
     * Count of rows used in slotKeys, equal to the size of imageList; the next image goes into row
     * slotCount.
     */
    public static int slotCount = 0;
    /**
     * Shadow colour used by createShadow, makeWall and paintBlackHole; it is also part of their
     * cache keys, so changing it makes new entries instead of reusing old ones.
     */
    public static int shadowcol = 0x80ff00;

    /**
     * Resets every cache; calling it again after drawing throws away all stored images and starts
     * slotCount over at zero.
     */
    public static void Initialise() {
        initialised = true;
        planetCache = new Vector();
        shieldCache = new Vector();
        flareCache = new Vector();
        spinnerCache = new Vector();
        markerCache = new Vector();
        imageList = new Vector();
        slotKeys = new int[maxSlots][keyCount];
        slotCount = 0;
        for (int i = 0; i < maxSlots; i++) {
            for (int j = 0; j < keyCount; j++) {
                slotKeys[i][j] = 0;
            }
        }
        //imageList is a vector of Image

        for (int i = 0; i < maxSlots; i++) {
            // Pads each per-index cache with maxSlots nulls, so elementAt(size) and
            // setElementAt(icon, size) work for any index from 0 to 299 and a null marks an image
            // not yet made.
            planetCache.addElement(null);
            shieldCache.addElement(null);
            flareCache.addElement(null);
            spinnerCache.addElement(null);
            markerCache.addElement(null);
        }
    }

    //stores an image in the cache under a key of five ints
    public static void addImage(Image im, int key1, int key2, int key3, int key4, int key5) {
        // A key already present keeps its first image; the new one is dropped and nothing is
        // changed. Initialise must have run, since slotKeys is only allocated there.
        if (findSlot(key1, key2, key3, key4, key5) >= 0) {
            System.out.println("IMAGE INDEX ERROR:" + key1 + " " + key2 + " " + key3 + " " + key4 + " " + key5);
            return;
        }
        // Once every row of slotKeys is used, nothing more can be written: the image is drawn but
        // not kept.
        if (slotCount >= maxSlots) {
            System.out.println("Out of image space: " + key1 + " " + key2 + " " + key3 + " " + key4 + " " + key5);
            return;
        }
        // The row and the imageList element are written before slotCount is raised, keeping row i
        // and element i paired.
        slotKeys[slotCount][0] = key1;
        slotKeys[slotCount][1] = key2;
        slotKeys[slotCount][2] = key3;
        slotKeys[slotCount][3] = key4;
        slotKeys[slotCount][4] = key5;
        imageList.addElement(im);
        slotCount++;
    }

    /**
     * The shorter overloads fill unused key positions with -1. So addImage(im, 5, 20) and
     * addImage(im, 5, 20, -1) store under the same key and the second is refused as a duplicate.
     */
    public static void addImage(Image im, int key1, int key2, int key3, int key4) {
        addImage(im, key1, key2, key3, key4, -1);
    }

    public static void addImage(Image im, int key1, int key2, int key3) {
        addImage(im, key1, key2, key3, -1, -1);
    }

    public static void addImage(Image im, int key1, int key2) {
        addImage(im, key1, key2, -1, -1, -1);
    }

    /**
     * Returns null when no row matches, which callers take as the signal to build the image and
     * add it.
     */
    public static Image getImage(int key1, int key2, int key3, int key4, int key5) {
        int slot;
        if ((slot = findSlot(key1, key2, key3, key4, key5)) < 0) {
            return null;
        }
        return (Image) imageList.elementAt(slot);
    }

    public static Image getImage(int key1, int key2, int key3, int key4) {
        return getImage(key1, key2, key3, key4, -1);
    }

    public static Image getImage(int key1, int key2, int key3) {
        return getImage(key1, key2, key3, -1, -1);
    }

    public static Image getImage(int key1, int key2) {
        return getImage(key1, key2, -1, -1, -1);
    }

    /**
     * Linear search over the used rows comparing all five keys; returns the first matching row
     * index or -1. With 300 rows this is at most 300 comparisons per lookup.
     */
    public static int findSlot(int key1, int key2, int key3, int key4, int key5) {
        for (int i = 0; i < slotCount; i++) {
            if (key1 == slotKeys[i][0] &&
                    key2 == slotKeys[i][1] &&
                    key3 == slotKeys[i][2] && key4 == slotKeys[i][3] && key5 == slotKeys[i][4]) {
                return i;
            }

        }
        return -1;
    }


    /**
     * Shades a filled circle of diameter size. d is the distance from the centre and d2 the
     * distance from a light point on the diagonal, at 2/3 of mid, or at 3/2 of mid when shift is
     * set. The colour runs from col1 at the light point to shiftSize at distance range. Pixels are
     * written at x * size + y, so x picks the row; both the centre and the light point lie on the
     * diagonal, so swapping the axes gives the same picture.
     */
    public static Image makeSphere(int size, int col1, int shiftSize, boolean shift, boolean outline, boolean highlight) {
        Image icon = null;
        try {
            // The mutable image only supplies a size-by-size buffer; every pixel is overwritten in
            // the loop below.
            Image icon1 = Image.createImage(size, size);

            int[] rgb = new int[size * size];
            icon1.getRGB(rgb, 0, size, 0, 0, size, size);
            int mid = size / 2;
            // range is 1.7 times the radius, so the far edge of the circle from the light point
            // stays short of the shiftSize colour. Example: size 20, mid 10, range 17, d2 8.5
            // gives col1 and shiftSize mixed half and half.
            double range = mid * 1.7;
            double dmax = mid * mid;
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    double d, d2;
                    d = TTrig.distance(x - mid, y - mid);
                    if (shift == true) {
                        d2 = TTrig.distance(x - mid * 3 / 2, y - mid * 3 / 2);
                    } else {
                        d2 = TTrig.distance(x - mid * 2 / 3, y - mid * 2 / 3);
                    }

                    // Inside three quarters of the radius, d2 is pushed to range, so c2 becomes
                    // the shiftSize colour there.
                    if (highlight == true && (d + 1) < (1 + 0.75 * mid)) {
                        d2 = range;
                    }
                    int c2 = transCol(col1, shiftSize, d2, 0, range);
                    // Pixels on or past the radius get alpha 0 and so are transparent, since the
                    // image is made with alpha processing on.
                    if (d >= mid) {
                        rgb[x * size + y] = 0xffffff;
                    } else if (d >= mid - 1 && outline == true) {
                        rgb[x * size + y] = 0xff000000;
                    } else if (highlight == true) {


                        // Fades from black at the centre to c2 at the edge, using squared distance
                        // against dmax = mid * mid. Example: mid 10, d 5 gives 25/100, so a
                        // quarter of the way from black to c2.
                        rgb[x * size + y] = 0xff000000 | transCol(0x000000, c2, d * d, 0, dmax);

                    } else {


                        rgb[x * size + y] = 0xff000000 | c2;
                    }
                }
            }

            icon = Image.createRGBImage(rgb, size, size, true);
        } catch (Exception e) {
            System.out.println("ARRAGH1" + e.getMessage() + " " + size + " " + col1 + " " + shiftSize + " " + shift);
        }
        return icon;
    }

    /**
     * Like makeSphere but always outlined and with the light point fixed at 2/3 of mid. When
     * shiftSize and col2 differ, the centre is also tinted toward col2.
     */
    public static Image makeGlowSphere(int size, int col1, int shiftSize, int col2) {
        Image icon = null;
        try {
            Image icon1 = Image.createImage(size, size);
            int[] rgb = new int[size * size];
            icon1.getRGB(rgb, 0, size, 0, 0, size, size);
            int mid = size / 2;
            double range = mid * 1.7;
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    double d, d2;
                    d = TTrig.distance(x - mid, y - mid);
                    d2 = TTrig.distance(x - mid * 2 / 3, y - mid * 2 / 3);
                    int c2 = transCol(col1, shiftSize, d2, 0, range);
                    // Repeating the same blend moves the colour further toward shiftSize. After
                    // four passes the weight of col1 is ((range - d2) / range) to the fourth
                    // power, so with weight 0.5 only about a sixteenth of col1 is left.
                    c2 = transCol(c2, shiftSize, d2, 0, range);
                    c2 = transCol(c2, shiftSize, d2, 0, range);
                    c2 = transCol(c2, shiftSize, d2, 0, range);

                    if (d >= mid) {
                        rgb[x * size + y] = 0xffffff;
                    } else if (d >= mid - 1) {
                        rgb[x * size + y] = 0xff000000;
                    } else {

                        // Blends col2 at the centre into c2 by plain distance d over range; since
                        // d stays below mid, which is less than range, c2 is never reached fully.
                        if (shiftSize != col2) {
                            rgb[x * size + y] = 0xff000000 | transCol(col2, c2, d, 0, range);
                        } else {
                            rgb[x * size + y] = 0xff000000 | c2;
                        }
                    }
                }
            }

            icon = Image.createRGBImage(rgb, size, size, true);
        } catch (Exception e) {
            System.out.println("ARRAGH2" + e.getMessage());
        }
        return icon;
    }

    /**
     * Opaque white pixels become fully transparent and every other pixel is forced opaque, so
     * partly transparent input loses its alpha. Since a new mutable image starts white, areas
     * never drawn on vanish; drawn pure white vanishes as well.
     */
    public static Image makeTransparent(Image imOut) {
        int w = imOut.getWidth();
        int h = imOut.getHeight();
        int[] rgb = new int[w * h];
        imOut.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < w * h; i++) {
            if (rgb[i] == 0xffffffff) {
                rgb[i] = 0xffffff;
            } else {
                rgb[i] = rgb[i] | 0xff000000;
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    /**
     * Scales each channel by (max - pos) / (max - min) in integer maths: pos = min keeps the
     * colour, pos = max gives black. Example: 0x8f with pos 3, min 0, max 6 gives 143 * 3 / 6 =
     * 71, so 0x474747 for a grey input. max equal to min divides by zero.
     */
    public static int fadeColor(int color, int pos, int min, int max) {
        int r = color & 0xff;
        int g = (color & 0xff00) >> 8;
        int b = (color & 0xff0000) >> 16;
        r = r * (max - pos) / (max - min);
        g = g * (max - pos) / (max - min);
        b = b * (max - pos) / (max - min);
        return (b << 16) + (g << 8) + r;
    }

    /**
     * Scratch fields written by transCol; each call overwrites them, so they only hold the
     * channels of the most recent blend.
     */
    public static int colorR1, colorG1, colorB1;
    public static int colorR2, colorG2, colorB2;
    public static int blendR, blendG, blendB;

    /**
     * Linear blend per channel: pos = min returns col1, pos = max returns col2, values between mix
     * them. Positions outside the range extrapolate, and a channel pushed below 0 or above 255
     * spills into its neighbour when shifted back. The top byte of both inputs is dropped, so the
     * result has alpha 0.
     */
    public static final int transCol(int col1, int col2, double pos, double min, double max) {
        colorR1 = col1 & 0xff;
        colorG1 = (col1 & 0xff00) >> 8;
        colorB1 = (col1 & 0xff0000) >> 16;
        colorR2 = col2 & 0xff;
        colorG2 = (col2 & 0xff00) >> 8;
        colorB2 = (col2 & 0xff0000) >> 16;
        // Example: col1 0xff, col2 0, pos 8.5, min 0, max 17 gives 0 + (255 * 8.5 / 17) = 127 in
        // the low channel.
        blendR = colorR2 + (int) ((colorR1 - colorR2) * (max - pos) / (max - min));
        blendG = colorG2 + (int) ((colorG1 - colorG2) * (max - pos) / (max - min));
        blendB = colorB2 + (int) ((colorB1 - colorB2) * (max - pos) / (max - min));

        return (blendB << 16) + (blendG << 8) + blendR;
    }


    /**
     * Draws a glow sphere with a short grey cap above it. Example for size 20: lineLength 2,
     * lineWidth 6, highlightMinus 2, circSize 17, so a 16-pixel sphere sits at (2, 4) and the cap
     * spans x 7 to 13.
     */
    public static Image makeBarIcon(int size, int col1) {
        int lineLength = (int) (size * 0.1);
        int lineWidth = (int) (size * 0.3);
        int highlightMinus = (int) (size * 0.1);

        int l = size / 2;
        int circSize = (size - lineLength - highlightMinus + 1);
        Image icon = Image.createImage(size, size);
        // With col1 black the glow sphere is shaded from 0xeeeeee toward black, with no extra
        // centre tint as long as col1 equals the shiftSize of 0x000000.
        Image im1 = TItemDisplay.makeGlowSphere(circSize - 1, 0xeeeeee, 0x000000, col1);
        Graphics g = icon.getGraphics();
        g.setColor(col1);
        g.drawImage(im1, l - circSize / 2, lineLength + highlightMinus, Graphics.TOP | Graphics.LEFT);
        int highColor = 0x8f8f8f;
        // Each vertical line of the cap is a little darker from left to right via fadeColor; for
        // size below 4, lineWidth is 0 and the loop does not run.
        for (int x1 = 0; x1 < lineWidth; x1++) {
            g.setColor(fadeColor(highColor, x1, 0, lineWidth));
            g.drawLine(l - lineWidth / 2 + x1, highlightMinus, l - lineWidth / 2 + x1, highlightMinus + lineLength + 1);
        }
        g.setColor(0, 0, 0);
        g.drawRect(l - lineWidth / 2, highlightMinus, lineWidth, lineLength + 1);
        g.setColor(0xffff00);
        // A yellow quarter arc, from 90 to 180 degrees, above the cap.
        g.drawArc(l, 0, lineWidth / 2, highlightMinus, 90, 90);

        icon = makeTransparent(icon);
        return icon;
    }


    /**
     * Draws eleven triangles of the same shape, each turned further by 0.7 and shaded from red
     * toward yellow. The start angle depends on type + size, so different types come out rotated
     * differently.
     */
    public static Image makeSpinner(int type, int size) {
        int d = size / 2;

        Image icon = Image.createImage(size, size);
        Graphics g = icon.getGraphics();

        int col1 = 0xffff00;
        int col2 = 0xff0000;

        TPoint p1 = new TPoint(0, -d);
        TPoint p2 = new TPoint(d / 2, d / 2);
        TPoint p3 = new TPoint(-d / 3, 0);

        // TPoint.rotate turns each corner about the origin; the d offset added when drawing moves
        // that origin to the image centre.
        p1.rotate(type + size);
        p2.rotate(type + size);
        p3.rotate(type + size);
        for (int i = 0; i < 11; i++) {
            // i runs 0 to 10 over a range of 11, so the first triangle is pure red and the last
            // stops just short of yellow.
            g.setColor(transCol(col2, col1, i, 0, 11));
            g.fillTriangle((int) p1.x + d, (int) p1.y + d, (int) p2.x + d, (int) p2.y + d, (int) p3.x + d, (int) p3.y + d);
            // Each corner is turned into a TVector so its angle can be advanced and then turned
            // back into a TPoint.
            TVector v1 = new TVector(p1);
            v1.ang += 0.7;
            TVector v2 = new TVector(p2);
            v2.ang += 0.7;
            TVector v3 = new TVector(p3);
            v3.ang += 0.7;
            // Only the first corner's angle is tested; when it passes a full turn, all three
            // magnitudes shrink by 0.7 together so the triangle keeps its shape while spiralling
            // inward.
            if (v1.ang > Math.PI * 2) {
                v1.ang -= Math.PI * 2;
                v1.mag *= 0.7;
                v2.mag *= 0.7;
                v3.mag *= 0.7;
            }

            p1 = new TPoint(v1);
            p2 = new TPoint(v2);
            p3 = new TPoint(v3);
        }
        icon = makeTransparent(icon);
        return icon;
    }

    /**
     * Negative types are mirrored to positive so they share the cache index; the type must then be
     * below maxSlots.
     */
    public static void drawSpinner(Graphics g, TPoint p, int size, int type) {
        if (!initialised) {
            Initialise();
        }
        if (type < 0) {
            type = -type;
        }
        // The cache is indexed by type only, so the first size drawn for a type is kept and later
        // calls with another size reuse that image.
        Image icon = (Image) spinnerCache.elementAt(type);
        if (icon == null) {
            icon = TItemDisplay.makeSpinner(type, size);
            spinnerCache.setElementAt(icon, type);
        }

        // p plus the TDivot offset is the sprite centre. All draw methods here place sprites this
        // way.
        g.drawImage(icon, TDivot.gx + (int) p.x, TDivot.gy + (int) p.y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Puts a five-point star of col2 on an outlined col1 sphere, then reshades only the pixels
     * whose colour equals col2, from col2 at the light point toward black at range.
     */
    public static Image makeStarIcon(int size, int col1, int col2) {
        int l = size / 2;
        Image icon = Image.createImage(size, size);
        Image in1 = TItemDisplay.makeSphere(size, col1, 0, false, true, false);
        Graphics g = icon.getGraphics();
        g.drawImage(in1, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(col2);
        int n = 5;
        TPoint p1 = new TPoint(0, -l + 1.5);
        TPoint p2 = new TPoint(l / 3, 0);
        TPoint p3 = new TPoint(-l / 3, 0);

        double angle = Math.PI * 2 / n;
        // Each pass rotates the three corners by a fifth of a full turn, so five passes complete
        // the star.
        for (int i = 0; i < n; i++) {
            g.fillTriangle((int) p1.x + l, (int) p1.y + l, (int) p2.x + l, (int) p2.y + l, (int) p3.x + l, (int) p3.y + l);

            p1.rotate(angle);
            p2.rotate(angle);
            p3.rotate(angle);
        }
        int[] rgb = new int[size * size];
        icon.getRGB(rgb, 0, size, 0, 0, size, size);
        int mid = size / 2;
        double range = mid * 1.7;

        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                double d, d2;
                d = TTrig.distance(x - mid, y - mid);
                d2 = TTrig.distance(x - mid * 2 / 3, y - mid * 2 / 3);
                int c2 = transCol(col2, 0, d2, 0, range);
                // Any sphere pixel that happens to equal col2 exactly is reshaded too. The
                // gradient is symmetric about the diagonal, so reading at x * size + y matches the
                // usual layout here.
                if ((rgb[x * size + y] & 0xffffff) == col2) {
                    rgb[x * size + y] = 0xff000000 | c2;
                }
            }
        }
        icon = Image.createRGBImage(rgb, size, size, true);
        icon = makeTransparent(icon);
        return icon;
    }

    public static void drawEclipsed(Graphics g, TPoint p, int size) {


        if (!initialised) {
            Initialise();
        }
        // Cached under (5, size); the thickness and colours are fixed below, so size alone tells
        // the images apart.
        Image icon = getImage(5, size);

        if (icon == null) {
            icon = TItemDisplay.makeEclipsedSphere(size, 0.5, 0xf0f0f0, 0xff0080);
            addImage(icon, 5, size);
        }

        g.drawImage(icon, TDivot.gx + (int) p.x, TDivot.gy + (int) p.y, Graphics.HCENTER | Graphics.VCENTER);

    }

    public static void paintArrow(Graphics g, TPoint p, int type, int w, int h, double power) {


        if (!initialised) {
            Initialise();
        }
        // power is cut to tenths by (int) (power * 10), so 0.31 and 0.37 both give key 3 and share
        // the image made first.
        Image icon = getImage(7, w, h, type, (int) (power * 10));

        if (icon == null) {
            icon = makeArrow(w, h, type, power);
            addImage(icon, 7, w, h, type, (int) (power * 10));
        }

        g.drawImage(icon, TDivot.gx + (int) p.x, TDivot.gy + (int) p.y, Graphics.HCENTER | Graphics.VCENTER);

    }

    /**
     * Draws a smaller shifted sphere of col2 centred over a larger sphere of col1. Example: size
     * 20 and thickness 0.5 give d = 11, so a 9-pixel inner sphere is drawn at offset 5.
     */
    public static Image makeEclipsedSphere(int size, double thickness, int col1, int col2) {
        int d = 1 + (int) (size * thickness);
        Image icon = Image.createImage(size, size);
        Image circ = TItemDisplay.makeSphere(size, col1, 0, false, true, false);
        Image circ2 = TItemDisplay.makeSphere(size - d, col2, 0, true, true, false);

        Graphics g = icon.getGraphics();
        g.drawImage(circ, 0, 0, Graphics.TOP | Graphics.LEFT);
        // makeSphere returns null when it caught an exception, such as for a size that is not
        // positive, and that case is skipped here.
        if (circ2 != null) {
            g.drawImage(circ2, d / 2, d / 2, Graphics.TOP | Graphics.LEFT);
        }

        int[] rgb = new int[size * size];
        icon.getRGB(rgb, 0, size, 0, 0, size, size);
        // Reading the pixels out and building an RGB image from them gives makeTransparent a copy
        // to work from.
        icon = Image.createRGBImage(rgb, size, size, true);
        icon = makeTransparent(icon);
        return icon;
    }


    /**
     * Negative angles count as 0. The drawn size shrinks with angle: size 40 with angle 3 gives 40
     * / 4 = 10 pixels.
     */
    public static void drawDiscImage(Graphics g, TPoint p, int size, int col1, int col2, int angle) {

        if (!initialised) {
            Initialise();
        }
        if (angle < 0) {
            angle = 0;
        }
        int drawSize = size / (1 + angle);

        // Keyed by the reduced size and both colours, so each distinct combination takes its own
        // slot.
        Image icon = getImage(0, drawSize, col1, col2);

        if (icon == null) {
            icon = TItemDisplay.makeAngularShade(drawSize, col1, col2);
            addImage(icon, 0, drawSize, col1, col2);
        }

        g.drawImage(icon, TDivot.gx + (int) p.x, TDivot.gy + (int) p.y, Graphics.HCENTER | Graphics.VCENTER);

    }

    /**
     * The shift argument goes straight in as the angle of drawDiscImage.
     */
    public static void drawDisc(Graphics g, TPoint p, int size, int col1, int col2, int shift) {
        drawDiscImage(g, p, size, col1, col2, shift);
    }


    public static void drawOrb(Graphics g, TPoint p, int size, int col1) {

        if (!initialised) {
            Initialise();
        }
        // drawOrb and getOrb build and look up under the same key 4, so they share each image.
        Image icon = getImage(4, size, col1);

        if (icon == null) {
            icon = makeGlowSphere(size, 0xeeeeee, 0x000000, col1);
            addImage(icon, 4, size, col1);
        }

        g.drawImage(icon, TDivot.gx + (int) p.x, TDivot.gy + (int) p.y, Graphics.HCENTER | Graphics.VCENTER);

    }

    /**
     * Same lookup and build as drawOrb, but returns the image instead of drawing it.
     */
    public static Image getOrb(int size, int col1) {

        if (!initialised) {
            Initialise();
        }
        Image icon = getImage(4, size, col1);

        if (icon == null) {
            icon = makeGlowSphere(size, 0xeeeeee, 0x000000, col1);
            addImage(icon, 4, size, col1);
        }

        return icon;

    }

    public static void drawMarkedOrb(Graphics g, TPoint p, int size, int col1) {

        if (!initialised) {
            Initialise();
        }
        // Key 10 keeps marked orbs apart from the plain orbs under key 4.
        Image icon = getImage(10, size, col1);

        if (icon == null) {
            icon = makeMarkedOrb(size, col1);
            addImage(icon, 10, size, col1);
        }

        g.drawImage(icon, TDivot.gx + (int) p.x, TDivot.gy + (int) p.y, Graphics.HCENTER | Graphics.VCENTER);

    }

    public static void drawGlowOrb(Graphics g, TPoint p, int size, int col1) {

        if (!initialised) {
            Initialise();
        }
        // Key 9; the sphere is lit from the shifted light point and shaded toward black.
        Image icon = getImage(9, size, col1);

        if (icon == null) {
            icon = makeSphere(size, col1, 0x000000, true, true, false);
            addImage(icon, 9, size, col1);
        }

        g.drawImage(icon, TDivot.gx + (int) p.x, TDivot.gy + (int) p.y, Graphics.HCENTER | Graphics.VCENTER);

    }


    /**
     * Darkens pixels of a row-major buffer near the line through the two points. The scan box is
     * the rectangle between them with its right and bottom edges left out. Pixels closer than
     * width * force to the line blend from color1 on the line to the existing pixel at that
     * distance.
     */
    public static void drawSoftLine(int[] rgb1, int width, int x1, int y1, int x2, int y2, int color1, double force) {
        TPoint p1 = new TPoint(x1, y1);
        TPoint p2 = new TPoint(x2, y2);
        TPoint pix = new TPoint(0, 0);
        double maxDistance = width * force;
        // The points were made before the corners are sorted, so the line keeps its own direction
        // while only the scan box is normalised; this lets the (lo, hi) to (hi, lo) diagonal in
        // makeMarkedOrb work.
        if (y2 < y1) {
            int n = y1;
            y1 = y2;
            y2 = n;
        }
        if (x2 < x1) {
            int n = x1;
            x1 = x2;
            x2 = n;
        }

        for (int x = x1; x < x2; x++) {
            for (int y = y1; y < y2; y++) {

                int i = x + y * width;
                pix.x = x;
                pix.y = y;
                double dist;
                if ((dist = TTrig.distanceToLine(p1, p2, pix)) < maxDistance) {
                    // transCol drops the alpha byte, so blended pixels come out with alpha 0;
                    // makeMarkedOrb's final makeTransparent makes them opaque again.
                    rgb1[i] = transCol(color1, rgb1[i], dist, 0, maxDistance);
                }
            }
        }

    }


    /**
     * Shades a square in four sectors around its centre, chosen by the angle from Float11.atan2
     * with borders at plus and minus a quarter and three quarters of pi. Each sector blends along
     * x or y across half the tile, and a one-pixel black frame surrounds it.
     */
    public static Image makeAngularShade(int size, int color1, int color2) {
        Image icon;
        icon = Image.createImage(size, size);

        int[] rgb = new int[size * size];
        icon.getRGB(rgb, 0, size, 0, 0, size, size);
        int mid = size / 2;
        double angle = 0;
        double quarter = Math.PI / 4;
        double threequarters = 3 * quarter;
        for (int xp = 0; xp < size; xp++) {
            for (int yp = 0; yp < size; yp++) {
                int i = xp + yp * size;

                angle = Float11.atan2(mid - xp, mid - yp);
                // The frame test comes first, so edge pixels are black whatever their sector.
                if (xp == 0 || yp == 0 || xp == size - 1 || yp == size - 1) {
                    rgb[i] = 0xff000000;
                } else if (angle < quarter && angle > -quarter) {
                    // The comparisons are strict, so a pixel exactly on a sector border falls
                    // through to the last branch.
                    rgb[i] = 0xff000000 | transCol(color1, color2, yp, 0, mid);
                } else if (angle > quarter && angle < threequarters) {
                    rgb[i] = 0xff000000 | transCol(color1, color2, xp, 0, mid);
                } else if (angle < -quarter && angle > -threequarters) {
                    rgb[i] = 0xff000000 | transCol(color2, color1, xp - mid, 0, mid);
                } else {
                    rgb[i] = 0xff000000 | transCol(color2, color1, yp - mid, 0, mid);
                }
            }
        }

        icon = Image.createRGBImage(rgb, size, size, true);
        makeTransparent(icon);
        return icon;
    }


    /**
     * Types 3 to 6 draw an arrow pointing up, left, down or right, with a blue-to-black
     * background. Unknown types draw no triangles and get no background shading.
     */
    public static Image makeArrow(int w, int h, int type, double power) {
        Image icon;
        icon = Image.createImage(w, h);
        Graphics g = icon.getGraphics();
        TPoint p1, p2, p3;
        g.setColor(0xff0000);
        switch (type) {
            case 3: //up
                // The arrow is shifted by a fraction of the tile, and a second copy is drawn one
                // tile earlier, so one slides out while the other slides in. Example: h 30, power
                // 0.5 gives yy 15; the first tip is at y 20 and the copy's tip at y -10, with part
                // of it visible at the top.
                int yy = (int) (h * (1.0 - power));
                p1 = new TPoint(w / 2, h / 6 + yy);
                p2 = new TPoint(w / 6, 2 * h / 3 + yy);
                p3 = new TPoint(5 * w / 6, 2 * h / 3 + yy);
                g.fillTriangle((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y, (int) p3.x, (int) p3.y);
                p1 = new TPoint(w / 2, -h + h / 6 + yy);
                p2 = new TPoint(w / 6, -h + 2 * h / 3 + yy);
                p3 = new TPoint(5 * w / 6, -h + 2 * h / 3 + yy);
                g.fillTriangle((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y, (int) p3.x, (int) p3.y);
                break;
            case 4: //left
                int xx = (int) (w * (1.0 - power));
                p1 = new TPoint(w / 6 + xx, h / 2);
                p2 = new TPoint(w * 2 / 3 + xx, h / 6);
                p3 = new TPoint(w * 2 / 3 + xx, 5 * h / 6);
                g.fillTriangle((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y, (int) p3.x, (int) p3.y);
                p1 = new TPoint(-w + w / 6 + xx, h / 2);
                p2 = new TPoint(-w + w * 2 / 3 + xx, h / 6);
                p3 = new TPoint(-w + w * 2 / 3 + xx, 5 * h / 6);
                g.fillTriangle((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y, (int) p3.x, (int) p3.y);
                break;
            case 5: //down
                // Down and right use power directly, so these arrows move down or right as power
                // rises, while up and left move up or left.
                yy = (int) (h * (power));
                p1 = new TPoint(w / 2, 5 * h / 6 + yy);
                p2 = new TPoint(w / 6, h / 3 + yy);
                p3 = new TPoint(5 * w / 6, h / 3 + yy);
                g.fillTriangle((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y, (int) p3.x, (int) p3.y);
                p1 = new TPoint(w / 2, -h + 5 * h / 6 + yy);
                p2 = new TPoint(w / 6, -h + h / 3 + yy);
                p3 = new TPoint(5 * w / 6, -h + h / 3 + yy);
                g.fillTriangle((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y, (int) p3.x, (int) p3.y);
                break;
            case 6: //right
                xx = (int) (w * (power));
                p1 = new TPoint(5 * w / 6 + xx, h / 2);
                p2 = new TPoint(1 * w / 3 + xx, h / 6);
                p3 = new TPoint(1 * w / 3 + xx, 5 * h / 6);
                g.fillTriangle((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y, (int) p3.x, (int) p3.y);
                p1 = new TPoint(-w + 5 * w / 6 + xx, h / 2);
                p2 = new TPoint(-w + 1 * w / 3 + xx, h / 6);
                p3 = new TPoint(-w + 1 * w / 3 + xx, 5 * h / 6);
                g.fillTriangle((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y, (int) p3.x, (int) p3.y);
                break;
        }
        int[] rgb = new int[w * h];
        icon.getRGB(rgb, 0, w, 0, 0, w, h);
        // rgb is rewritten as the loop goes, so the neighbours above and to the left are read from
        // this copy.
        int[] shape = new int[w * h];
        icon.getRGB(shape, 0, w, 0, 0, w, h);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = x + w * y;
                // A red pixel next to a white one becomes black, giving the arrow a dark edge.
                // Above and left are read from shape; below and right have not been rewritten yet,
                // so rgb still holds their drawn colour.
                long c = rgb[i];
                if (y > 0 && shape[i - w] == 0xffffffff && c == 0xffff0000) {
                    rgb[i] = 0xff000000;
                } else if (x > 0 && shape[i - 1] == 0xffffffff && c == 0xffff0000) {
                    rgb[i] = 0xff000000;
                } else if (y < h - 1 && rgb[i + w] == 0xffffffff && c == 0xffff0000) {
                    rgb[i] = 0xff000000;
                } else if (x < w - 1 && rgb[i + 1] == 0xffffffff && c == 0xffff0000) {
                    rgb[i] = 0xff000000;
                } else if (c == 0xffff0000) {
                    // Blending 0xefefef with itself gives 0xefefef whatever the position; it is
                    // then darkened by the distance from a quarter of the tile. Example: h 40, y
                    // 30 gives distance 20 of 40, so 0x777777.
                    rgb[i] = transCol(0xefefef, 0xefefef, x + y, 0, h + w);
                    if (type == 3 || type == 5) {
                        rgb[i] = 0xff000000 | transCol(rgb[i], 0x000000, Math.abs(y - h / 4), 0, h);
                    } else {
                        rgb[i] = 0xff000000 | transCol(rgb[i], 0x000000, Math.abs(x - w / 4), 0, w);
                    }
                } else {
                    switch (type) {
                        case 3:
                        case 5:
                            // Background pixels fade 0xff toward black by the distance from a
                            // quarter of the tile's height or width.
                            rgb[i] = 0xff000000 | transCol(0xff, 0x000000, Math.abs(y - h / 4), 0, h);
                            break;
                        case 4:
                        case 6:
                            rgb[i] = 0xff000000 | transCol(0xff, 0x000000, Math.abs(x - w / 4), 0, w);
                            break;

                    }
                }
            }
        }

        icon = Image.createRGBImage(rgb, w, h, true);
        makeTransparent(icon);
        return icon;
    }

    /**
     * Passing shadowcol as both colours makes the gradient flat, so the result is a plain disc of
     * shadowcol with no outline.
     */
    public static Image createShadow(int size) {

        Image icon = Image.createImage(size, size);
        Image im = makeSphere(size, shadowcol, shadowcol, false, false, false);
        Graphics g = icon.getGraphics();
        g.drawImage(im, 0, 0, Graphics.TOP | Graphics.LEFT);
        return makeTransparent(icon);

    }

    public static void paintroundshadow(Graphics g, TPoint p, int size) {
        if (!initialised) {
            Initialise();
        }
        // The key holds shadowcol, so shadows made before and after a change of shadowcol are kept
        // apart.
        Image icon = getImage(1, size, TItemDisplay.shadowcol);

        if (icon == null) {
            icon = createShadow(size);
            addImage(icon, 1, size, TItemDisplay.shadowcol);
        }

        g.drawImage(icon, TDivot.gx + (int) p.x, TDivot.gy + (int) p.y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void paintStar(Graphics g, TPoint p, int size, int seed) {
        if (!initialised) {
            Initialise();
        }
        // The key holds seed, yet only seed 1 looks different; seeds 2 and 3 draw the same image
        // but each takes its own slot.
        Image icon = getImage(2, size, seed);

        if (icon == null) {
            if (seed == 1) {
                icon = makeStarIcon(size, 0xffff00, 0xff00ff);
            } else {
                icon = makeStarIcon(size, 0xff, 0xfeeeee);
            }
            addImage(icon, 2, size, seed);
        }

        g.drawImage(icon, TDivot.gx + (int) p.x, TDivot.gy + (int) p.y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws a bar filled to ratio of its width. Its two planes are cached under (3, 0) and (3, 1)
     * whatever w and h are, so the first call's size is used from then on.
     */
    public static void paintBar(Graphics graphics, int x, int y, int w, int h, double ratio) {
        if (!initialised) {
            Initialise();
        }
        Image plane = getImage(3, 0);
        Image plane2 = getImage(3, 1);
        if (plane == null) {
            plane = Image.createImage(w, h);
            Graphics g = plane.getGraphics();
            for (int i = 0; i < h; i++) {
                // Each row fades from the fill colour toward black by its distance from a quarter
                // of the height.
                g.setColor(transCol(0x4040ff, 0, Math.abs(i - h / 4), 0, h));
                g.drawLine(0, i, w, i);
            }
            addImage(plane, 3, 0);

            plane2 = Image.createImage(w, h);
            g = plane2.getGraphics();

            for (int i = 0; i < h; i++) {
                g.setColor(transCol(0xffffff, 0, Math.abs(i - h / 4), 0, h));
                g.drawLine(0, i, w, i);
            }
            addImage(plane2, 3, 1);

        }
        // ratio is clamped to 0 to 1 before it sets the split point.
        if (ratio < 0) {
            ratio = 0;
        }
        if (ratio > 1) {
            ratio = 1;
        }
        // Example: w 80, ratio 0.25 gives xx 60; the plain plane fills the bar and the coloured
        // plane starts 60 pixels in, so the clip shows 20 coloured pixels on the right.
        int xx = w - (int) (ratio * w);
        // The clip set here stays on the caller's Graphics after return.
        graphics.setClip(x, y, w, h);
        graphics.drawImage(plane2, x, y, 0);
        if (xx > 0) {
            graphics.drawImage(plane, x + xx, y, 0);
        }
    }

    /**
     * Puts a soft black cross on a glow orb. Example for size 20: lo 4, hi 16, and the lines
     * darken pixels within 20 * 0.1 = 2 of each diagonal.
     */
    public static Image makeMarkedOrb(int size, int col1) {
        Image icon = Image.createImage(size, size);
        Image orb = makeGlowSphere(size, 0xeeeeee, 0x000000, col1);
        Graphics g = icon.getGraphics();
        g.setColor(col1);
        g.drawImage(orb, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] rgb = new int[size * size];
        icon.getRGB(rgb, 0, size, 0, 0, size, size);
        int lo = (int) (size * 0.2);
        int hi = (int) (size * 0.8);
        //mark the orb with a cross of two soft black diagonals
        drawSoftLine(rgb, size, lo, lo, hi, hi, 0, 0.1);
        drawSoftLine(rgb, size, lo, hi, hi, lo, 0, 0.1);
        icon = Image.createRGBImage(rgb, size, size, true);
        return makeTransparent(icon);
    }

    public static void paintBlackHole(Graphics g, TPoint p, int size) {
        if (!initialised) {
            Initialise();
        }
        // Key 11 uses the same size and shadowcol as shadows but a different first key, so the two
        // never collide.
        Image icon = getImage(11, size, shadowcol);

        if (icon == null) {
            // The highlight mode makes the inner three quarters black and fades the outer ring
            // from black to the shadowcol gradient.
            icon = makeSphere(size, shadowcol, 0x000000, true, false, true);
            addImage(icon, 11, size, shadowcol);
        }

        g.drawImage(icon, TDivot.gx + (int) p.x, TDivot.gy + (int) p.y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * type 1, 2 and 3 are cached by size alone, so size must be below maxSlots. Type 0 and unknown
     * types leave icon null and draw nothing.
     */
    public static void paint(Graphics g, TPoint p, int size, int type) {
        // Types 1 to 3 use per-size Vectors rather than the keyed store, and their images are
        // never counted against slotCount.
        if (!initialised) {
            Initialise();
        }
        Image icon = null;
        switch (type) {
            case 0:
                System.out.println("No longer doing black holes");
                break;
            case 1:
                icon = (Image) planetCache.elementAt(size);
                if (icon == null) {
                    icon = makeSphere(size, 0xffffff, 0x000000, false, true, false);
                    planetCache.setElementAt(icon, size);
                }
                break;
            case 2:
                icon = (Image) shieldCache.elementAt(size);
                if (icon == null) {
                    icon = makeSphere(size, 0x0080ff, 0x000000, true, true, false);
                    shieldCache.setElementAt(icon, size);
                }
                break;
            case 3:
                icon = (Image) flareCache.elementAt(size);
                if (icon == null) {
                    icon = makeBarIcon(size, 0x000000);
                    flareCache.setElementAt(icon, size);
                }
                break;
            default:
                break;
        }

        if (icon != null) {
            g.drawImage(icon, TDivot.gx + (int) p.x, TDivot.gy + (int) p.y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Builds a brick tile of w by h with a shadow in shadowcol offset by hshift and vshift, in an
     * image large enough for both. Pixels outside both the tile and the shadow are white, and
     * makeTransparent clears them.
     */
    public static Image makeWall(int color, int w, int h, int hshift, int vshift) {
        Image icon2;
        int w2 = w + hshift + 1;
        int h2 = h + vshift + 1;
        icon2 = Image.createImage(w + hshift + 1, h + vshift + 1);
        Graphics g2 = icon2.getGraphics();

        g2.setColor(transCol(color, 0, 20, 0, 100));
        g2.fillRect(hshift, vshift, g2.getClipWidth() + 1, g2.getClipHeight() + 1);


        int col2 = shadowcol;

        int rgb2[] = new int[w2 * h2];

        icon2.getRGB(rgb2, 0, w2, 0, 0, w2, h2);

        long c1;
        int xx, yy;
        // Bricks are 1 + w / 2 wide and 1 + h / 3 high, so about two columns and three rows fit.
        // Example: w 20, h 12 gives bricks of 11 by 5.
        int w3 = 1 + w / 2;
        int h3 = 1 + h / 3;
        for (int y = 0; y < h2; y++) {
            for (int x = 0; x < w2; x++) {
                int i = x + w2 * y;
                xx = x % w3;
                yy = y % h3;
                //offset the middle row of bricks by half a brick
                if (y >= h3 && y < h3 * 2) {
                    xx = (xx + w3 / 2) % w3;
                }
                // Each brick fades from yellow to dark red across its width, then toward a darker
                // red down its height.
                c1 = transCol(0xffff00, 0x800000, xx, 0, w3);
                c1 = transCol((int) c1, 0x200000, yy, 0, h3);
                if (x < w && y < h) {
                    // ORing with the long constant sets the alpha byte, and the cast back to int
                    // keeps only the low 32 bits, so the pixel is opaque.
                    rgb2[i] = (int) (c1 | (0xffffffffff000000l));
                } else if (x > hshift && y > vshift) {
                    rgb2[i] = 0xff000000 | col2;
                } else {
                    rgb2[i] = 0xffffffff;
                }

            }
        }

        icon2 = Image.createRGBImage(rgb2, w2, h2, true);
        return makeTransparent(icon2);

    }

    /**
     * Builds a w by h tile with a wavy black and red pattern and a one-pixel black frame; the
     * extra hshift and vshift margin stays white and becomes transparent.
     */
    public static Image makePat(int color, int w, int h, int hshift, int vshift) {
        Image icon2;
        int w2 = w + hshift + 1;
        int h2 = h + vshift + 1;
        icon2 = Image.createImage(w + hshift + 1, h + vshift + 1);
        Graphics g2 = icon2.getGraphics();

        g2.setColor(transCol(color, 0, 20, 0, 100));
        g2.fillRect(hshift, vshift, g2.getClipWidth() + 1, g2.getClipHeight() + 1);


        int col2 = 0xee0000;

        int rgb2[] = new int[w2 * h2];

        icon2.getRGB(rgb2, 0, w2, 0, 0, w2, h2);

        int c;
        for (int y = 0; y < h2; y++) {

            for (int x = 0; x < w2; x++) {
                int i = x + w2 * y;
                // The sine lies between -1 and 1, so -1 gives black, 1 gives 0xee0000, and 0 an
                // even mix.
                c = transCol(0x000000, col2, Math.sin(Math.PI * 5.0 * y / h2 + Math.cos(Math.PI * 4.0 * x / w2)), -1, 1);
                if (x < w && y < h) {
                    if (x == 0 || y == 0 || y == h - 1 || x == w - 1) {
                        rgb2[i] = 0xff000000;
                    } else {
                        rgb2[i] = 0xff000000 | c;
                    }

                } else {
                    rgb2[i] = 0xffffffff;
                }

            }
        }

        icon2 = Image.createRGBImage(rgb2, w2, h2, true);
        return makeTransparent(icon2);

    }


    /**
     * Nearest-neighbour resize: each target pixel copies the source pixel at its scaled position.
     */
    public static Image scaleImage(Image im, int w, int h) {

        Image im2 = Image.createImage(w, h);
        int rgb2[] = new int[w * h];
        int w1 = im.getWidth();
        int h1 = im.getHeight();
        int rgb1[] = new int[w1 * h1];

        im.getRGB(rgb1, 0, w1, 0, 0, w1, h1);
        // Example: a 40-pixel source scaled to 20 gives dx 2, so target x 7 reads source x 14.
        double dx = w1 / (double) w;
        double dy = h1 / (double) h;
        int c;
        int xx, yy, i1;
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int i = y * w + x;
                yy = (int) (dy * y);
                xx = (int) (dx * x);
                i1 = xx + yy * w1;
                // Source indices past the end are skipped, leaving that target pixel 0, which is
                // fully transparent in the result.
                if (i1 < w1 * h1) {
                    c = rgb1[i1];
                    rgb2[i] = c;
                }
            }
        }

        return Image.createRGBImage(rgb2, w, h, true);

    }
}

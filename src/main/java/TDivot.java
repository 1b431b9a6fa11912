/*
 * Keeps a square grid of cell types for a ball playfield, renders it ahead of time into layered
 * images, and reports a ball's contacts with walls, corners and arrows. reset sizes the grid,
 * cells, images and lists from TScreen and gridSize, and addBlock then fills cells. apply turns
 * the grid into the shadows, back and blank images and fills divots, which paint later draws.
 * During play, getCollisionVec and getArrowVec map a ball point to its cell and return a push.
 * removeBlock clears value-1 cells together with their divots entries, and paint ages the effects
 * that getArrowVec spawns.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TDivot {

    /**
     * After apply, back holds the bevelled block layer made by makeHighlight. shadows holds the
     * shadow fill with arrows and back drawn over it. blank is the tile that paint draws at each
     * divot, and it stays null until apply runs.
     */
    public Image back, shadows, blank;

    /**
     * Indexed as grid[x][y], column first. getCollisionVec treats values 1 and 2 as solid,
     * getArrowVec reacts to 3 to 6, and 0 is empty.
     */
    public int[][] grid;

    /**
     * Every bound check and loop over grid reads this, so it must equal grid's length; a new value
     * only matches once reset reallocates grid.
     */
    public int gridSize = 5;

    /**
     * Doubles, but filled from integer division in reset, so cellWidth and cellHeight are whole
     * numbers and gridWidth and gridHeight can fall short of the screen.
     */
    public double cellWidth, cellHeight, gridWidth, gridHeight;

    /**
     * Half of the screen space left over by the grid, which centres it.
     */
    public int offsetX = 0, offsetY = 0;

    /**
     * Static copies of the last reset's offsets, shared by all instances; paint adds them to divot
     * positions and apply subtracts them from arrow centres.
     */
    public static int gx = 0, gy = 0;

    /**
     * divots holds TPoint cell indices, not pixels, of value-1 cells; apply appends them and
     * removeDivot prunes them. effects holds TEffect animations that paint steps and drops.
     */
    public Vector divots, effects;

    /**
     * Static and shared. apply reads levelColour for the shadow layer and the divot tile, and
     * makeHighlight uses foreColour as the block face colour, so both need setting before apply.
     */
    public static int levelColour = 0, foreColour = 0;

    public TDivot() {
        // The grid starts at the default size of 5; a different size needs setGridSize followed by
        // reset.
        reset();
    }

    public void setGridSize(int size) {
        // Only stores the size; grid, cell sizes and images keep the old size until reset runs.
        gridSize = size;
    }

    /**
     * Replaces all previous state, including images, grid contents, divots and effects, so
     * addBlock and apply calls must come after it.
     */
    public void reset() {
        int x, y;

        back = Image.createImage(TScreen.Width, TScreen.Height);
        shadows = Image.createImage(TScreen.Width, TScreen.Height);

        grid = new int[gridSize][gridSize];

        divots = new Vector();
        effects = new Vector();

        // Example with a 176 by 208 screen and gridSize 5: cellWidth 35, cellHeight 41, gridWidth
        // 175, gridHeight 205.
        cellWidth = TScreen.Width / gridSize;
        cellHeight = TScreen.Height / gridSize;
        gridWidth = (gridSize) * cellWidth;
        gridHeight = (gridSize) * cellHeight;

        // The cast applies before the division, so with the figures above offsetX is (int) 1.0 / 2
        // = 0 and offsetY is 3 / 2 = 1.
        offsetX = (int) (TScreen.Width - gridWidth) / 2;
        offsetY = (int) (TScreen.Height - gridHeight) / 2;

        gx = offsetX;
        gy = offsetY;

        for (x = 0; x < gridSize; x++) {
            for (y = 0; y < gridSize; y++) {
                grid[x][y] = 0;
            }
        }


    }

    /**
     * Forces n into 0 to gridSize - 1, so at size 5 an input of -3 gives 0 and 9 gives 4, and
     * callers can index grid without going out of bounds.
     */
    public final int clampIndex(int n) {
        if (n < 0) {
            n = 0;
        }
        if (n >= gridSize) {
            n = gridSize - 1;
        }
        return n;
    }


    /**
     * Starts an arrow animation on a cell unless one already sits there, so a ball lingering on an
     * arrow keeps at most one live effect per cell; paint removes it when its life runs out.
     */
    public final void spawnEffect(int type, int gridX, int gridY) {

        // effect positions are cell centres in pixels, so map them back to cells
        for (int c=0;c<effects.size();c++) {
            TEffect effect = ((TEffect)effects.elementAt(c));
            if ((int) (effect.position.x / cellWidth) == gridX && (int) (effect.position.y / cellHeight) == gridY) {
                return;
            }
        }

        // Example: cell (2, 1) with 35 by 41 cells gives the centre (87.5, 61.5). The effect
        // cycles 5 frames and lives for 10 paint calls; passing 5 also resets the frame count
        // shared by every TEffect.
        effects.addElement(new TEffect(type, cellWidth, cellHeight,
                                     new TPoint(gridX * cellWidth + cellWidth / 2,
                                     gridY * cellHeight + cellHeight / 2), 5, 10, 0));
    }

    /**
     * Marks a diagonal-then-straight run of cells from the start to the end cell with type.
     */
    public void addBlock(int fromX, int fromY, int toX, int toY, int type) {
        // Clamping both ends keeps every visited cell inside grid; at size 5, a target of (7, -1)
        // becomes (4, 0).
        fromX = clampIndex(fromX);
        fromY = clampIndex(fromY);
        toX = clampIndex(toX);
        toY = clampIndex(toY);
        int x = fromX, y = fromY;

        // The start is marked before the loop because each pass moves before it marks; when start
        // and end are equal, the loop runs once and only that cell is set.
        grid[x][y] = type;

        // Both axes step together, so the path runs diagonally until one coordinate matches and
        // then straight.
        do {
            if (toX > x) {
                x++;
            }
            if (toX < x) {
                x--;
            }
            if (toY < y) {
                y--;
            }
            if (toY > y) {
                y++;
            }
            // Example: from (0, 0) to (3, 1) marks (1, 1), then (2, 1), then (3, 1). Each axis
            // moves at most one step per pass, so the loop ends after max(|dx|, |dy|) passes, or
            // after one pass when start equals end.
            grid[x][y] = type;

        } while (x != toX || y != toY);
    }


    /**
     * Reflects off a single block corner: the returned vector points from the corner towards the
     * ball with length equal to the velocity's dot product with that direction, and ballPosition
     * is moved by the overlap depth touchDistance - distance.
     */
    public TPoint cornerColVec(TVector velocity,
                               TPoint cornerPoint, TPoint ballPoint,
                               double touchDistance, TPoint ballPosition,
                               int colour) {

        // ball points from the ball's centre to the corner, so its magnitude is their distance;
        // the callers here only pass a corner closer than touchDistance.
        TVector ball = new TVector(new TPoint(cornerPoint.x - ballPoint.x,
                                              cornerPoint.y - ballPoint.y));
        // At zero distance there is no direction, so a zero vector is returned and ballPosition is
        // left alone.
        if (ball.mag > 0) {
            double dp = TTrig.dotProduct(velocity, ball);
            // Adding PI reverses the angle, so the result lies along the line from the corner to
            // the ball, scaled by dp and flipped when dp is negative.
            TPoint ballVec = new TPoint(dp * Math.cos(ball.ang + Math.PI),
                                        dp * Math.sin(ball.ang + Math.PI));
            // ball is reused as the push-out vector with the same direction and its length set to
            // the overlap; a radius of 6 at a distance of 4 gives 2.
            ball.mag = touchDistance - ball.mag;
            ballPosition.subVector(ball);

            return ballVec;
        }
        System.out.print("No corner col vec");
        return new TPoint(0, 0);
    }


    /**
     * Only the cell under ballPoint decides the result, and ballPoint must lie inside the grid
     * because its cell index goes straight into grid.
     */
    public final TPoint getArrowVec(TPoint ballPoint, double ballRadius,
                                    TVector velocity,
                                    TPoint ballPosition, int colour) {

        int x = (int) (ballPoint.x / cellWidth);
        int y = (int) (ballPoint.y / cellHeight);

        // Each arrow value gives a fixed push of 2 pixels: 4 left, 6 right, 3 up (negative y) and
        // 5 down. Any other value, including solid cells, returns zero and starts no effect.
        switch (grid[x][y]) {
            case 4:
                spawnEffect(grid[x][y], x, y);
                return new TPoint(-2, 0);
            case 6:
                spawnEffect(grid[x][y], x, y);
                return new TPoint(2, 0);
            case 3:
                spawnEffect(grid[x][y], x, y);
                return new TPoint(0, -2);
            case 5:
                spawnEffect(grid[x][y], x, y);
                return new TPoint(0, 2);
        }

        return new TPoint(0, 0);
    }



    /**
     * Builds a rebound vector for a ball centred at ballPoint and, on overlap, writes a touching
     * position into ballPosition. Pushes from several faces add up, and a corner is only tried
     * when no face was touched. As in getArrowVec, ballPoint must lie inside the grid.
     */
    public final TPoint getCollisionVec(TPoint ballPoint, double ballRadius,
                                        TVector velocity,
                                        TPoint ballPosition, int colour) {

        int x = (int) (ballPoint.x / cellWidth);
        int y = (int) (ballPoint.y / cellHeight);

        // The cell's four pixel corners serve both as face lines and as points for the corner
        // distance tests.
        TPoint topLeft = new TPoint(x * cellWidth, y * cellHeight);
        TPoint topRight = new TPoint((x + 1) * cellWidth, y * cellHeight);
        TPoint bottomLeft = new TPoint(x * cellWidth, (y + 1) * cellHeight);
        TPoint bottomRight = new TPoint((x + 1) * cellWidth, (y + 1) * cellHeight);

        TPoint v = new TPoint(velocity);

        TPoint newVec = new TPoint(0, 0);

        // Each push has size slightRush * (min + |v|); v.x = 3 gives 1.1 * 3.01 = 3.311. The ball
        // therefore leaves a little faster than it came, and it still moves when |v| is 0.
        double min = 0.01;
        double slightRush = 1.1;
        if (colour == 1) slightRush = 1.1;

        //colliding with side walls
        if (ballPoint.x + ballRadius >= gridWidth) {
            // The sign comes from which wall was hit, not from the velocity, so the push always
            // points away from that wall. ballPosition gets x moved to the touching point and y
            // copied from ballPoint.
            newVec.add(new TPoint(-(slightRush * (min + Math.abs(v.x))), 0));
            ballPosition.x = gridWidth - ballRadius;
            ballPosition.y = ballPoint.y;
        }
        if (ballPoint.x - ballRadius < 0) {
            newVec.add(new TPoint(slightRush * (min + Math.abs(v.x)), 0));
            ballPosition.x = ballRadius;
            ballPosition.y = ballPoint.y;
        }
        if (ballPoint.y + ballRadius > gridHeight) {
            newVec.add(new TPoint(0, -(slightRush * (min + Math.abs(v.y)))));
            ballPosition.y = gridHeight - ballRadius;
            ballPosition.x = ballPoint.x;
        }
        if (ballPoint.y - ballRadius < 0) {
            newVec.add(new TPoint(0, slightRush * (min + Math.abs(v.y))));
            ballPosition.y = ballRadius;
            ballPosition.x = ballPoint.x;
        }

        //colliding with cell walls

        if (x < gridSize - 1)//adjacent cells completely filled
        {
            // Only values 1 and 2 block the ball here; empty cells and arrows 3 to 6 let it pass
            // into the neighbouring cell.
            if (grid[x + 1][y] > 0 && grid[x + 1][y] < 3) {
                if (ballPoint.x + ballRadius > topRight.x) {
                    newVec.add(new TPoint(-(slightRush * (min + Math.abs(v.x))), 0));
                    ballPosition.x = topRight.x - ballRadius;
                    ballPosition.y = ballPoint.y;
                }
            }
        }
        if (x > 0) {
            if (grid[x - 1][y] > 0 && grid[x - 1][y] < 3) {
                if (ballPoint.x - ballRadius < topLeft.x) {
                    newVec.add(new TPoint(slightRush * (min + Math.abs(v.x)), 0));
                    ballPosition.x = topLeft.x + ballRadius;
                    ballPosition.y = ballPoint.y;
                }
            }
        }

        if (y < gridSize - 1) {
            if (grid[x][y + 1] > 0 && grid[x][y + 1] < 3) {
                if (ballPoint.y + ballRadius > bottomLeft.y) {
                    newVec.add(new TPoint(0, -(slightRush * (min + Math.abs(v.y)))));
                    ballPosition.y = bottomRight.y - ballRadius;
                    ballPosition.x = ballPoint.x;
                }
            }
        }
        if (y > 0) {
            if (grid[x][y - 1] > 0 && grid[x][y - 1] < 3) {
                if (ballPoint.y - ballRadius < topRight.y) {
                    newVec.add(new TPoint(0, slightRush * (min + Math.abs(v.y))));
                    ballPosition.y = topLeft.y + ballRadius;
                    ballPosition.x = ballPoint.x;
                }
            }
        }


        // Corner tests run only when no face pushed, which covers a ball reaching diagonally into
        // a solid cell whose side neighbours are open. Each matching corner replaces newVec, so
        // the last match in the order top-left, top-right, bottom-left, bottom-right wins.
        if (newVec.isZero()) {

            // The index guards keep the diagonal neighbour inside grid, so no corner is tested
            // past the grid's edge.
            if (TTrig.distance(topLeft, ballPoint) < ballRadius && x > 0 && y > 0) {
                if (grid[x - 1][y - 1] > 0 && grid[x - 1][y - 1] < 3) {
                    newVec = cornerColVec(velocity,
                                          topLeft,
                                          ballPoint,
                                          ballRadius,
                                          ballPosition, colour);
                }
            }

            if (TTrig.distance(topRight, ballPoint) < ballRadius &&
                    x < gridSize - 1 &&
                    y > 0) {
                if (grid[x + 1][y - 1] > 0 && grid[x + 1][y - 1] < 3) {
                    newVec = cornerColVec(velocity,
                                          topRight,
                                          ballPoint,
                                          ballRadius,
                                          ballPosition, colour);
                }
            }

            if (TTrig.distance(bottomLeft, ballPoint) < ballRadius &&
                    x > 0 &&
                    y < gridSize - 1) {
                if (grid[x - 1][y + 1] > 0 && grid[x - 1][y + 1] < 3) {
                    newVec = cornerColVec(velocity,
                                          bottomLeft,
                                          ballPoint,
                                          ballRadius,
                                          ballPosition, colour);
                }
            }

            if (TTrig.distance(bottomRight, ballPoint) < ballRadius &&
                    x < gridSize - 1 &&
                    y < gridSize - 1) {
                if (grid[x + 1][y + 1] > 0 && grid[x + 1][y + 1] < 3) {
                    newVec = cornerColVec(velocity,
                                          bottomRight,
                                          ballPoint,
                                          ballRadius,
                                          ballPosition, colour);
                }
            }
        }

        return newVec;
    }

    /**
     * Clears every value-1 cell in the 3 by 3 block around the cell holding pixel (x, y) and drops
     * each one from divots; cells with other values, including solid 2s, stay.
     */
    public void removeBlock(double x, double y, int colour) {
        int i = (int) (x / cellWidth);
        int j = (int) (y / cellHeight);

        int column, row;

        for (column = -1; column < 2; column++) {
            for (row = -1; row < 2; row++) {
                int k = i + column;
                int l = j + row;
                // Neighbours outside the grid are skipped, so a point in a corner cell checks only
                // 4 cells.
                if (k >= 0 && l >= 0 && k < gridSize && l < gridSize) {
                    if (grid[k][l] == 1) {
                        grid[k][l] = 0;
                        removeDivot(k, l);
                    }
                }
            }
        }
    }


    /**
     * Renders the grid into the layers paint relies on and records divots. The order matters:
     * shadows is flooded first, then cells are drawn, then block outlines, and only then is
     * makeHighlight run and its result drawn over shadows.
     */
    public void apply() {
        int xx, yy, xVal, yVal;
        Image image;

        // A new mutable image starts all white, which makeHighlight turns transparent, so only
        // what is drawn here survives. Its height is TScreen.FullHeight rather than Height.
        image = Image.createImage(TScreen.Width, TScreen.FullHeight);
        Graphics graphics = image.getGraphics();

        Graphics g2 = shadows.getGraphics();

        g2.setColor(200,0,0);

        // The shadow offset is a quarter of a cell; 35 by 41 cells give 8 and 10.
        int xs = (int) cellWidth / 4;
        int ys = (int) cellHeight / 4;

        int shadowColour = levelColour;

        g2.setColor(shadowColour);

        // tranCol becomes the shadow drawing colour and is also stored in TItemDisplay.shadowcol.
        int tranCol = TItemDisplay.transCol(levelColour, 0, 20, 0, 100);

        // The extra pixel makes the fill reach the clip's last row and column.
        g2.fillRect(0, 0, g2.getClipWidth() + 1, g2.getClipHeight() + 1);
        g2.setColor(tranCol);
        TItemDisplay.shadowcol = tranCol;

        int width = (int)cellWidth, height = (int)cellHeight;

        for (xVal = 0; xVal < gridSize; xVal++) {
            for (yVal = 0; yVal < gridSize; yVal++) {

                xx = (int)(cellWidth) * xVal;
                yy = (int)(cellHeight) * yVal;

                if (grid[xVal][yVal] != 0) {
                    switch (grid[xVal][yVal]) {
                        case 0: {//blank grid
                            graphics.setColor(tranCol);
                            graphics.fillRect(xx, yy, width, height);
                            break;
                        }
                        // Divots are only recorded here and are drawn later by paint using blank;
                        // each call appends, and only reset empties the list.
                        case 1: {//divot
                            TPoint divotPoint = new TPoint(xVal, yVal);
                            divots.addElement(divotPoint);
                            break;
                        }
                        case 2: {//draw just normal block
                            // The shadow lands on the shadows layer shifted down and right by xs
                            // and ys. The face goes on image in a colour that makeHighlight
                            // replaces, because it recolours every pixel that is neither pure
                            // white nor pure black.
                            g2.fillRect(xx + xs, yy + ys, width, height);
                            graphics.setColor(0xdf1010);
                            graphics.fillRect(xx, yy, width,height);
                            break;
                        }
                        // Arrow cells are drawn on shadows only, which leaves image white and so
                        // transparent there; preload first runs through the fade frames at (-50,
                        // -50).
                        case 4: {
                            TEffect.preload(g2, 4,
                                            width,
                                            height);
                            TItemDisplay.paintArrow(g2, new TPoint(
                                    cellWidth * xVal +
                                    cellWidth / 2.0 -
                                    gx,
                                    cellHeight * yVal +
                                    cellHeight / 2.0 -
                                    gy), 4,
                                    (int)cellWidth,
                                    (int)cellHeight, 0);
                            break;
                        }
                        case 6: {
                            TEffect.preload(g2, 6,
                                            width,
                                            height);
                            TItemDisplay.paintArrow(g2, new TPoint(
                                    cellWidth * xVal +
                                    cellWidth / 2.0 -
                                    gx,
                                    cellHeight * yVal +
                                    cellHeight / 2.0 -
                                    gy), 6,
                                    (int)cellWidth,
                                    (int)cellHeight, 0);
                            break;
                        }
                        case 3: {
                            TEffect.preload(g2, 3,
                                            width,
                                            height);
                            TItemDisplay.paintArrow(g2, new TPoint(
                                    cellWidth * xVal +
                                    cellWidth / 2.0 -
                                    gx,
                                    cellHeight * yVal +
                                    cellHeight / 2.0 -
                                    gy), 3,
                                    (int)cellWidth,
                                    (int)cellHeight, 0);
                            break;
                        }
                        case 5: {
                            TEffect.preload(g2, 5,
                                            width,
                                            height);
                            TItemDisplay.paintArrow(g2, new TPoint(
                                    cellWidth * xVal +
                                    cellWidth / 2.0 -
                                    gx,
                                    cellHeight * yVal +
                                    cellHeight / 2.0 -
                                    gy), 5,
                                    (int)cellWidth,
                                    (int)cellHeight, 0);
                            break;
                        }
                        // Any other non-zero value is filled red on image, so makeHighlight bevels
                        // it like a block.
                        default: {//error
                            graphics.setColor(0xff0000);
                            graphics.fillRect(xx, yy, width, height);
                            break;
                        }
                    }
                }
            }
        }

        // Outline pass: draws a black line on each side of a value-2 cell whose neighbour is not a
        // block, and no line on sides at the grid border. Running it after the fill pass keeps the
        // lines on top.
        for (xVal = 0; xVal < gridSize; xVal++) {
            for (yVal = 0; yVal < gridSize; yVal++) {

                if (grid[xVal][yVal] == 2) {

                    xx = (int)(cellWidth) * xVal;
                    yy = (int)(cellHeight) * yVal;

                    int wid = (int)(cellWidth),
                            hei = (int)(cellHeight);

                    int block = 2;

                    graphics.setColor(0, 0, 0);
                    if (yVal < gridSize - 1) {
                        if (grid[xVal][yVal + 1] != block) {
                            graphics.drawLine(xx, yy + hei, xx + wid, yy + hei);
                        }
                    }
                    if (xVal < gridSize - 1) {
                        if (grid[xVal + 1][yVal] != block) {
                            graphics.drawLine(xx + wid, yy, xx + wid, yy + hei);
                        }
                    }
                    if (yVal > 0) {
                        if (grid[xVal][yVal - 1] != block) {
                            graphics.drawLine(xx, yy, xx + wid, yy);
                        }
                    }
                    if (xVal > 0) {
                        if (grid[xVal - 1][yVal] != block) {
                            graphics.drawLine(xx, yy, xx, yy + hei);
                        }
                    }
                }
            }
        }

        // back is replaced, and drawing it onto shadows lays the bevelled blocks over their own
        // shadows.
        back = makeHighlight(image, width, height);
        g2.drawImage(back, 0, 0, 0);
        // blank is built from levelColour, with the shadow offset plus one, and is the tile paint
        // draws on each divot.
        blank = TItemDisplay.makePat(levelColour, width, height, xs + 1, ys + 1);

    }


    /**
     * Returns an alpha image made from back. White pixels become fully transparent and pure black
     * outline pixels are kept. Every other pixel is recoloured to foreColour with a bevel whose
     * shade depends on where the pixel sits in its tile and which neighbouring cells are not
     * blocks.
     */
    public Image makeHighlight(Image back, int tileWidth, int tileHeight) {
        // Highlight
        int backWidth = back.getWidth();
        int backHeight = back.getHeight();

        int backing[] = new int[(backWidth) * (backHeight)];

        // Pixels arrive as 0xAARRGGBB in row-major order, at index x + backWidth * y.
        back.getRGB(backing, 0, backWidth, 0, 0, backWidth, backHeight);
        int white = 0xfefefe;
        int frontColour = foreColour;

        // The bevel band is a quarter of a tile wide, which is 8 pixels for 35-pixel tiles.
        int squareDim = tileWidth / 4;
        // n is the blend range: twice the diagonal of the bevel square, e.g. tileWidth 35 gives
        // squareDim 8 and n 2*11=22.
        int n = 2 * (int) Math.sqrt(squareDim * squareDim * 2);

        for (int x = 0; x < backWidth; x++) {
            for (int y = 0; y < backHeight; y++) {
                int index = x + backWidth * y;
                int colour = -1;

                // The continue statements skip the opaque write at the end, which is how white
                // pixels stay transparent.
                switch (backing[index])
                {
                    case 0xff000000 : {
                        continue;
                    }
                    case 0xffffffff : {
                        colour = 0x00ffffff;
                        backing[index] = colour;
                        continue;
                    }
                    default: {

                        // Tile and in-tile coordinates: x = 80 with 35-pixel tiles gives gridX 2
                        // and x2 10.
                        int gridX = x / tileWidth;
                        int gridY = y / tileHeight;

                        colour = frontColour;

                        int x2 = x - gridX * tileWidth;
                        int y2 = y - gridY * tileHeight;

                        if (x2 < squareDim)//left
                        {
                            // Every exposed-side test checks the neighbour index first, so tile
                            // edges on the grid border are never bevelled.
                            if (y2 < squareDim) {//top
                                // When both outer neighbours are open, the blend amount is the
                                // distance from the band's inner corner (squareDim, squareDim); x2
                                // = y2 = 2 with squareDim 8 gives (int) sqrt(72) = 8.
                                if (gridX > 0 && grid[gridX - 1][gridY] != 2 &&
                                    gridY > 0 && grid[gridX][gridY - 1] != 2) {//top left corner
                                    int c1, c2, dist;
                                    c1 = squareDim - x2;
                                    c2 = squareDim - y2;
                                    dist = (int) Math.sqrt(c1 * c1 + c2 * c2);
                                    colour = TItemDisplay.transCol(frontColour,
                                            white, dist, 0, n);
                                } else if (gridX > 0 && grid[gridX - 1][gridY] != 2) {//left side
                                    colour = TItemDisplay.transCol(frontColour, white,
                                            squareDim - x2, 0, n);
                                } else if (gridY > 0 && grid[gridX][gridY - 1] != 2) {        //top side
                                    colour = TItemDisplay.transCol(frontColour, white,
                                            squareDim - y2, 0, n);
                                } else if (gridX > 0 && gridY > 0 && grid[gridX - 1][gridY - 1] != 2) {//top left diagonal
                                    // When only the diagonal neighbour is open, the amount shrinks
                                    // with distance from the tile corner and is clamped at 0, so
                                    // only pixels within squareDim of the corner are tinted.
                                    int dist = squareDim - (int) Math.sqrt(x2 * x2 + y2 * y2);
                                    if (dist < 0) {
                                        dist = 0;
                                    }
                                    colour = TItemDisplay.transCol(frontColour,
                                            white, dist, 0, n);
                                }
                            } else if (y2 < tileHeight - squareDim) {    //middle
                                if (gridX > 0 && grid[gridX - 1][gridY] != 2) {
                                    colour = TItemDisplay.transCol(frontColour,
                                            white,
                                            squareDim - x2, 0, n);
                                }
                            } else {
                                if (gridX > 0 && grid[gridX - 1][gridY] != 2) {//left side
                                    if (gridY < gridSize - 1 && grid[gridX][gridY + 1] != 2) {//bottom left corner
                                        int c1, c2, dist;
                                        c1 = squareDim - x2;
                                        c2 = y2 - (tileHeight - squareDim);
                                        dist = (int) Math.sqrt(c1 * c1 + c2 * c2);

                                        // Where a white-blended left edge meets a bottom edge
                                        // blended with 0, the diagonal c1 = c2 splits the corner:
                                        // pixels nearer the bottom (c1 < c2) use 0 and the rest
                                        // use white.
                                        if (c1 < c2) {
                                            colour = TItemDisplay.transCol(frontColour,
                                                    0, dist, 0, n);
                                        } else {
                                            colour = TItemDisplay.transCol(frontColour,
                                                    white,
                                                    dist, 0, n);
                                        }
                                    } else {
                                        colour = TItemDisplay.transCol(frontColour,
                                                white,
                                                squareDim - x2, 0, n);
                                    }
                                } else if (gridY < gridSize - 1 && grid[gridX][gridY + 1] != 2) {        //bottom side
                                    colour = TItemDisplay.transCol(frontColour, 0,
                                            y2 - (tileHeight - squareDim), 0, n);
                                } else if (gridX > 0 && gridY < gridSize - 1 && grid[gridX - 1][gridY + 1] != 2) {//bottom left diagonal
                                    int dist = squareDim - (int) Math.sqrt(x2 * x2 + (tileHeight - y2) * (tileHeight - y2));
                                    if (dist < 0) {
                                        dist = 0;
                                    }

                                    if (x2 > (tileHeight - y2)) {
                                        colour = TItemDisplay.transCol(frontColour,
                                                white, dist, 0, n);
                                    } else {
                                        colour = TItemDisplay.transCol(frontColour,
                                                0, dist, 0, n);
                                    }
                                }
                            }
                        } else if (x2 < tileWidth - squareDim) {        //top middle bottom parts

                            // The top and bottom bands of the middle column only look at the cell
                            // above or below.
                            if (y2 < squareDim) {//top middle
                                if (gridY > 0 && grid[gridX][gridY - 1] != 2) {
                                    y2 = squareDim - y2;
                                    colour = TItemDisplay.transCol(frontColour,
                                            white,
                                            y2, 0, n);
                                }
                            }
                            if (y2 > tileHeight - squareDim) {//bottom middle
                                if (gridY < gridSize - 1 && grid[gridX][gridY + 1] != 2) {
                                    colour = TItemDisplay.transCol(frontColour, 0,
                                            y2 - (tileHeight - squareDim), 0, n);
                                }
                            }

                        } else {
                            // The right column mirrors the left one, with 0 passed on the right
                            // edge and white on the top edge; its corners are split along the
                            // diagonal in the same way.
                            if (y2 < squareDim) {//top
                                if (gridX < gridSize - 1 && grid[gridX + 1][gridY] != 2) {        //right side
                                    if (gridY > 0 && grid[gridX][gridY - 1] != 2) {        //top right corner
                                        int c1, c2, dist;
                                        c1 = x2 - (tileWidth - squareDim);
                                        c2 = squareDim - y2;
                                        dist = (int) Math.sqrt(c1 * c1 + c2 * c2);

                                        if (c1 > c2) {
                                            colour = TItemDisplay.transCol(frontColour,
                                                    0, dist, 0, n);
                                        } else {
                                            colour = TItemDisplay.transCol(frontColour,
                                                    white,
                                                    dist, 0, n);
                                        }
                                    } else {
                                        colour = TItemDisplay.transCol(frontColour,
                                                0,
                                                x2 - (tileWidth - squareDim), 0, n);
                                    }
                                } else if (gridY > 0 && grid[gridX][gridY - 1] != 2) {        //top side
                                    colour = TItemDisplay.transCol(frontColour, white,
                                            squareDim - y2, 0, n);
                                } else if (gridY > 0 && gridX < gridSize - 1 && grid[gridX + 1][gridY - 1] != 2) {//top right diagonal
                                    int dist = squareDim - (int) Math.sqrt((tileWidth - x2) * (tileWidth - x2) + y2 * y2);
                                    if (dist < 0) {
                                        dist = 0;
                                    }

                                    if ((tileWidth - x2) < y2) {
                                        colour = TItemDisplay.transCol(frontColour,
                                                white, dist, 0, n);
                                    } else {
                                        colour = TItemDisplay.transCol(frontColour,
                                                0, dist, 0, n);
                                    }
                                }
                            }
                            else if (y2 < tileHeight - squareDim) {//middle
                                if (gridX < gridSize - 1 && grid[gridX + 1][gridY] != 2) {
                                    colour = TItemDisplay.transCol(frontColour, 0,
                                            x2 - (tileWidth - squareDim), 0, n);
                                }
                            } else {
                                if (gridX < gridSize - 1 && grid[gridX + 1][gridY] != 2) {        //right side
                                    if (gridY < gridSize - 1 && grid[gridX][gridY + 1] != 2) {        //bottom right corner
                                        int c1, c2, dist;
                                        c1 = x2 - (tileWidth - squareDim);
                                        c2 = y2 - (tileHeight - squareDim);
                                        dist = (int) Math.sqrt(c1 * c1 + c2 * c2);
                                        colour = TItemDisplay.transCol(frontColour,
                                                0, dist, 0, n);
                                    } else {
                                        colour = TItemDisplay.transCol(frontColour, 0,
                                                x2 - (tileWidth - squareDim), 0, n);
                                    }
                                } else if (gridY < gridSize - 1 && grid[gridX][gridY + 1] != 2) { //bottom side
                                    colour = TItemDisplay.transCol(frontColour, 0,
                                            y2 - (tileHeight - squareDim), 0, n);
                                } else if (gridX < gridSize - 1 && gridY < gridSize - 1 && grid[gridX + 1][gridY + 1] != 2) {//bottom right diagonal
                                    int dist = squareDim - (int) Math.sqrt((tileWidth - x2) * (tileWidth - x2) + (tileHeight - y2) * (tileHeight - y2));
                                    if (dist < 0) {
                                        dist = 0;
                                    }

                                    colour = TItemDisplay.transCol(frontColour,
                                            0, dist, 0, n);
                                }
                            }
                        }
                    }//end default
                }//end main switch
                // Every recoloured pixel is made fully opaque.
                backing[index] = colour | 0xff000000;
            }
        }
        // The true flag keeps the per-pixel alpha, including the transparent white areas.
        return Image.createRGBImage(backing, backWidth, backHeight, true);
    }

    /**
     * Draws blank at each divot, then steps and paints the live effects; divots only exist after
     * apply, which also builds blank.
     */
    public final void paint(Graphics graphics) {
        TPoint divotBuff;
        int size = divots.size();
        // Recomputed with integer division, so it matches cellWidth and cellHeight.
        int width = TScreen.Width / gridSize;
        int height = TScreen.Height / gridSize;

        for (int d = 0; d < size; d++) {

            divotBuff = (TPoint) divots.elementAt(d);
            graphics.drawImage(blank, gx + (int)(width * divotBuff.x),
                               gy + (int)(height * divotBuff.y), 0);
        }

        size = effects.size();
        size--;

        // Walking backwards lets removeElementAt drop an entry without skipping the next one.
        for (int d = size; d >= 0; d--) {
            TEffect effect = ((TEffect)effects.elementAt(d));
            // With life 10, an effect is updated and painted on 10 calls and removed on the 11th.
            if (effect.life > 0) {
                effect.update();
                effect.paint(graphics);
            } else {
                effects.removeElementAt(d);
            }
        }
    }

    /**
     * Deletes the first divots entry whose cell indices equal (x, y); when there is no match, the
     * list is unchanged.
     */
    public final void removeDivot(int x, int y) {
        int selectedIndex = -1;
        TPoint divotPoint;

        for (int d = 0; d < divots.size(); d++) {
            divotPoint = (TPoint) divots.elementAt(d);
            if (divotPoint.x == x && divotPoint.y == y) {
                selectedIndex = d;
                break;
            }
        }

        if (selectedIndex >= 0 && selectedIndex <= divots.size() - 1) {
            divots.removeElementAt(selectedIndex);
        }
    }

}

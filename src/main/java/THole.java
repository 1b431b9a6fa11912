/*
 * A hole marker painted as a glow orb while open and as a marked orb once closed. Both use the
 * shade preload computes from colour, so before preload, paint draws with 0.
 */
import javax.microedition.lcdui.Graphics;

public class THole {

	public boolean closed;
	public TPoint pos = new TPoint(0,0);
	public int size;
	public int colour;
        public int falseCol,halfsize;

    public THole() {
        size = TRandom.absrnd(6);
        closed = false;
        colour = 255;
        falseCol = 0;//calculate on preload
    }

    /**
     * Leaves colour and falseCol at 0; only this constructor sets halfsize.
     */
    public THole(int size) {

        this.size = size;
        halfsize = this.size / 2;
        closed = false;
    }

    public void preload(Graphics g) {
        falseCol = TItemDisplay.transCol(colour, TItemDisplay.shadowcol, 30, 0, 100);
        TItemDisplay.drawMarkedOrb(g,pos, size, falseCol);
        TItemDisplay.drawGlowOrb(g, pos, size, falseCol);
    }

    public void paint(Graphics g) {

        if (closed) {
            TItemDisplay.drawMarkedOrb(g,pos, size, falseCol);
        } else {
            TItemDisplay.drawGlowOrb(g, pos, size, falseCol);
        }

    }

}

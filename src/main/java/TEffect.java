/*
 * Animates one arrow effect at a pixel position, cycling its frames and counting down its life on
 * each update.
 */
import javax.microedition.lcdui.Graphics;

public class TEffect {

    public int type;
    public TPoint position;
    public int width, height;
    public int frame;
    /**
     * Static, so each constructor call overwrites it for every effect and for preload.
     */
    public static int frameCount;

    public int life;

    public TEffect(int type, double width,
                   double height, TPoint position,
    int frameCount, int life, int phase) {

        this.type = type;
        this.width = (int) width;
        this.height = (int) height;
        this.position = position;
        this.frame = 0;
        TEffect.frameCount = frameCount;
        this.life = life;
    }

    public void update() {
        life--;
        frame++;
        if (frame >= frameCount) {
            frame = 0;
        }
    }

    public static void preload(Graphics g, int type, int width, int height) {
        // Paints each fade level once at (-50, -50).
        for (int i = 0; i < frameCount; i++) {
            double fade = (double) i / frameCount;
            TItemDisplay.paintArrow(g, new TPoint(-50, -50), type, width, height, fade);
        }
    }

    public void paint(Graphics g) {
        // Fade runs from 0 to just under 1; frame 2 of 5 gives 0.4.
        double fade = frame / (double) frameCount;

        TItemDisplay.paintArrow(g, position, type, width, height, fade);
    }
}

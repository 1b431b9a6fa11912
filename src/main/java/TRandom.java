/*
 * rnd yields values in (-x, x) because the remainder of nextInt keeps its sign; absrnd yields
 * 0..x-1.
 */
import java.util.Random;

public class TRandom {

	public static Random r = new Random();
	
	public static int rnd(int x) { return r.nextInt() % x; }
	public static int absrnd(int x) { return Math.abs(r.nextInt() % x); }
	public static int nonzerornd(int x) { 
		int r=0;
		while (r==0) r = rnd(x);
		return r;
	}

}

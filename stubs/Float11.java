/**
 * Stand-in for Float11, the maths library for CLDC that no registry serves: only atan2, which the
 * game calls, handed on to Math.atan2.
 */
public class Float11 {

	public static double atan2(double y, double x) {
		return Math.atan2(y, x);
	}

}

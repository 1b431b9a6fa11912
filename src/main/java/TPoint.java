/**
 * Mutable 2D Cartesian point with in-place arithmetic; it converts from the polar TVector as
 * mag·cos(ang), mag·sin(ang), and addVector and subVector return this so calls can chain.
 */
public class TPoint {
	public double x;
	public double y;

	public TPoint() {
		
	}

	public TPoint(TVector v) {
		x = v.mag*Math.cos(v.ang);
		y = v.mag*Math.sin(v.ang);
	}

	public TPoint(double X, double Y) {
		x = X;
		y = Y;
	}

	public TPoint(TPoint c) {
		x = c.x;
		y = c.y;
	}

	public final boolean isZero() {
		if (x==0 && y==0) return true; else return false;
	}
	
	public final void add( TPoint v ) {
		// A null argument leaves the point unchanged.
		if (v==null) return;
		x+=v.x;
		y+=v.y;
	}

	public final void rotate(double theta) {
		// Both results use the old x and y before either is assigned; e.g. (1,0) with theta π/2
		// becomes about (0,1).
		double rx = x * Math.cos(theta) - y * Math.sin(theta);
		double ry = x * Math.sin(theta) + y * Math.cos(theta);
		x = rx;
		y = ry;
	}

	public final void subtract( TPoint v ) {
		x-=v.x;
		y-=v.y;
	}

	public final TPoint addVector( TVector v ) {
		x += v.mag * Math.cos(v.ang);
		y += v.mag * Math.sin(v.ang);
		return this;
	}

	public final TPoint subVector( TVector v ) {
		x -= v.mag * Math.cos(v.ang);
		y -= v.mag * Math.sin(v.ang);
		return this;
	}

}

/**
 * Angle helpers; cos and sin take degrees, while vectors store radians.
 */
public class TTrig {
	
	public static double deltaX;
	public static double deltaY;
	
	public static double cos(double x) {
		return Math.cos(Math.toRadians(x));
	}
	
	public static double sin(double x) {
		return Math.sin(Math.toRadians(x));
	}
	
	public static double arctan(double x, double y) {
		return Float11.atan2(y,x);
	}
	
	public static final double distance(double x, double y){
		return Math.sqrt(x * x + y * y);
	}

	public static final double distance(TPoint a, TPoint b){
		// Leaves the offsets in deltaX and deltaY for later reads, so it is not safe to call from
		// more than one thread at once.
		deltaX = b.x - a.x;
		deltaY = b.y - a.y;
		return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

	/**
	 * Solves a quadratic in the shared time factor for when the centres are rad apart, writing the
	 * two positions into n1 and n2.
	 */
	public static void findColPt( TPoint C1, TVector V1, TPoint C2, TVector V2, int rad, TPoint n1, TPoint n2 ) {

		/*** Matrix maths used for calculation of solution to collision equation */
		// |a| * K^2 + 2*<a,b> *K + |b|^2 -r^2 = 0;
		// where
		// A = P1 + ka V1
		// B = P2 + kb V2
		// a = V1
		// b = P2 - P1 + kb V2

		/*** Set up collision equation unknown factor K */
		double k1,k2;

		TPoint pVect1 = new TPoint(V1);
		TPoint pVect2 = new TPoint(V2);

		double t1 = (pVect1.x-pVect2.x)*(pVect1.x-pVect2.x)+(pVect1.y-pVect2.y)*(pVect1.y-pVect2.y);
		double t2 = 2*((pVect1.x-pVect2.x)*(C1.x-C2.x)+(pVect1.y-pVect2.y)*(C1.y-C2.y));
		double t4 = (C1.x-C2.x)*(C1.x-C2.x)+(C1.y-C2.y)*(C1.y-C2.y)-rad*rad;
		// A negative discriminant, meaning they never get close enough, gives NaN and so NaN
		// positions.
		double rooti = Math.sqrt(t2*t2-4*t1*t4);

		k1 = -(t2-rooti)/(2*t1);
		k2 = -(t2+rooti)/(2*t1);

		// Work out where the collision happens at this point
		// Use whatever K value is smaller
		// Factor in the travel of the point object along the velocity vector
		TPoint A = new TPoint(C1.x+k2*pVect1.x,C1.y+k2*pVect1.y);
		TPoint B = new TPoint(C2.x+k2*pVect2.x,C2.y+k2*pVect2.y);

		if (k1<0) System.out.println("K1 sub zero");
		n1.x = A.x;
		n1.y = A.y;	
		n2.x = B.x;
		n2.y = B.y;	

		// Equal velocities make t1 zero; both points are then pushed apart along their centre line
		// to rad apart, each taking half.
		if (t1==0) {
			// colliding points have the same velocity, so no solution... make collision point the average
			TVector nN = new TVector(new TPoint(C2.x-C1.x,C2.y-C1.y));
			nN.mag = rad - nN.mag;
			TPoint Npt = new TPoint(nN);
			n1.x = C1.x - Npt.x/2.0;
			n1.y = C1.y - Npt.y/2.0;
			n2.x = C2.x + Npt.x/2.0;
			n2.y = C2.y + Npt.y/2.0;	
		}

	}

	public static TPoint findIntersect(TPoint line1,TVector V1,TPoint line2,TVector V2) {
		
		TPoint End1 = new TPoint(V1);
		End1.add(line1);
		TPoint End2 = new TPoint(V2);
		End2.add(line2);
		return findIntersect(line1,End1,line2,End2);
	}
	
	// Line1 start, line1 end, line2 start, line2 end
	
	public static TPoint findIntersect(TPoint line1,TPoint end1,TPoint line2,TPoint end2) {

		double xinter,yinter;
		
		TLine L1 = new TLine(line2,end2);
		TLine L2 = new TLine(line1,end1);
		
		// Vertical lines are handled below only when their slopes differ.
		if (L1.m==L2.m) return null; // parallel lines have no single intersection
		
		if (L1.vertical) {
			xinter = line2.x;
			yinter = L2.m*xinter+L2.b;
		} else if (L2.vertical) {
			xinter = line1.x;
			yinter = L1.m*xinter+L1.b;
		} else {
			// Solves y = m1 x + b1 and y = m2 x + b2 for y.
			yinter = -(L1.m*L2.b-L2.m*L1.b)/(L2.m-L1.m); 
			if (L1.m==0) {
				// Takes x from the non-horizontal line to avoid dividing by zero.
				xinter = (yinter-L2.b)/L2.m;
			} else {
				xinter = (yinter-L1.b)/L1.m;
			}
		}
		
		return new TPoint(xinter,yinter);
	}

	/**
	 * True when ang lies on the anticlockwise sweep from ang1 to ang2, e.g. 0.5 is between 0 and
	 * 1.
	 */
	public static boolean between(double ang, double ang1, double ang2) {
		double m = normalise(ang2-ang1);
		double n = normalise(ang-ang1);
		if (n<=m) return true; else return false;
	}
	
	/**
	 * Maps into the range 0 to 2 pi, with both ends possible; large inputs loop many times.
	 */
	public static double normalise(double ang) {
		while (ang<0) ang+=2*Math.PI;
		while (ang>2*Math.PI) ang-=2*Math.PI;
		return ang;
	}

	public static double AngDiff(double A1, double A2) {
		return A1-A2;
	}

	public static double smallestAngDiff(double A1, double A2) {
		double dif = absAngDiff(A1,A2);
		if (dif>Math.PI) dif = 2*Math.PI - dif;
		return dif;
	}

	/**
	 * Smallest gap in either direction, always from 0 to pi.
	 */
	public static double absAngDiff(double A1, double A2) {
		double A1A2 = normalise(A1-A2);
		double A2A1 = normalise(A2-A1);
		return (A1A2 < A2A1) ? A1A2 : A2A1;
	}

	public static double dotProduct(TVector V1, TVector V2) {
		
		double theta = absAngDiff(V1.ang,V2.ang);
		return V1.mag * Math.cos(theta); 
		
	}
	
	public static double adotProduct(TVector V1, TVector V2) {
		
		double theta = AngDiff(V1.ang,V2.ang);
		return V1.mag * Math.cos(theta); 
		
	}

	// Perpendicular distance from line through lineStart and lineEnd to point
	
	public static double distanceToLine(TPoint lineStart, TPoint lineEnd, TPoint point) {
		
		// Takes |t| sin of the angle between the two directions as the perpendicular distance.
		TVector t0 = new TVector(new TPoint(lineEnd.x-lineStart.x,lineEnd.y-lineStart.y));
		TVector t = new TVector(new TPoint(point.x-lineStart.x,point.y-lineStart.y));
		
		double ang = absAngDiff(t.ang,t0.ang);
		return t.mag * Math.sin(ang);
		
	}
	
	// Distance from the interval between start and end to point.
	
	public static double distanceToInterval(TPoint point, TPoint start, TPoint end) {

		// t   = vector from start to end
		// t0  = vector from start to point
		// t00 = vector from end to point
		
		TPoint t = new TPoint( end.x-start.x, end.y-start.y ); 		// interval 1,2
		TPoint t0 = new TPoint( point.x - start.x, point.y - start.y );   // start to point
		TPoint t00 = new TPoint( point.x - end.x, point.y - end.y );  // end to point
		
		TVector T = new TVector(t);										// convert to Polar for magnitude and angle work
		TVector T0 = new TVector(t0);
		TVector T00 = new TVector(t00);
		
		double angle0 = smallestAngDiff( T0.ang, T.ang );
		double angle02 = smallestAngDiff( T00.ang, T.ang );

		double dist0 = distance(start,point);
		double dist02 = distance(end,point);
		
		// Work out distance via angles
		
		double dist2 = Math.abs((dist0*Math.sin(T0.ang-T.ang) + dist02*Math.sin(T00.ang-T.ang))/2);
		
		// Now determine if the point t is within the line, or not at all
		
		if (((angle0<Math.PI/2) && (angle02>Math.PI/2)) || ((angle0>Math.PI/2) && (angle02<Math.PI/2))) { // point lies alongside the interval
			return dist2;
		} else {
			return Math.min( dist0, dist02 );	
		}
		
	}

}

/**
 * Polar vector with a magnitude and an angle in radians. Each arithmetic method converts to a
 * Cartesian TPoint, combines there and converts back through TTrig.arctan and TTrig.distance.
 */
public class TVector {

	public double mag;
	public double ang;

	public TVector() {
		this.mag = 0;
		this.ang = 0;
	}

	public TVector(double mag, double ang) {
		this.mag = mag;
		this.ang = ang;
	}

	public TVector(TPoint c) {
		this.ang = TTrig.arctan( c.x , c.y );
		this.mag = TTrig.distance(c.x,c.y);
	}

	public TVector(TVector z) {
		this.ang = z.ang;
		this.mag = z.mag;
	}
	
	public TPoint getPoint() {
		// As a side effect, getPoint normalises this vector's own angle into 0..2π.
		this.ang = TTrig.normalise(this.ang);
		return new TPoint(this.mag*Math.cos(this.ang),this.mag*Math.sin(this.ang));
	}
	
	public void addPoint(TPoint p) {
		TPoint t = getPoint();
		t.add(p);
		TVector t1 = new TVector(t);
		this.ang = t1.ang;
		this.mag = t1.mag;
	}
	
	public void subPoint(TPoint p) {
		TPoint t = getPoint();
		t.subtract(p);
		TVector t1 = new TVector(t);
		this.ang = t1.ang;
		this.mag = t1.mag;
	}

	public void addVector(TVector v) {
		TPoint t = getPoint();
		TPoint t1 = v.getPoint();
		t.add(t1);
		TVector temp2 = new TVector(t);
		this.ang = temp2.ang;
		this.mag = temp2.mag;
	}

	public void subVector(TVector v) {
		TPoint t = getPoint();
		TPoint t1 = v.getPoint();
		// Adding the negated point subtracts v in Cartesian form.
		t.add(new TPoint(-t1.x,-t1.y));
		TVector temp2 = new TVector(t);
		this.ang = temp2.ang;
		this.mag = temp2.mag;
	}

}

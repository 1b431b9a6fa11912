public class TLine {
	
	public double m;
	public double b;
	public boolean vertical = false;

	public TLine(TPoint start, TPoint end) {
		if(start.x==end.x) { //sort out vertical slopes
			m = 0;
			vertical = true;
		} else { //should not divide by 0
			// Integer coordinates, if used, would truncate the slope before it reaches m.
			m = (start.y-end.y)/(start.x-end.x);
		}
		//normal for all lines:
		b = start.y - m*start.x;
	}
		
}

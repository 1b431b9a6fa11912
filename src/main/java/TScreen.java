/**
 * Static screen dimensions; the setters keep each half value at size divided by two, e.g. 101
 * gives 50.
 */
public class TScreen {

	public static int Width = 100;
	public static int Height = 100;
	public static int HalfWidth = 50;
	public static int HalfHeight = 50;
	public static int FullHeight = 221;
	
	public static void SetWidth(int Wid) { 
		TScreen.Width = Wid;
		HalfWidth = Wid/2;
	}
	
	public static void SetHeight(int Hght) { 
		TScreen.Height = Hght;
		HalfHeight = Hght/2;
	}
	
}

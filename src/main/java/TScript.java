/*
 * Loads a text resource into a Vector of lines split on newline bytes and walks it with the shared
 * cursor lineIndex. findNextMatch moves the cursor to the next line starting with a prefix, and
 * the parameter getters then parse comma-separated fields of that current line. getSubParams
 * searches ahead from the cursor without moving it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class TScript {
	
	public Vector lines;
	public int lineIndex = 0;

	public TScript(String name) {
		
		lines = new Vector();
		
		StringBuffer b = new StringBuffer();
		int x = 0;
		
		try {
			InputStream is;
			if ((is = getClass().getResourceAsStream(name)) != null) {
				do {
					// Each byte becomes one char, and text after the last newline is not added as
					// a line.
					if ((x = is.read()) != -1) {
						if (x == 10) {
							lines.addElement(new String(b));
							b = new StringBuffer();
						} else {
							b.append((char) x);
						}
					}
				} while (x != -1);
				is.close();
			} else {
				System.out.println("Could not find the script file:" + name);
			}
		}
		catch(IOException e) {

		}
		
	}
	
	public void nextLine() {
		lineIndex++;
	}
	
	public int countParams() {
	
		int x = 0;
		int y = 0;
		String s = getCurrentLine();
		
		while(s.indexOf(",",x) >= 0) {
			x = s.indexOf(",",x)+1;
			y++;
		}
		
		// Count of commas plus one, e.g. "a,b,c" gives 3 and a line with no comma gives 1.
		return y+1;
		
	}
	
	public boolean findNextMatch(String s) {
		
		// The search includes the current line, so repeated calls with the same prefix stay put
		// unless nextLine is called between them.
		for (int x=lineIndex; x<lines.size(); x++) {
			
			if (((String)lines.elementAt(x)).startsWith(s)) { 
				lineIndex = x;
				return true;
			}
		}
		return false;
		
	}
	
	public String getCurrentLine() {
		
		if (lineIndex >=lines.size()) return null;
		return (String)lines.elementAt(lineIndex);
		
	}
	
	public boolean LineMatches(String s) {
		
		String m = getCurrentLine();
		if (m==null) return false;
		if (m.startsWith(s)) return true;
		return false;
		
	}

	public String getStrParam(int ref) { 
	
		int x=0;
		int z=0;
		String s = getCurrentLine();

		// Walks to the ref-th comma; the field is the text after it up to the next comma or line
		// end, e.g. ref 1 of "A,10,20" gives "10".
		while (z<ref) {
			x = s.indexOf(',',x+1);
			z++;
			if (x==-1) return "";
		}
		
		int m = s.indexOf(',',x+1);
		
		if (x==-1) {
			return "";	
		}
		
		if (m==-1) return s.substring(x+1);
		return s.substring(x+1,m);

	}
	
	public int getIntParam(int ref) {
		// A field that is missing yields "", so parseInt throws NumberFormatException, as it does
		// for non-numeric text.
		return Integer.parseInt(getStrParam(ref).trim());
	}
	
	public int getIntSubParams(String search) {
		
		String s;

		// A line that is not found yields null from getSubParams, and so 0.
		if ((s = getSubParams(search))!=null) return Integer.parseInt(s.trim());
		return 0;
	}
	
	// This searches for a line that starts with the specified String, and then extracts a string parameter from
	// that line, starting with the first bracket ( and ending with the last )
	
	public String getSubParams(String search) {
		
		String s;
		for (int x=lineIndex; x<lines.size(); x++) {
			
			if ((s = (String)lines.elementAt(x)).startsWith(search)) { 
				StringBuffer b = new StringBuffer(s);
				// Removes the prefix plus one following character, then the last character, so
				// search "size" on "size(12)" yields "12".
				b.delete(0,search.length()+1);
				b.delete(b.length()-1,b.length());
				return new String(b);
			}
		}
		return null;
		
	}
	
}

/**
 * Reads the next level script from /levels/LevelN.lvl and rebuilds the bubbles and grid from it,
 * one level per call.
 */
public class TLevelLoader {
	
	/***********MEMBER VARIABLES**********************/
	public int currentLevel = 0; //last loaded level
	
	public String currentName = "NONE";
	public String subName;
	public int LevelTime; //time for the level in milliseconds.
	
	/**********PUBLIC FUNCTIONS***********************/
	
	public final void loadLevel(TBubbleControl bubbles, TDivot divot) {
		// Levels cycle 1..30, then repeat 10..30; the increment happens even if loading fails
		// below.
		currentLevel++;
		if(currentLevel>30) {
			currentLevel = 10; //fixed hard levels set to 10!
		}
		int x,y,strength,size,colour,x2,y2;
		int forecolour,levelcolour;
		//works out which file the level is in:
		String filetoload;
		filetoload = "Level"+String.valueOf(currentLevel);
		TScript levelscript = new TScript("/levels/"+filetoload+".lvl");
		
		//get the name of the level:
		currentName = levelscript.getSubParams("name");
		subName = levelscript.getSubParams("subname");
		LevelTime = levelscript.getIntSubParams("time")*1000; //levelscript value is in seconds
		// A time of 0 seconds, or whatever getIntSubParams gives when missing as 0, falls back to
		// 10000 ms.
		if(LevelTime==0) LevelTime = 10000; //default 10 seconds
		
		//get the grid size: if there is none then return immediately.
		if((colour = levelscript.getIntSubParams("gridsize"))==-1) {
			System.out.println("No gridsize for level:"+filetoload);
			return;
		}
		//now have grid size in colour:
		strength = colour;

		//pre-set the fore and level colours to defaults:
		levelcolour = 0xF08080;
		forecolour = 0x1010DF;
		
		//check for levelcolour in the levelfile?
		if(levelscript.findNextMatch("levelcolour")) {
			levelcolour = levelscript.getIntSubParams("levelcolour");
		}
		if(levelscript.findNextMatch("forecolour")) {
			forecolour = levelscript.getIntSubParams("forecolour");
		}

		//delete the old ones:
		bubbles.removeAll();
		
		//set up the grid and its colours:
		divot.setGridSize(strength);
		TDivot.levelColour = levelcolour;
		TDivot.foreColour = forecolour;
		divot.reset();
		
		//try to move to the string:
		if(!levelscript.findNextMatch("ball")) {
			System.out.println("Unable to find balls in level:"+filetoload);
			return;
		}
		//get the tile size
		int tilesx = TScreen.Width/strength; 
		int tilesy = TScreen.Height/strength;
		
		int minTile = Math.min(tilesx, tilesy);
		// Lines must come in order ball, hole, item, grid; each loop stops at the first line of
		// another kind.
		while(levelscript.LineMatches("ball")) {
			if(levelscript.getStrParam(5)=="") {
				strength = levelscript.getIntParam(1);
				// Size is a percentage of the smaller tile edge, clamped to 1..100; e.g. 50% of 30
				// gives 15.
				size = minTile*(levelscript.getIntParam(2))/100;
				if(size<1) size = 1;
				if(size>100) size = 100;
				// Script positions are tile indices, mapped to tile centres; e.g. index 2 with
				// tilesx 30 gives 75.
				x = tilesx/2 + levelscript.getIntParam(3)*tilesx;
				y = tilesy/2 + levelscript.getIntParam(4)*tilesy;
				colour = 0xFFFFFF;
				bubbles.addBall(strength,size,x,y,colour);
			} else {
				strength = levelscript.getIntParam(1);
				size = minTile*(levelscript.getIntParam(2))/100;//get percentage.
				if(size<1) size = 1;
				if(size>100) size = 100;
				x = tilesx/2 + levelscript.getIntParam(3)*tilesx;
				y = tilesy/2 + levelscript.getIntParam(4)*tilesy;
				colour = levelscript.getIntParam(5);
				bubbles.addBall(strength,size,x,y,colour);
			}
			levelscript.nextLine();
		}
		//get any holes:
		while(levelscript.LineMatches("hole")) {
			size = minTile*(levelscript.getIntParam(1))/100;
			if(size<1) size = 1;
			if(size>100) size = 100;
			x = tilesx/2 + levelscript.getIntParam(2)*tilesx;
			y = tilesy/2 + levelscript.getIntParam(3)*tilesy;
			colour = 0xFF00FF;
			if(levelscript.getStrParam(4)!="") {
				colour = levelscript.getIntParam(4);
			} 
			bubbles.addHole(size,x,y,colour);
			levelscript.nextLine();
		}
		//Now do items:
		while(levelscript.LineMatches("item")) { 
			strength = levelscript.getIntParam(1); //the strength/item typr
			size = minTile*(levelscript.getIntParam(2))/100; //the size
			if(size<1) size = 1;
			if(size>100) size = 100;
			x = tilesx/2 + levelscript.getIntParam(3)*tilesx; //the position x
			y = tilesy/2 + levelscript.getIntParam(4)*tilesy; //the position y
			colour = 0x000000; //default colour or maybe a specified colour
			if(levelscript.getStrParam(5)!="") {
				colour = levelscript.getIntParam(5);
			}
			bubbles.addItem(strength,size,x,y,colour);
			levelscript.nextLine();
		}
		//got to here, got Items and Holes and Balls.
		//now get the blocks:
		while(levelscript.LineMatches("grid")) {
			//coordinates:
			x = levelscript.getIntParam(1);
			y = levelscript.getIntParam(2);
			x2 = levelscript.getIntParam(3);
			y2 = levelscript.getIntParam(4);
			//type:
			colour = 2; //GRID
			if(levelscript.getStrParam(5)!="") {
				colour = levelscript.getIntParam(5);
			}
			//add it
			divot.addBlock(x,y,x2,y2,colour);
			levelscript.nextLine();
		}
		// Blocks are only committed to the grid after all grid lines are added.
		divot.apply();
		
		//finalize
		bubbles.finalizeLevel();
		bubbles.position(); //position
	}

}

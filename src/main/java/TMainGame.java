/*
 * Runs a bubble-steering game on a full-screen canvas, with a background thread that ticks about
 * every 40 ms. Each frame, run() measures how long the current state has lasted, tick() moves the
 * integer gameState machine forward, and paint() draws into an off-screen image that is then
 * copied to the screen. The key callbacks write the same fields from the event side: they set
 * direction bits in keyMask, move menu values, and switch states through the soft keys. State
 * changes reset stateStartTime so that elapsedTime restarts, and they clear needsRedraw so that
 * paint() rebuilds the static layer.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class TMainGame extends GameCanvas implements Runnable
{
  //Images
  public Image backBuffer;
  public Image titleImage;

  // The main vars..
  public TDivot divot;
  /**
   * Codes used below: 0 level intro, 1 playing, 2/3 time-out or lost ball (turning into 5/6), 4
   * level complete, 9-12 splash screens, 13 main menu, 14 loading, 15 difficulty list, 17 paused,
   * 19 skip prompt, 20 closing screen, 21 after the last level.
   */
  public int gameState;
  public TBubbleControl bubbleControl;
  public TLevelLoader levelLoader;

  // Bit mask of held direction keys: 1 up, 2 down, 4 right, 8 left
  public int keyMask;

  public int secondsTaken;

  // How long each splash screen is shown for (ms)
  public int splashTime = 4000;

  /**
   * False means paint() must clear the back buffer and redraw that state's static parts; paint()
   * sets it back to true, so most state changes clear it.
   */
  public boolean needsRedraw;

  // Timers...
  public long stateStartTime;
  /**
   * Holds the elapsed play time when pausing, so stateStartTime can be pushed forward on resume
   * and the paused period is not counted.
   */
  public long pausedTime;
  public long currentTime;
  /**
   * Set once per frame in run() before tick() and paint(), so both see the same value.
   */
  public long elapsedTime;

  public int difficulty;
  public int menuCursor;

  public int frameCredit = 25;

  public int lineHeight;
  public int topMargin;
  public int panelHeight;

  // Main vars...
  public boolean exitRequested;
  public boolean ready;

  public boolean isNokia;

  public boolean hashToggled;

  public BubblesMIDlet midlet;

  public Vector backBubbles;

  /**
   * Moves toward +25 while frames finish inside 40 ms and toward -25 while they overrun;
   * startLevel() resets it to 25.
   */
  public int sleepBudget;

  public TMainGame(BubblesMIDlet midlet)
  {
    // Passing false to GameCanvas keeps keyPressed and keyReleased callbacks delivered, and all
    // input handling below depends on them.
    super(false);
    this.midlet = midlet;
    // paint() returns at once while this is false, because the back buffer and game objects do not
    // exist yet.
    ready = false;
  }

  public final void initGame(Displayable displayable)
  {
    // Set the canvas to fullscreen mode...
    this.setFullScreenMode(true);

    //
    // Check if we're using a NOKIA
    //
      String text = System.getProperty("microedition.platform");
      // When the microedition.platform property contains the vendor string, isNokia is set, and
      // keyPressed then clears keyMask on every press so that only the newest direction is held.
      isNokia = false;
      if (text != null && text.indexOf("Nokia") >= 0) {
        System.out.println("NOKIA");
        isNokia = true;
      }

    // Initialise Vars...
    keyMask = 0;
    menuCursor = 1;
    exitRequested = false;
    difficulty = 1;

    // Initialse my back ground bubbles
    backBubbles = new Vector();

    // These are the vector that contain the background bubbles...
    for(int i = 0; i < 3; i++)
    {
      // Each of the three menu bubbles gets a size from 5 to 19, a random position and a random
      // 24-bit colour.
      TBubble bubble = new TBubble(0, 5 + TRandom.absrnd(15));
      bubble.pos = new TPoint(TRandom.absrnd(TScreen.Width), TRandom.absrnd(TScreen.FullHeight));
      bubble.colour = TRandom.absrnd(0xFFFFFF);
      backBubbles.addElement(bubble);
    }

    // Initialise the backbuffer...
    TScreen.SetWidth(displayable.getWidth());
    Font tempFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    // The playing height is the display height less 1.2 font heights. For example, a 208-pixel
    // display and a 14-pixel font give (int)(208 - 16.8) = 191, which leaves a 17-pixel strip at
    // the bottom.
    TScreen.SetHeight((int)(-tempFont.getHeight() * 1.2 + displayable.getHeight()));
    TScreen.FullHeight = displayable.getHeight();

    // The back buffer covers the full display height, including the bottom strip, and must be
    // created after TScreen holds the real sizes.
    backBuffer = Image.createImage(TScreen.Width,TScreen.FullHeight);

    // Initialise the main game classes
    divot = new TDivot();
    bubbleControl =  new TBubbleControl(divot);
    levelLoader = new TLevelLoader();

    // Load the images
    try
    {
      // If loading fails, the exception is only printed and titleImage stays unset.
      titleImage = Image.createImage("/title2.PNG");
    }
    catch(Exception e)
    {
      System.out.println("Could not load title, exception: " + e);
    }


    levelLoader.currentLevel = 1;

    // Starts the splash sequence. State 9 has no paint case, so it shows as a blank black screen
    // for splashTime before states 10-12.
    gameState = 9;

    needsRedraw = false;
    // Set only after every field paint() reads has been created.
    ready = true;

    // Continuing the example: lineHeight = 2 + (int)11.2 = 13, panelHeight = 17, and topMargin =
    // (17 - 13) / 2 = 2, which centres the time bar in the strip.
    lineHeight = 2 + (int)(tempFont.getHeight() * 0.8);

    // Space left under the playing area for the time bar
    panelHeight = TScreen.FullHeight - TScreen.Height;
    // the top margin
    topMargin = (panelHeight - lineHeight) / 2;

    // The game thread starts last, so its first tick() and paint() see a fully set-up object.
    Thread thread = new Thread(this);

    thread.start();
  }


  /**
   * Draws every background bubble into the given graphics. It is used only for the main menu.
   */
  public void showBackBubbles(Graphics g)
  {
    for(int i = 0; i < backBubbles.size(); i++)
    {
      TBubble bubble = (TBubble)(backBubbles.elementAt(i));
      bubble.paint(g);
    }
  }


  /**
   * Adds a small constant pull at angle pi/2 to each bubble's velocity every tick, then moves it.
   * The pull builds up, so a bubble speeds up until it is recycled.
   */
  public void updateBackBubbles()
  {
    for(int i = 0; i < backBubbles.size(); i++)
    {
      TBubble bubble = (TBubble)(backBubbles.elementAt(i));
      TVector g = new TVector(0.05, Math.PI / 2);
      bubble.vel.addVector(g);
      bubble.move();
      // Once a bubble has fully left the bottom edge, it is reborn above the screen (negative y)
      // with a new size and zero velocity, so the stream never runs out.
      if(bubble.pos.y > TScreen.FullHeight + bubble.size)
      {
        bubble.size = 5 + TRandom.absrnd(15);
        bubble.pos = new TPoint(TRandom.absrnd(TScreen.Width), -TRandom.absrnd(TScreen.FullHeight));
        bubble.vel = new TVector();
      }
    }
  }

  /**
   * Maps difficulty 0-3 to its label; any other value gives an empty string.
   */
  public String getDifficultyStr()
  {
    switch(difficulty)
    {
      case 0:
        return "Easy";
      case 1:
        return "Normal";
      case 2:
        return "Hard";
      case 3:
        return "Expert";
      default:
        return "";
    }
  }

  /**
   * Paints in two layers into backBuffer: a static layer that is redrawn only when needsRedraw is
   * false, then per-frame content for the current state, then overlay messages. The finished image
   * is then copied to the screen.
   */
  public void paint(Graphics g1)
  {
    if(!ready)
    {
      return;
    }

    Graphics g = backBuffer.getGraphics();

    // Static parts of the screen are only drawn once per state
    if(needsRedraw == false)
    {
       // The menu uses a dark blue background; every other state uses black.
       if(gameState == 13)
       {
       g.setColor(21, 1, 133);
       }
       else
       {
         g.setColor(0x000000);
       }

      g.fillRect(0, 0, TScreen.Width + 1, TScreen.FullHeight + 1);
      // Marking the static layer as done here means later frames skip the clear until something
      // sets needsRedraw to false again.
      needsRedraw = true;

      if(gameState == 1)
      {
        TText.drawTextBottomRight(g, levelLoader.currentLevel + "", 0x4040FF);
      }

      switch(gameState)
      {
        case 1:
          case 2:
          case 3:
          case 15:
            //
            // Redraw the Property Bar at the bottom...
            //
            g.setClip(0, TScreen.Height, TScreen.Width, TScreen.FullHeight - TScreen.Height);
            break;

         case 13:
            showBackBubbles(g);
            // Centres the title vertically on one third of the playing height.
            int imageY = TScreen.Height/3 - titleImage.getHeight()/2;

            g.drawImage(titleImage, TScreen.Width/2 , imageY, Graphics.TOP | Graphics.HCENTER);

          TText.setFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
          TText.drawButtonLeft(g, "Start", 0xFF4040);
          TText.drawButtonRight(g, "Exit", 0x4040FF);
          break;

          case 14:
            TText.drawMemoNew(g, "Loading...", 0.5, 0.5, 0x4040FF);
            break;

          case 17:
            TText.drawButtonLeft(g, "Quit", 0xFF4040);
            TText.drawButtonRight(g, "Continue", 0x4040FF);
            break;

          case 19:
            TText.drawButtonLeft(g, "Back", 0xFF4040);
            TText.drawButtonRight(g, "Skip", 0x4040FF);
            break;

          default:
            break;
      }
    }

    //
    // These are drawn every frame
    //

    switch(gameState)
    {
      // The clip keeps drawing inside the grid. The order is shadows, bubbles below the divot, the
      // divot, then bubbles above it, so later layers cover earlier ones.
      case 0:
      case 1:
      case 17:
      case 19:
         g.setClip(TDivot.gx, TDivot.gy, (int)divot.gridWidth, (int)divot.gridHeight);
        // Draw the squares and shadows...
        // Shadows...
        g.drawImage(divot.shadows, TDivot.gx,TDivot.gy, 0);
        // Now show the bubbles...
        bubbleControl.paintUnderDivot(g);
        // Now the divot
           divot.paint(g);
        // Now the bubbles over the divot...
        bubbleControl.paintOverDivot(g);
        break;

      case 5:
        // These message states clear needsRedraw themselves, so the screen is cleared and rebuilt
        // every frame while they last.
        needsRedraw = false;
        if(levelLoader != null)
        {
          TText.drawMemoNew(g, "Time out!", 0.5, 0.2, 0x4040FF);
          TText.drawMemoNew(g, "Try again...", 0.5, 0.4, 0xFF4040);
        }
        break;

      case 6:
        needsRedraw = false;
        if(levelLoader != null)
        {
          TText.drawMemoNew(g, "Lost ball!", 0.5, 0.2, 0x4040FF);
          TText.drawMemoNew(g, "Try again...", 0.5, 0.4, 0xFF4040);
        }
        break;

          case 10:
            // Fade the text in and then out over the splash time
            double col;
            // col rises from 0 to 1 at half of splashTime, then falls back. With splashTime 4000
            // ms: 1000 ms gives 0.5, 2000 gives 1, 3000 gives 2 - 1.5 = 0.5, and past 4000 a
            // negative value is clamped to 0. The value drives both the text and shadow colours.
            col = 2.0 * ((double)elapsedTime / splashTime);
            if(col > 1)
            {
              col = 2 - col;
            }
            if(col < 0)
            {
              col = 0;
            }

            TText.drawString(g, "A Quiet Studio", TScreen.Height/2 -20, TItemDisplay.transCol(0x000000,  0xFFFFFF, col, 0.0, 1.0),  TItemDisplay.transCol(0x000000, 0x404040, col, 0.0, 1.0));
            TText.drawString(g, "Presents", TScreen.Height/2 +10, TItemDisplay.transCol(0x000000,  0xFFFFFF, col, 0.0, 1.0),  TItemDisplay.transCol(0x000000, 0x404040, col, 0.0, 1.0));
            break;
          // Second splash screen, using the same fade ramp as state 10.
          case 11:
            double col2;
            col2 = 2.0 * ((double)elapsedTime / splashTime);
            if(col2 > 1)
            {
              col2 = 2 - col2;
            }
            if(col2 < 0)
            {
              col2 = 0;
            }
            TText.drawString(g, "Some Idle Hours", TScreen.Height/2 -20, TItemDisplay.transCol(0x000000,  0xFFFFFF, col2, 0.0, 1.0),  TItemDisplay.transCol(0x000000, 0x404040, col2, 0.0, 1.0));
            TText.drawString(g, "Studio Work", TScreen.Height/2 +10, TItemDisplay.transCol(0x000000,  0xFFFFFF, col2, 0.0, 1.0),  TItemDisplay.transCol(0x000000, 0x404040, col2, 0.0, 1.0));
            break;
            // Third splash screen, using the same fade ramp.
            case 12:
              double col3;
            col3 = 2.0 * ((double)elapsedTime / splashTime);
            if(col3 > 1)
            {
              col3 = 2 - col3;
            }
            if(col3 < 0)
            {
              col3 = 0;
            }
            TText.drawString(g, "Demo Beta 0.9", TScreen.Height/2 -20, TItemDisplay.transCol(0x000000,  0xFFFFFF, col3, 0.0, 1.0),  TItemDisplay.transCol(0x000000, 0x404040, col3, 0.0, 1.0));
            TText.drawString(g, "With Rainbow Hues!", TScreen.Height/2 +10, TItemDisplay.transCol(0x000000,  0xFFFFFF, col3, 0.0, 1.0),  TItemDisplay.transCol(0x000000, 0x404040, col3, 0.0, 1.0));
            break;

         case 13:
            // The menu row chosen by menuCursor (1 level, 2 difficulty) is drawn in the highlight
            // colour.
            int highlight = 0xFF4040;
            if(menuCursor == 1)
              TText.drawMemoNew(g, "Level: " + levelLoader.currentLevel, 0.5, 0.65, highlight);
            else
              TText.drawMemoNew(g, "Level: " + levelLoader.currentLevel, 0.5, 0.65, 0x4040FF);

            if(menuCursor == 2)
              TText.drawMemoNew(g, "Difficulty: " + getDifficultyStr(), 0.5, 0.8, highlight);
            else
              TText.drawMemoNew(g, "Difficulty: " + getDifficultyStr(), 0.5, 0.8, 0x4040FF);
            break;

          case 14:
            TText.drawMemoNew(g, "Loading...", 0.5, 0.5, 0x4040FF);
            break;

         case 15:
            // Lists all four difficulties and highlights the current one; up and down in
            // keyPressed change it in this state.
            highlight = 0xFF4040;

            if(difficulty == 0)
              TText.drawMemoNew(g, "Easy", 0.5, 0.1, highlight);
            else
              TText.drawMemoNew(g, "Easy", 0.5, 0.1, 0x4040FF);
            if(difficulty == 1)
              TText.drawMemoNew(g, "Normal", 0.5, 0.3, highlight);
            else
              TText.drawMemoNew(g, "Normal", 0.5, 0.3, 0x4040FF);
            if(difficulty == 2)
              TText.drawMemoNew(g, "Hard", 0.5, 0.5, highlight);
            else
              TText.drawMemoNew(g, "Hard", 0.5, 0.5, 0x4040FF);
            if(difficulty == 3)
              TText.drawMemoNew(g, "Expert", 0.5, 0.7, highlight);
            else
              TText.drawMemoNew(g, "Expert", 0.5, 0.7, 0x4040FF);

            TText.drawButtonLeft(g, "Go!", 0xFF4040);
            TText.drawButtonRight(g, "Back", 0xFF4040);
           break;

         case 18:
            TText.drawMemoNew(g, "Level: " + levelLoader.currentLevel, 0.5, 0.5, 0xFF4040);
            TText.drawButtonLeft(g, "Back", 0xFF4040);
            break;

         case 20:
            TText.drawMemoNew(g, "Thanks for playing!", 0.5, 0.3, 0xFFFFFF);
            TText.drawMemoNewSmall(g, "Please send comments to:", 0.5, 0.5, 0x4040FF);
            TText.drawMemoNewSmall(g, "feedback@", 0.5, 0.7, 0xFF4040);
            TText.drawMemoNewSmall(g, "mail.example", 0.5, 0.8, 0xFF4040);
            break;

         case 21:
            TText.drawMemoNewSmall(g, "That's the last", 0.5, 0.3, 0xFFFFFF);
            TText.drawMemoNewSmall(g, "Demo level!", 0.5, 0.4, 0xFFFFFF);
            TText.drawMemoNewSmall(g, "Starting back at", 0.5, 0.5, 0x4040FF);
            TText.drawMemoNewSmall(g, "Level 10...", 0.5, 0.6, 0xFF4040);
            break;

         default:
            break;
    }


    if(gameState == 17)
    {
      TText.drawMemoNew(g, "Paused", 0.5, 0.5, 0xFFFFFF);
    }
    else
      if(gameState == 19)
    {
      TText.drawMemoNew(g, "Skip level?", 0.5, 0.5, 0xFFFFFF);
    }
    else
      if(gameState == 4 && levelLoader != null)
    {
      TText.drawMemoNew(g, "Level complete!", 0.5, 0.2, 0x4040FF);
      TText.drawMemoNew(g, "Time taken:", 0.5, 0.5, 0xFFFFFF);
      // Uses the plural only above one, so 0 and 1 both read "second".
      if(secondsTaken > 1)
          TText.drawMemoNew(g, "" + String.valueOf(secondsTaken) + " seconds", 0.5, 0.65, 0xFFFFFF);
      else
        TText.drawMemoNew(g, "" + String.valueOf(secondsTaken) + " second", 0.5, 0.65, 0xFFFFFF);
    }
      else
        if(gameState == 0 && levelLoader != null)
    {
      TText.drawMemoNew(g, "Level " + levelLoader.currentLevel, 0.5, 0.15, 0xFFFFFF);
      TText.drawMemoNew(g, levelLoader.currentName, 0.5, 0.5, 0xFF4040);
      if(levelLoader.subName != "")
      {
        TText.drawMemoNew(g, levelLoader.subName, 0.5, 0.3, 0xFFFFFF);
      }
      // LevelTime is already scaled by difficulty here, because startLevel() ran before state 0
      // was entered.
      TText.drawMemoNew(g, "Time: " + String.valueOf(levelLoader.LevelTime / 1000) + " seconds", 0.5, 0.7, 0x4040FF);

      g.setClip(0, TScreen.Height, TScreen.Width, TScreen.FullHeight);

      TText.drawButtonLeft(g, "Start", 0xFF4040);
      TText.drawButtonRight(g, "Skip", 0x4040FF);
    }

    if(gameState == 1 && levelLoader != null)
    {
      //
      // The time bar at the bottom...
      //
      double score = 1 - ((double)elapsedTime / levelLoader.LevelTime);

      if(gameState == 0)
      {
        score = 1;
      }

            g.setClip(0, TScreen.Height, TScreen.Width, panelHeight);

      // The bar is drawn 2 pixels from the left edge and spans 70% of the screen width inside the
      // bottom strip.
      TItemDisplay.paintBar(g, 2,TScreen.Height + topMargin, (int)(TScreen.Width * 0.7), lineHeight,  score);

    }

    // The frame reaches the screen only through this copy of the back buffer.
    g1.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

  }

  /**
   * Loads the level the loader is on into bubbleControl and divot, scales its time limit by
   * difficulty, and resets the timer, input mask and sleep budget.
   */
  public final void startLevel()
  {
    stateStartTime = System.currentTimeMillis();

     levelLoader.loadLevel(bubbleControl, divot);

    // The level time is scaled by the difficulty
    switch(difficulty)
    {
      case 0:
        levelLoader.LevelTime *= 8;
        break;
      case 1:
        levelLoader.LevelTime *= 4;
        break;
      case 2:
        levelLoader.LevelTime *= 2;
        break;
      case 3:
        levelLoader.LevelTime *= 1;
        break;
      default:
        break;
    }
    bubbleControl.difficulty = difficulty;

    // The timestamp is taken again after loading, so the load itself does not count toward
    // elapsedTime.
    stateStartTime = System.currentTimeMillis();

    keyMask = 0;
    // Clears held directions so a key held through the level change applies no thrust.
    sleepBudget = 25;
  }

  /**
   * Advances the state machine once per frame using elapsedTime. Transient states (2, 3, 5, 6, 14)
   * turn into the next state on the next tick.
   */
  public void tick()
  {
      if(levelLoader == null)
      {
        return;
      }
    switch(gameState)
    {
      case 0:
        return;
      case 1:
         // Thrust from held keys is applied before the bubbles update, so input takes effect in
         // the same frame.
         applyKeyThrust();

        bubbleControl.update();
        if(bubbleControl.isLevelComplete())
        {
          try
          {
            // The cast binds before the division, so elapsedTime is made an int and then divided.
            // For example, 23456 ms gives 23.
            secondsTaken = (int)elapsedTime/1000;

            stateStartTime = System.currentTimeMillis();

            // Level 30 ends the run and leads to state 21 instead of the normal level-complete
            // screen.
            if(levelLoader.currentLevel == 30)
            {
              gameState = 21;
            }
            else
            {
            gameState = 4;
            }
          }
          catch(Exception e)
          {
            System.out.println("ae Error");
          }
        }

        // A time-out and a lost ball both step the level back by one, because the retry path goes
        // through startLevel, which loads the level the loader is on; the decrement cancels the
        // advance that loading makes. A ball lost in the tick the time runs out counts as the
        // time-out, so the level steps back once.
        if(elapsedTime > levelLoader.LevelTime)
        {
          levelLoader.currentLevel--;
          gameState = 2;
          needsRedraw = false;
        }
        else if(bubbleControl.isBallLost())
        {
          levelLoader.currentLevel--;
          gameState = 3;
          needsRedraw = false;
          return;
        }
        break;
      case 2:
        gameState = 5;
        return;
      case 3:
        gameState = 6;
        return;

      case 4:
        try
        {
            needsRedraw = false;
            // Waits just over 50 ms in this state before loading the next level and showing its
            // intro.
            if(elapsedTime > 50)
            {
              TItemDisplay.Initialise();
                 System.gc();
                startLevel();
                gameState = 0;
               // currentTime was read at the start of the frame, before loading, so time spent in
               // startLevel() counts toward the intro state's elapsed time.
               stateStartTime = currentTime;
            }
            return;
        }
        catch(Exception e)
        {
          System.out.println("4E Error");
          return;
        }

       case 5:
        // Retrying after a time-out or lost ball reloads through startLevel(); the decrement made
        // in state 1 decides which level this is.
        startLevel();
        needsRedraw = false;
         stateStartTime = System.currentTimeMillis();
         gameState = 0;
        return;

        case 6:
        startLevel();
        needsRedraw = false;
         stateStartTime = System.currentTimeMillis();
         gameState = 0;
        return;

          case 9:
          case 10:
          case 11:
          case 12:
            // Move on to the next splash screen once its time is up
            if(elapsedTime > splashTime)
          {
              needsRedraw = false;
              // Each splash state lasts splashTime, and stateStartTime is reset so the next fade
              // starts from 0. State 12 steps to 13, the main menu.
              gameState++;
              stateStartTime = System.currentTimeMillis();
              if(gameState > 13)
              {
                  gameState = 0;
                  return;
              }
          }
          break;

      case 13:
        // The menu animates its bubbles, and clearing needsRedraw each tick makes paint() clear
        // the buffer so the bubbles do not leave trails.
        updateBackBubbles();
        needsRedraw = false;
        return;
      case 14:
        needsRedraw = false;
        // Loading happens in the tick right after state 14 is set; the level intro then waits in
        // state 0 for a key release.
        startLevel();
         stateStartTime = System.currentTimeMillis();
        gameState = 0;
        return;
      case 15:
        return;
      case 19:
        return;

      case 20:
        if(elapsedTime > splashTime)
        {
          // The closing screen stays up for splashTime, then the MIDlet is destroyed.
          midlet.destroyApp(true);
          return;
        }
        break;

      case 21:
        if(elapsedTime > splashTime)
        {
          // After the final-level message has shown for splashTime, the level the loader is on is
          // loaded and its intro is shown.
          TItemDisplay.Initialise();
          startLevel();
          gameState = 0;
          stateStartTime = System.currentTimeMillis();
        }
        break;

      default:
        break;
    }
  }

  // Fixed-rate loop: roughly 40 ms per frame
  public void run()
  {
    // Any exception escaping the loop is printed and ends the game thread.
    try
    {
      long val;

      while(!exitRequested)
      {
        currentTime = System.currentTimeMillis();
        elapsedTime = currentTime - stateStartTime;

        tick();
        repaint();

        // Blocks until the pending paint has finished, so the measured frame time includes
        // drawing.
        serviceRepaints();
        // Everything repainted and updated...
        // val is the time this frame's update and repaint took, so the sleep tops each frame up
        // to about 40 ms; a slow frame skips sleeping and lowers sleepBudget.
        val = System.currentTimeMillis() - currentTime;

        // For example, a frame that took 15 ms sleeps 25 ms, so frames start about 40 ms apart.
        if(val < 40)
        {
          try
          {
            Thread.sleep(40 - val);
            sleepBudget++;
            if(sleepBudget > 25)
            {
              sleepBudget = 25;
            }
          }
          catch(Exception e)
          {
            System.out.println("EXCEPTION");
          }
        }
        else
        {
          // An overrunning frame does not sleep at all; the next frame starts at once.
          sleepBudget--;
        }
        if(sleepBudget < -25)
        {
          sleepBudget = -25;
        }
      }
    } // try
    catch(Exception exception)
    {
            System.out.println("Exception:" + exception.getMessage());
    }
  } // run

  /**
   * Clears the direction bits that keyPressed set, then handles states where letting go of any key
   * acts.
   */
  public final void keyReleased(int keyCode)
  {
    int gameKey = 0;
    try
    {
      // getGameAction can throw for key codes it does not map; gameKey then stays 0 and only the
      // raw keyCode checks apply.
      gameKey = getGameAction(keyCode);
    }
    catch(Exception e)
    {
    }

    switch(gameKey)
    {
      case Canvas.UP:
        case Canvas.KEY_NUM2:
      keyMask &= ~(1);
      break;

      case Canvas.LEFT:
        case Canvas.KEY_NUM4:
      keyMask &= ~(8);
      break;

      case Canvas.RIGHT:
        case Canvas.KEY_NUM6:
      keyMask &= ~(4);
      break;

      case Canvas.DOWN:
        case Canvas.KEY_NUM8:
      keyMask &= ~(2);
      break;

      default:
      break;
     }

    // The diagonal number keys each cleared two bits: 1 left+up, 3 up+right, 7 left+down, 9
    // down+right, matching the bits set in keyPressed.
    if(keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM7)
    {
      keyMask &= ~(8);
    }
    if(keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3)
    {
      keyMask &= ~(1);
    }
    if(keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM9)
    {
      keyMask &= ~(2);
    }
    if(keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM9)
    {
      keyMask &= ~(4);
    }

    switch(gameState)
    {
      // Releasing a key on the level intro starts play, and the timer restarts here so time spent
      // reading the intro is not counted. The right soft key switches to state 14 on press, so its
      // release never reaches this case.
      case 0:
        if(isNokia == true)
          keyMask = 0;
        stateStartTime = System.currentTimeMillis();
        needsRedraw = false;
        gameState = 1;
        return;
      case 9:
      case 10:
      case 11:
      case 12:
        // Any key skips the splash screens
        gameState = 13;
        needsRedraw = false;
        break;
      default:
        break;
    }

  } // key released

  /**
   * Sets direction bits, edits menu values, and then handles the soft keys, checking the current
   * state before each change.
   */
  public final void keyPressed(int keyCode)
  {
    if(isNokia == true)
      keyMask = 0;
    int gameKey = 0;
    try
    {
      gameKey = getGameAction(keyCode);
    }
    catch(Exception e)
    {
    }
   // The diagonal number keys set two direction bits each, so one key gives combined thrust.
   if(keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM7)
    {
        keyMask |= (8);
    }
    if(keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3)
    {
        keyMask |= (1);
    }
    if(keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM9)
    {
        keyMask |= (2);
    }
     if(keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM9)
    {
        keyMask |= (4);
    }

    // Flips hashToggled on each press of the pound key.
    if(keyCode == Canvas.KEY_POUND)
    {

      if(hashToggled == true)
      {
        hashToggled = false;
      }
      else
      {
        hashToggled = true;
      }

    }

    switch(gameKey)
    {
      case Canvas.UP:
      case Canvas.KEY_NUM2:
      // Up moves the menu cursor toward row 1 and stops there; on the difficulty list it lowers
      // difficulty, stopping at 0.
      if(gameState == 13)
      {
        needsRedraw = false;
        menuCursor--;
        if(menuCursor < 1)
          menuCursor = 1;
      }

       if(gameState == 15)
      {
          difficulty--;
          if(difficulty <= 0)
          {
            difficulty = 0;
          }
      }

         keyMask |= (1);
         break;

      case Canvas.LEFT:
      case Canvas.KEY_NUM4:
       keyMask |= (8);
          // On the menu, left lowers the level (minimum 1) or the difficulty (minimum 0),
          // depending on the highlighted row.
          if(gameState == 13)
      {
        needsRedraw = false;
        if(menuCursor == 1)
        {
        levelLoader.currentLevel --;
        if(levelLoader.currentLevel < 1)
        {
          levelLoader.currentLevel = 1;
        }
        }
        if(menuCursor == 2)
        {
          difficulty--;
          if(difficulty <= 0)
          {
            difficulty = 0;
          }
        }
        needsRedraw = false;
      }
      break;

      case Canvas.RIGHT:
      case Canvas.KEY_NUM6:
      {
          keyMask |= (4);

         // On the menu, right raises the level (maximum 30) or the difficulty (maximum 3).
         if(gameState == 13)
      {
        needsRedraw = false;
        if(menuCursor == 1)
        {
        levelLoader.currentLevel ++;
        if(levelLoader.currentLevel > 30)
        {
          levelLoader.currentLevel = 30;
        }
        }
        if(menuCursor == 2)
        {
          difficulty++;
          if(difficulty >= 3)
          {
            difficulty = 3;
          }
        }
      }
      break;
      }

      case Canvas.DOWN:
      case Canvas.KEY_NUM8:
       {
       // Down moves the cursor toward row 2; on the difficulty list it raises difficulty, stopping
       // at 3.
       if(gameState == 13)
      {
        needsRedraw = false;
        menuCursor++;
        if(menuCursor > 2)
          menuCursor = 2;
      }

     if(gameState == 15)
      {
        difficulty++;
          if(difficulty > 3)
          {
            difficulty = 3;
          }
      }

       keyMask |= (2);
      }
      break;

      case Canvas.FIRE:
          // Fire acts as the left soft key outside of play
          if(gameState != 1)
          {
            keyCode = -6;
          }
      break;

      default:
      break;
    }

    // Handles the soft keys by raw key code, including a fire press that was rewritten to -6
    // above.
    switch(keyCode)
    {
      // Right soft key
      case -7:
      // While playing, the right soft key stores the elapsed time and opens the skip prompt, which
      // pauses the timer.
      if(gameState == 1)
      {
        pausedTime = (System.currentTimeMillis() - stateStartTime);
        needsRedraw = false;
        gameState = 19;
        return;
      }
      if(gameState == 0)
      {
        gameState = 14;
        needsRedraw = false;
        return;
      }
      // Confirming a skip goes through loading, which loads the level the loader is on.
      if(gameState == 19)
      {
        gameState = 14;
        needsRedraw = false;
        return;
      }
      if(gameState == 15)
      {
        gameState = 13;
        needsRedraw = false;
        return;
      }
      if(gameState == 13)
      {
        stateStartTime = System.currentTimeMillis();
        gameState = 20;
        needsRedraw = false;
        return;
      }
      if(gameState == 17)
      {
        // Resume shifts the start time by the stored elapsed time. For example, pausing at 12000
        // ms and resuming at time T sets stateStartTime to T - 12000, so the timer continues from
        // 12000.
        stateStartTime = System.currentTimeMillis() - pausedTime;
        gameState = 1;
        needsRedraw = false;
      }
      break;

      // Left soft key
      case -6:
        needsRedraw = false;
        switch(gameState)
        {
          case 0:
            return;
          case 1:
            // While playing, the left soft key pauses and keeps the elapsed time in pausedTime.
            pausedTime = (System.currentTimeMillis() - stateStartTime);
            gameState = 17;
            return;
          case 13:
            needsRedraw = false;
            gameState = 14;
            // Starting from the menu lowers the level by one before loading, the same step the
            // time-out path in tick() takes before reloading.
            levelLoader.currentLevel --;
            return;
          case 15:
            gameState = 13;
            return;
          case 16:
            gameState = 13;
            return;
          case 17:
            gameState = 13;
            return;
          case 18:
            gameState = 13;
            return;
          case 19:
            // Choosing Back on the skip prompt resumes play with the timer shifted by pausedTime,
            // as for a resume from pause.
            gameState = 1;
            stateStartTime = System.currentTimeMillis() - pausedTime;
            needsRedraw = false;
            return;
          default:
            return;
        }

      default:
      break;
    }
  }

  /**
   * Adds one thrust vector of size 0.8 to bubbleControl for each held direction bit: up at 3pi/2,
   * down at pi/2, right at 0, left at pi. Two bits give two separate thrusts, so opposite keys
   * held together both apply.
   */
  public final void applyKeyThrust()
  {
         if((keyMask & 1) == 1)
        {
            TVector v = new TVector(0.8, 3 * Math.PI / 2);
            bubbleControl.applyThrust(v);
        }

    if((keyMask & 2) == 2)
        {
            TVector v = new TVector(0.8, Math.PI / 2);
            bubbleControl.applyThrust(v);
        }

     if((keyMask & 4) == 4)
        {
            TVector v = new TVector(0.8, 0.0);
            bubbleControl.applyThrust(v);
        }

     if((keyMask & 8) == 8)
        {
            TVector v = new TVector(0.8, Math.PI);
            bubbleControl.applyThrust(v);
        }
  }

}

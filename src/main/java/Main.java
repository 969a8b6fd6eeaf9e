/*
 * Acts as the MIDlet entry point. It creates the game canvas and game logic once, then runs the
 * whole game on one worker thread. That thread steps through setup, loading, the menu and the main
 * loop, and then destroys the app. The class also holds global screen sizes, a shared Random, and
 * per-frame key state: updateKeyStates turns the public keyPressed and keyTapped flags into held
 * and just-pressed flags and an idle count.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet implements Runnable
{
	private Thread thread;
	
	private GameScreen gameCanvas;
	private GameLogic gameLogic;
	
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	
	public static int viewWidth = 240;
	public static int viewHeight = 288;

	public static int hudHeight = 18;
	
	private static int repaintCount = 0;
	
	public static Main instance = null;
	
	public static int idleCounter = 0;
	
	private static final int KEY_COUNT = 7;

	// Keypad characters followed by negative device key codes
	public static int[] keyLeft      = { '4', -3 };
	public static int[] keyRight     = { '6', -4 };
	public static int[] keyUp        = { '2', -1 };
	public static int[] keyDown      = { '8', -2 };
	public static int[] keyFire      = { -5, '5', -5 };
	public static int[] keyLeftSoft  = { -6, -6 };
	public static int[] keyRightSoft = { -7, -7 };

	/**
	 * Cleared by every updateKeyStates call, so a tap that is released within one frame still
	 * counts as held for that frame.
	 */
	public static boolean[] keyTapped = new boolean[ KEY_COUNT ];

	private static boolean[] keyHeld = new boolean[ KEY_COUNT ];
	public static boolean[] keyPressed = new boolean[ KEY_COUNT ];
	/**
	 * Held flags from the previous frame, compared against keyHeld to detect new presses.
	 */
	private static boolean[] keyHeldLast = new boolean[ KEY_COUNT ];
	
	private static int inputIndex = 0;
	/**
	 * A ring of the last 8 recorded keys, with -1 marking empty slots after clearInput.
	 */
	private static byte[] inputBuffer = new byte[ 8 ];	
	
	public static Random random;
	
	protected void startApp()
	{
		// A later startApp call, such as after a pause, only unpauses the world state and keeps
		// the existing thread and objects.
		if( instance != null )
		{
			if( instance.gameCanvas.state == GameScreen.STATE_WORLD )
				GameScreen.paused = false;

			return;
		}

		instance = this;
		
		gameCanvas = new GameScreen();
		gameLogic = new GameLogic();

		random = new Random();
		
		for( int i = 0; i < keyPressed.length; i++ )
		{
			keyPressed[ i ] = false;
			keyHeldLast[ i ] = false;
			keyTapped[ i ] = false;
			keyHeld  [ i ] = false;
		}
		
		thread = new Thread( this );
		thread.start();
	}
	
	protected void pauseApp()
	{
	}

	protected void destroyApp( boolean unconditional ) throws MIDletStateChangeException
	{
		thread = null;
		
		gameCanvas = null;
		gameLogic = null;
		
		System.gc();
		
		Display.getDisplay( this ).setCurrent( null );
		super.notifyDestroyed();
	}
	
	public void run()
	{
		// The setup steps must run in this order on the same thread; when the game loop exits,
		// resources are released and the app destroys itself.
		if( gameCanvas != null )
		{
			Display.getDisplay( this ).setCurrent( gameCanvas );

			gameCanvas.initGame();

			if( !LoadState.load() )
				gameCanvas.runLoop();

			gameCanvas.initStorage();

			if( !MenuState.started )
				MenuState.start();

			if( gameCanvas.loadGame() )
				gameCanvas.gameLoop();

			gameCanvas.releaseResources();
		}
		
		try
		{
			destroyApp( true );
		}
		catch( MIDletStateChangeException msce )
		{
		}
	}

	public static void requestRepaint()
	{
		// Depends on instance, so it can only be called after startApp has run.
		repaintCount++;
		instance.gameCanvas.repaint();
	}

	public static GameScreen getGameCanvas()
	{
		return instance.gameCanvas;
	}
	
	public static GameLogic getGameLogic()
	{
		return instance.gameLogic;
	}
	
	public static void updateKeyStates()
	{
		// Copying last frame's state first lets isKeyJustPressed see the change from released to
		// held.
		for( int i = 0; i < keyPressed.length; i++ )
			keyHeldLast[ i ] = keyHeld[ i ];
			
		boolean any = false;

		for( int i = 0; i < keyPressed.length; i++ )
		{
			if( keyPressed[ i ] || keyTapped[ i ] )
			{
				keyHeld[ i ] = true;
				any = true;
			}
			else
				keyHeld[ i ] = false;

			keyTapped[ i ] = false;
		}

		// Counts frames with no key held and resets to 0 on any key.
		if( any )
			idleCounter = 0;
		else
			idleCounter++;
	}

	public static boolean isKeyHeld( int key )
	{
		if( key < keyHeld.length )
			return keyHeld[ key ];
			
		return false;
	}

	/**
	 * True for exactly one frame per press, the first frame on which the key is held.
	 */
	public static boolean isKeyJustPressed( int key )
	{
		if( key < keyHeld.length )
			if( keyHeld[ key ] && !keyHeldLast[ key ] )
				return true;
		return false;
	}

	public static void recordInput( int key )
	{
		// The & 7 keeps the index within 0..7, so the ninth key overwrites the first; each key is
		// stored cut down to a byte.
		inputBuffer[ inputIndex++ ] = ( byte )key;
		inputIndex &= 7;
	}

	public static void clearInput()
	{
		for( int i = 0; i < inputBuffer.length; i++ )
			inputBuffer[ i ] = -1;

		idleCounter = 0;
	}

	public static void resetKeys()
	{
		for( int i = 0; i < keyPressed.length; i++ )
		{
			keyHeldLast[ i ] = false;
			keyHeld[ i ] = false;
			
			keyPressed[ i ] = false;
			keyTapped[ i ] = false;
		}
	}
	
	public static Font getFont( int type )
	{
		switch( type )
		{
			case 0x00:
				return Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
			case 0x01:
				return Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
			case 0x02:
				return Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
			case 0x03:
				return Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
			case 0x04:
				return Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
		}
		
		// Any type other than 0 to 4 gives null.
		return null;
	}
}

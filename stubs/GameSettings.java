// Plain stand-in for a distributor's "more games" portal, which is not this game's code
// and no registry serves. No portal is configured here: it offers no extra menu entry,
// holds no data of its own and never takes the player out of the game.
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameSettings
{
	public static int mode = 0;
	public static int choice = 0;
	public static boolean showExtra = false;
	public static String extraLabel = "";

	public static void load( MIDlet midlet, boolean entering )
	{
	}

	public static void apply( int choice, boolean entering, boolean leave )
	{
	}

	public static boolean hasSavedData()
	{
		return false;
	}

	public static void draw( Graphics g )
	{
	}
}

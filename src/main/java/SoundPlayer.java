/*
 * Plays the voice clip from its start, but only when both its own flag and GameScreen.soundEnabled
 * are on. The player is created lazily, and again once it has been closed. Start failures are
 * ignored, and stop hands the same player to GameLogic.stop.
 */
import javax.microedition.media.Player;

// Hugo's voice, heard while his speech bubble is open
public final class SoundPlayer
{
	public static boolean enabled = false;

	private static Player voice = null;

	public static void play()
	{
		if( !enabled || !GameScreen.soundEnabled )
			return;

		if( voice == null || voice.getState() == Player.CLOSED )
			voice = GameLogic.createPlayer( "/voice.wav" );

		try
		{
			if( voice != null )
			{
				voice.setMediaTime( 0 );
				voice.start();
			}
		}
		catch( Exception e )
		{
		}
	}

	public static void stop()
	{
		GameLogic.stop( voice );
	}
}

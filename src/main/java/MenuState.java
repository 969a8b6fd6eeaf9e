/*
 * Loads the text table for the current language from a classpath resource and serves the texts by
 * key. start reads the whole resource into memory, decodes it as UTF-8, cuts it at each '\n' and
 * stores every line with an '=' after at least one character. apply commits the pending pick in
 * selected to language and reloads, so a menu can move selected freely until then. The table is
 * shared static state: it is cleared first on every start, so a failed read leaves it empty or
 * partly filled, with started unchanged.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

// The game's texts in three languages, read from /lang<n>.txt: one "key=value" a line,
// "\n" in a value for a line break
public final class MenuState
{
	/**
	 * Indexed by the language number, the same n that picks /lang<n>.txt.
	 */
	public static String[] labels = { "English", "Español", "Português" };
	public static String[] options = { "Language: English", "Idioma: Español", "Idioma: Português" };

	public static int language = 0;
	public static int selected = 0;
	public static boolean started = false;

	private static Hashtable texts = new Hashtable();

	public static void start()
	{
		// Resets the pending pick to the committed language whenever the table is loaded.
		selected = language;
		texts.clear();

		try
		{
			InputStream is = "".getClass().getResourceAsStream( "/lang" + language + ".txt" );
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[ 512 ];
			int read;
			while( ( read = is.read( buffer ) ) != -1 )
				bos.write( buffer, 0, read );
			is.close();

			// Decoding happens only after all bytes are collected, so a multibyte character split
			// across two 512-byte reads stays whole.
			String data = new String( bos.toByteArray(), "UTF-8" );
			int lineStart = 0;
			while( lineStart < data.length() )
			{
				int lineEnd = data.indexOf( '\n', lineStart );
				if( lineEnd < 0 )
					lineEnd = data.length();

				String line = data.substring( lineStart, lineEnd );
				int split = line.indexOf( '=' );
				// split > 0 skips lines with no '=' and lines whose key would be empty. Only the
				// first '=' splits, so "A=b=c" stores key "A" with value "b=c". A later duplicate
				// key replaces the earlier one.
				if( split > 0 )
					texts.put( line.substring( 0, split ), unescape( line.substring( split + 1 ) ) );

				lineStart = lineEnd + 1;
			}

			started = true;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	public static void apply()
	{
		language = selected;
		start();
	}

	public static String getText( String key )
	{
		return ( String )texts.get( key );
	}

	private static String unescape( String value )
	{
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < value.length(); i++ )
		{
			char c = value.charAt( i );
			// Only a backslash followed by 'n' becomes a line break. A lone trailing backslash is
			// kept, and any '\r' left over from CRLF endings is dropped.
			if( c == '\\' && i + 1 < value.length() && value.charAt( i + 1 ) == 'n' )
			{
				sb.append( '\n' );
				i++;
			}
			else if( c != '\r' )
				sb.append( c );
		}
		return sb.toString();
	}
}

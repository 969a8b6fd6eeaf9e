/*
 * Keeps string settings in a static Hashtable and copies them to and from record 1 of the
 * "HugoData" record store. load replaces the table with the record's contents, the put and get
 * methods work only on the table, and flush writes the whole table back, so changes stay in memory
 * until flush runs. The record holds an int count followed by that many UTF key and value pairs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

// Settings and highscores: key/value pairs kept in one record of the phone's record store
public final class LoadState
{
	private static final String STORE_NAME = "HugoData";

	private static Hashtable values = new Hashtable();

	/**
	 * True once a record has been read or written.
	 */
	private static boolean stored = false;

	public static boolean load()
	{
		// Clearing first means keys missing from the record are gone after a load.
		values.clear();
		stored = false;

		try
		{
			RecordStore rs = RecordStore.openRecordStore( STORE_NAME, true );

			if( rs.getNumRecords() > 0 )
			{
				DataInputStream dis = new DataInputStream( new ByteArrayInputStream( rs.getRecord( 1 ) ) );

				int count = dis.readInt();
				for( int i = 0; i < count; i++ )
				{
					String key = dis.readUTF();
					values.put( key, dis.readUTF() );
				}

				dis.close();
				stored = true;
			}

			rs.closeRecordStore();
		}
		catch( Exception e )
		{
			// On a failure the pairs read so far stay, and load returns false.
			e.printStackTrace();
		}

		return stored;
	}

	public static boolean isInitialized()
	{
		return hasStoredData();
	}

	public static boolean hasStoredData()
	{
		return stored;
	}

	public static void putString( String key, String value )
	{
		values.put( key, value );
	}

	public static void putInt( String key, int value )
	{
		values.put( key, Integer.toString( value ) );
	}

	public static String getString( String key )
	{
		return ( String )values.get( key );
	}

	public static int getInt( String key )
	{
		String value = getString( key );

		// A missing key reads as 0; a value that isn't a number throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt( value );
	}

	public static void flush()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( bos );

			// The Hashtable's order is unspecified, which load accepts, since it takes the pairs
			// in any order.
			dos.writeInt( values.size() );
			for( Enumeration keys = values.keys(); keys.hasMoreElements(); )
			{
				String key = ( String )keys.nextElement();
				dos.writeUTF( key );
				dos.writeUTF( ( String )values.get( key ) );
			}
			dos.close();

			byte[] data = bos.toByteArray();

			RecordStore rs = RecordStore.openRecordStore( STORE_NAME, true );
			// Record 1 is replaced; a new store gets the data as its first record, which is record
			// 1.
			if( rs.getNumRecords() > 0 )
				rs.setRecord( 1, data, 0, data.length );
			else
				rs.addRecord( data, 0, data.length );
			rs.closeRecordStore();

			stored = true;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}

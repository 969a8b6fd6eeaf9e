/*
 * Loads sprites packed in JAR resources, one .dat file per group, into a table indexed by group
 * and by position in that group's name list, and looks them up by name. datPaths, datPreload and
 * spriteNames are matched by index, so they must keep the same order and length. loadGroup reads a
 * group's records in name-list order, each an 8-byte header followed by length-prefixed frame
 * images, and reports progress through progressCurrent on a 0 to 256 scale. init must run before
 * loadGroup, isGroupLoaded, clearGroup or unloadAll, since they index the table it creates.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteLoader
{
	private static String[] datPaths =
	{
		"/splash.dat",
		"/hugoIntro.dat",
		"/levelCommon.dat",
		"/levelInka.dat",
		"/themeInka.dat",
		"/themeDungeon.dat",
		"/themeEgypt.dat",
		"/levelOilrig.dat",
		"/levelMine.dat",
		"/actorBat.dat",
		"/actorCroc.dat",
		"/actorDroid.dat",
		"/actorFireMonster.dat",
		"/actorGhost.dat",
		"/actorMummy.dat",
		"/actorRobot.dat",
		"/actorScientist.dat",
		"/actorSculla.dat",
		"/actorSkeleton.dat",
		"/actorSpider.dat",
		"/actorStoneMonster.dat"
	};
	
	/**
	 * A normal loadGroup call gives groups marked false an empty slot array, and reads them only
	 * when called with force.
	 */
	private static boolean[] datPreload =
	{
		true,  // "/splash.dat",
		true,  // "/hugoIntro.dat",
		true,  // "/levelCommon.dat",
		true,  // "/levelInka.dat",
		true,  // "/themeInka.dat",
		false, // "/themeDungeon.dat",
		false, // "/themeEgypt.dat",
		false, // "/levelOilrig.dat",
		false, // "/levelMine.dat",
		false, // "/actorBat.dat",
		true,  // "/actorCroc.dat",
		false, // "/actorDroid.dat",
		false, // "/actorFireMonster.dat",
		true,  // "/actorGhost.dat",
		true,  // "/actorMummy.dat",
		false, // "/actorRobot.dat",
		false, // "/actorScientist.dat",
		false, // "/actorSculla.dat",
		false, // "/actorSkeleton.dat",
		false, // "/actorSpider.dat",
		false  // "/actorStoneMonster.dat"
	};
	
	/**
	 * Each list must follow the record order in its group's .dat file, because loadGroup assigns
	 * the n-th record to the n-th name.
	 */
	private static String[][] spriteNames =
	{
		{
			"splashKiloo.kspr", 
			"splashITE1.kspr", 
			"cn_mobile.kspr"
		},
		{
			"introBank.kspr",
			"introBlink.kspr",
			"introBubble.kspr",
			"introHugo.kspr",
			"logo.kspr"
		},
		{
			"introArrow.kspr",
			"PowerUpBlackDiamond.kspr",
			"PowerUpBoots.kspr",
			"PowerUpCoinGold.kspr",
			"PowerUpCoinSilver.kspr",
			"PowerUpDiamond.kspr",
			"PowerUpLife.kspr",
			"PowerUpMoneyBag.kspr",
			"PowerUpPotion.kspr",
			"PowerUpWhip.kspr",
			"KikuDance.kspr",
			"KikuFree.kspr",
			"KikuTrapped.kspr",
			"HugoClimb.kspr",
			"HugoDead.kspr",
			"HugoFall.kspr",
			"HugoLand.kspr",
			"HugoPWhip.kspr",
			"HugoWalk.kspr",
			"HugoWhip.kspr",
			"HugoWhiplash.kspr",
			"scoreLives.kspr",
			"scoreTime.kspr",
			"digits.kspr",
			"10.kspr",
			"20.kspr",
			"30.kspr",
			"50.kspr",
			"Time.kspr",
			"Buttons.kspr"
		},
		{	
			"InkaLadder.kspr",
			"InkaLadderHalf.kspr",
			"InkaLight.kspr",
			"InkaOrnament.kspr",
			"InkaSpawnerBlink.kspr",
			"InkaSpawnerOpen.kspr" 
		},
		{	
			"InkaBackground.kspr", 
			"InkaPlatform.kspr" 
		},
		{ 	
			"DungeonBackground.kspr", 
			"DungeonPlatform.kspr" 
		},
		{ 	
			"EgyptBackground.kspr", 
			"EgyptPlatform.kspr" 
		},
		{
			"OilRigLadder.kspr",
			"OilRigLadderHalf.kspr",
			"OilRigLight.kspr",
			"OilRigPipes.kspr",
			"OilRigPlatform.kspr",
			"OilrigSpawnerBlink.kspr",
			"OilrigSpawnerOpen.kspr"
		},
		{ 
			"MineLadder.kspr",
			"MineLadderHalf.kspr",
			"MineOrnament.kspr",
			"MinePlatform.kspr",
			"MineSpawnerBlink.kspr",
			"MineSpawnerOpen.kspr" 
		},		
		{
			"ActorBatBlue.kspr", 
			"ActorBatMove.kspr", 
			"ActorBatRed.kspr", 
			"ActorBatSpawn.kspr" 
		},
		{ 
			"ActorCrocBlue.kspr", 
			"ActorCrocMove.kspr", 
			"ActorCrocRed.kspr", 
			"ActorCrocSpawn.kspr" 
		},
		{ 
			"ActorDroidBlue.kspr", 
			"ActorDroidMove.kspr", 
			"ActorDroidRed.kspr", 
			"ActorDroidSpawn.kspr" 
		},
		{ 
			"ActorFireMonsterBlue.kspr", 
			"ActorFireMonsterMove.kspr", 
			"ActorFireMonsterRed.kspr", 
			"ActorFireMonsterSpawn.kspr" 
		},
		{ 
			"ActorGhostBlue.kspr", 
			"ActorGhostMove.kspr", 
			"ActorGhostRed.kspr", 
			"ActorGhostSpawn.kspr" 
		},
		{
			"ActorMummyBlue.kspr", 
			"ActorMummyMove.kspr", 
			"ActorMummyRed.kspr", 
			"ActorMummySpawn.kspr" 
		},
		{ 
			"ActorRobotBlue.kspr", 
			"ActorRobotMove.kspr", 
			"ActorRobotRed.kspr", 
			"ActorRobotSpawn.kspr" 
		},
		{ 
			"ActorScientistBlue.kspr", 
			"ActorScientistMove.kspr", 
			"ActorScientistRed.kspr", 
			"ActorScientistSpawn.kspr" 
		},
		{ 
			"ActorScullaBlue.kspr", 
			"ActorScullaMove.kspr", 
			"ActorScullaRed.kspr", 
			"ActorScullaSpawn.kspr" 
		},
		{ 
			"ActorSkeletonBlue.kspr", 
			"ActorSkeletonMove.kspr", 
			"ActorSkeletonRed.kspr", 
			"ActorSkeletonSpawn.kspr" 
		},
		{ 
			"ActorSpiderBlue.kspr", 
			"ActorSpiderMove.kspr", 
			"ActorSpiderRed.kspr", 
			"ActorSpiderSpawn.kspr" 
		},
		{ 
			"ActorStoneMonsterBlue.kspr", 
			"ActorStoneMonsterMove.kspr", 
			"ActorStoneMonsterRed.kspr", 
			"ActorStoneMonsterSpawn.kspr" 
		},
	};
	
	/**
	 * A null group means not loaded; a loaded group can still hold null slots, such as for groups
	 * not marked to preload.
	 */
	public static Sprite[][] sprites;
	private static int loadedSprites;
	public static int totalGroups;
	
	public static int loadedGroups;
	private static int progressBase;
	/**
	 * Progress of the current group on a 0 to 256 scale, updated as each frame is read.
	 */
	public static int progressCurrent;
	private static int progressSpan;
	private static int groupSize;
	
	public static void init()
	{
		sprites = new Sprite[ spriteNames.length ][];
	}

	/**
	 * Decodes each frame with Image.createImage. Progress advances by progressSpan / frames per
	 * frame: in a 4-sprite group each sprite spans 64, so a 4-frame sprite adds 16 per frame.
	 */
	private static Sprite readSprite( DataInputStream dis, int frames, int width, int height )
	{
		Sprite sprite = new Sprite();
		sprite.frames = new Image[ frames ];
		sprite.width = width;
		sprite.height = height;
		sprite.frameCount = frames;
		
		int advance = progressSpan / frames;
		
		try
		{
			for( int i = 0; i < frames; i++ )
			{
				progressCurrent = progressBase + i * advance;

				// Each frame is prefixed with its big-endian byte length
				int size = 0;
				size += ( toUnsigned( ( byte )dis.read() ) << 24 );
				size += ( toUnsigned( ( byte )dis.read() ) << 16 );
				size += ( toUnsigned( ( byte )dis.read() ) <<  8 );
				size += ( toUnsigned( ( byte )dis.read() ) <<  0 );
				
				byte[] imageData = new byte[ size ];
				
				int offset = 0, read = 0;
				// read may return fewer bytes than asked for, so the loop repeats until the buffer
				// is full or the stream ends.
				do {
					read = dis.read( imageData, offset, imageData.length - offset );
					offset += read;
				} while( read != -1 && offset < imageData.length );

				// A stream that ends early yields no sprite; any other exception returns the
				// sprite with the frames decoded so far and null in the rest.
				if( read == -1 )
					return null;

				sprite.frames[ i ] = Image.createImage( imageData, 0, imageData.length );
			}
		
			return sprite;
		}
		catch( Exception e )
		{
		}
		
		return sprite;
	}
	
	/**
	 * Without force, a group already loaded is kept. force reloads the group, also reads groups
	 * not marked to preload, and suppresses the repaint requests.
	 */
	public static void loadGroup( int groupId, boolean force )
	{
		if( sprites[ groupId ] != null && !force )
			return;
			
		// Dropping the old array before reading lets its images be collected before the new ones
		// are allocated.
		sprites[ groupId ] = null;
		System.gc();
		
		if( groupId >= sprites.length )
			return;

		loadedGroups++;
		loadedSprites = 0;
			
		progressCurrent = 0;

		groupSize = spriteNames[ groupId ].length;
		sprites[ groupId ] = new Sprite[ groupSize ];
		
		// Splits 256 evenly across the group: 6 sprites give 42 each, and sprite i starts at i *
		// 256 / 6.
		progressSpan = 256 / groupSize;

		// After this return isGroupLoaded reports the group as loaded, while findSprite returns
		// null for its names.
		if( !datPreload[ groupId ] && !force )
			return;
		
		try
		{
			// The leading slash in each path makes the lookup start at the JAR root.
			InputStream is = "".getClass().getResourceAsStream( datPaths[ groupId ] );
			DataInputStream dis = new DataInputStream( is );

			byte[] chunkHeader = new byte[ 8 ];
			
			Sprite sprite = null;

			for( int i = 0; i < groupSize; i++ )
			{
				progressBase = i * 256 / groupSize;
				// One repaint per sprite lets a loading screen show the progress.
				if( !force )
					Main.requestRepaint();
				
				int offset = 0, read = 0;
				do {
					read = dis.read( chunkHeader, offset, chunkHeader.length - offset );
					offset += read;
				} while( read != -1 && offset < chunkHeader.length );

				// Only records whose type byte 3 equals 17 are parsed: byte 2 is the frame count,
				// and bytes 4-5 and 6-7 are the big-endian width and height.
				if( toUnsigned( chunkHeader[ 3 ] ) == 17 )
				{
					sprite = readSprite( dis, toUnsigned( chunkHeader[ 2 ] ), 
											  ( toUnsigned( chunkHeader[ 4 ] ) << 8 )
											+ ( toUnsigned( chunkHeader[ 5 ] ) << 0 ), 
											  ( toUnsigned( chunkHeader[ 6 ] ) << 8 )
											+ ( toUnsigned( chunkHeader[ 7 ] ) << 0 ) );
				}
				else
					System.out.println( "Unknown sprite " + spriteNames[ groupId ][ i ] );

				sprites[ groupId ][ i ] = sprite;
				loadedSprites++;
			}

			dis.close();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * The caller sizes fileData; a shorter file leaves the rest of the array unchanged. Returns
	 * false for a null array, or when opening or reading throws, which includes a missing
	 * resource.
	 */
	public static boolean readFile( String fileName, byte[] fileData )
	{
		if( fileData != null )
		{
			try
			{
				InputStream is = "".getClass().getResourceAsStream( "/" + fileName );
				DataInputStream dis = new DataInputStream( is );
				
				int offset = 0, read = 0;
				do {
					read = dis.read( fileData, offset, fileData.length - offset );
					offset += read;
				} while( read != -1 && offset < fileData.length );
				
				dis.close();
				
				return true;
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}
		
		return false;
	}

	/**
	 * Searches only loaded groups, in table order, and returns the first name match; it returns
	 * null for an unknown name, an unloaded group or an empty slot.
	 */
	public static Sprite findSprite( String name )
	{
		if( sprites != null )
		{
			for( int i = 0; i < spriteNames.length; i++ )
			{
				if( sprites[ i ] != null )
				{
					for( int j = 0; j < spriteNames[ i ].length; j++ )
					{
						if( name.equals( spriteNames[ i ][ j ] ) )
						{
							return sprites[ i ][ j ];
						}
					}
				}
			}
		}
		
		return null;
	}

	public static boolean isGroupLoaded( int id )
	{
		if( sprites[ id ] != null )
			return true;
				
		return false;
	}

	/**
	 * Disposes every sprite's frames and then drops the group, so isGroupLoaded becomes false; an
	 * out-of-range or already empty id does nothing.
	 */
	public static void clearGroup( int id )
	{
		System.out.println( "Clear no: " + id );

		if( id >= sprites.length )
			return;

		if( sprites[ id ] == null )
			return;
		
		for( int i = 0; i < sprites[ id ].length; i++ )
		{
			if( sprites[ id ][ i ] != null )
				sprites[ id ][ i ].dispose();
			sprites[ id ][ i ] = null;
		}

		sprites[ id ] = null;
		System.gc();
	}

	/**
	 * Disposes and drops every loaded group, then asks for one collection at the end.
	 */
	public static void unloadAll()
	{
		for( int i = 0; i < sprites.length; i++ )
		{
			if( sprites[ i ] != null)
			{
				for( int j = 0; j < sprites[ i ].length; j++ )
				{
					if( sprites[ i ][ j ] != null )
						sprites[ i ][ j ].dispose();
					sprites[ i ][ j ] = null;
				}
				
				sprites[ i ] = null;
			}
		}
		
		System.gc();
	}
	
	private static int toUnsigned( byte signed )
	{
		// Maps -128..-1 to 128..255, so -56 becomes 200.
		return signed < 0 ? signed + 256 : signed;
	}
}

/*
 * Runs a single overlay, kept entirely in static fields. A character sprite slides in from the
 * lower right, a second sprite rises and later drops beside it, and after a delay a speech bubble
 * shows word-wrapped text that can be scrolled. init looks the five intro sprites up by name, so
 * their sprite groups must already be loaded. startIntro lays the text out in rows and sets the
 * timers, update moves every slide and timer on by one frame, and draw paints from the positions
 * that update computes. reset starts the slide-out, and update finishes it by clearing active and
 * the word arrays.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class IntroScreen
{
	/**
	 * active stays true from startIntro until the panel has fully slid back out, while panelOpen
	 * only says which way the panel is moving.
	 */
	private static boolean active = false;
	private static boolean panelOpen = false;
	
	/**
	 * While autoHide is false, update counts autoHideTimer down and calls reset once it drops
	 * below zero; startIntro sets it true, which stops that countdown.
	 */
	private static boolean autoHide = false;

	private static boolean hasText = false;
	
	private static boolean bubbleShown = false;
	
	private static int autoHideTimer = 0;
	
	private static int blinkTimer = 0;
	/**
	 * Set to 3 when a blink starts and decremented each frame; draw shows the blink overlay for
	 * values 3 to 0, as frames 1, 1, 0, 0.
	 */
	private static int blinkFrame = 0;
	
	/**
	 * The panel eases from hugoTarget (slid out, at panelSlide 0) to hugoBase (fully in, at
	 * panelSlide 48).
	 */
	private static int[] hugoBase   = { 0, 0 };
	private static int[] hugoTarget = { 0, 0 };
	
	/**
	 * Goes from 0 to 48 in steps of 7 (7, 14, ..., 42, then 49 clamped to 48), so opening or
	 * closing takes seven frames.
	 */
	private static int panelSlide = 0;
	
	private static int[] hugoPos = { 0, 0 };

	private static boolean bankOpen = false;

	private static int bankTimer = 0;
	/**
	 * Set to 2 on each bank step after the first; otherwise it only counts down.
	 */
	private static int arrowTimer = 0;

	/**
	 * Once the bank is open, each expiry of bankTimer uses up one count, and the first expiry at
	 * zero closes it.
	 */
	private static int bankCount = 0;
	private static int bankInterval = 0;

	private static int textTimer = 0;

	/**
	 * Eased between bankBase (just below the bottom edge) and bankTarget in the same way as the
	 * character.
	 */
	private static int[] bankPos = { 0, 0 };

	private static int bankSlide = 0;

	private static int[] bankTarget = { 0, 0 };
	private static int[] bankBase = { 0, 0 };

	private static int[] bubblePos = { 0, 0 };
	
	/**
	 * Parallel arrays with one slot per word: its text (with its trailing space), x within the
	 * 120-pixel wrap width, pixel width, and y of its row.
	 */
	private static String[] words;
	private static int[] wordX;
	private static int[] wordWidth;
	private static int[] wordY;

	private static int rowCount;

	/**
	 * Zero or negative: how many pixels the text has scrolled up, bounded by scrollLimit.
	 */
	private static int scrollOffset = 0;
	private static int scrollStart;
	private static int scrollLimit;
	
	private static Sprite hugoSprite = null;
	private static Sprite blinkSprite = null;
	private static Sprite bankSprite = null;
	private static Sprite arrowSprite = null;

	private static Sprite bubbleSprite = null;

	/**
	 * If any of the five sprites is missing it returns before setting positions or flags, and draw
	 * relies on all five being present.
	 */
	public static void init()
	{
		hugoSprite   = SpriteLoader.findSprite( "introHugo.kspr" );
		blinkSprite  = SpriteLoader.findSprite( "introBlink.kspr" );
		bankSprite   = SpriteLoader.findSprite( "introBank.kspr" );
		arrowSprite  = SpriteLoader.findSprite( "introArrow.kspr" );
		bubbleSprite = SpriteLoader.findSprite( "introBubble.kspr" );
		
		if( hugoSprite == null
		||  blinkSprite == null
		||  bankSprite == null 
		||  arrowSprite == null
		||  bubbleSprite == null )
			return;
		
		// Example: with a 100x120 sprite on the default 240x320 screen, hugoBase is (140, 200) and
		// hugoTarget is (165, 240).
		hugoBase[ 0 ] = Main.screenWidth  - hugoSprite.width;
		hugoBase[ 1 ] = Main.screenHeight - hugoSprite.height;
		
		hugoTarget[ 0 ] = hugoBase[ 0 ] + ( hugoSprite.width >> 2 );
		hugoTarget[ 1 ] = Main.screenWidth;
		
		hugoPos[ 0 ] = hugoTarget[ 0 ];
		hugoPos[ 1 ] = hugoTarget[ 1 ];

		bankTarget[ 0 ] = hugoBase[ 0 ];
		// Leaves a quarter of the height below the bottom edge: a 64-pixel sprite stops at y 320 -
		// 48 = 272.
		bankTarget[ 1 ] = Main.screenHeight - ( bankSprite.height - ( bankSprite.height >> 2 ) );

		bankBase[ 0 ] = hugoBase[ 0 ];
		bankBase[ 1 ] = Main.screenHeight;

		bubblePos[ 0 ] = 20;
		bubblePos[ 1 ] = Main.screenHeight - bubbleSprite.height - 60;

		panelOpen = false;
		active = false;
		
		autoHide = false;
		
		hasText = false;
		
		blinkFrame = 0;
		autoHideTimer = -1;
	}
	
	/**
	 * Moves the text back toward its start by 3 pixels and stops at offset 0.
	 */
	public static void scrollUp()
	{
		scrollOffset += 3;
		if( scrollOffset > 0 )
			scrollOffset = 0;
	}

	/**
	 * Stops at -scrollLimit, where the last row reaches the bottom of the 70-pixel view.
	 */
	public static void scrollDown()
	{
		scrollOffset -= 3;
		if( scrollOffset < -scrollLimit )
			scrollOffset = -scrollLimit;
	}
	
	public static boolean isPanelOpen()
	{
		// True only while opening and fully slid in, not during either slide.
		if( !panelOpen || panelSlide != 48 )
			return false;
		
		return true;
	}
	
	/**
	 * Ignored while an intro is showing or still sliding out; an empty text shows no bubble and
	 * plays no sound.
	 */
	public static void startIntro( int snextState, String text, int bankCount, int bankTimer, int bankInterval, int textTimer )
	{
		if( active )
			return;

		autoHide = true;

		active = true;
		panelOpen = true;

		panelSlide = 0;
		bankSlide = 0;
		
		if( text.length() > 0 )
		{
			hasText = true;

			IntroScreen.textTimer = textTimer;

			int wordCount;

			rowCount = 0;

			wordCount = 0;
			for( int i = 0; i < text.length(); i++ )
			{
				if( text.charAt( i ) == ' ' )
					wordCount++;
			}
			// Spaces plus one matches the split below: a trailing space gives an empty last word,
			// and doubled spaces give one-space words.
			wordCount++;

			words = new String[ wordCount ];
			wordX = new int[ wordCount ];
			wordWidth = new int[ wordCount ];
			wordY = new int[ wordCount ];
			
			String word = ""; int nword = 0;
			for( int i = 0; i < text.length(); i++ )
			{
				// The character is added before the space check, so every word but the last keeps
				// its space, and that space counts toward the width.
				word += text.charAt( i );
				
				if( text.charAt( i ) == ' ' )
				{
					words[ nword++ ] = word;
					word = "";
				}
			}
			words[ nword ] = word;
			
			int x = 0, y = 0;
			Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
			for( int i = 0; i < words.length; i++ )
			{
				// Wraps before any word that would pass 120 pixels, so each row's words sum to at
				// most 120 unless a single word is wider.
				if( x + font.stringWidth( words[ i ] ) > 120 )
				{
					x  = 0;
					y += font.getHeight();
				}

				wordX[ i ] = x;
				wordY[ i ] = y;
				
				wordWidth[ i ] = font.stringWidth( words[ i ] );

				x += font.stringWidth( words[ i ] );
			}

			// Center each row of words horizontally
			int idx = 0;
			while( idx < words.length )
			{				
				int start = idx;
				// Rows are contiguous in the array because y only grows during layout, so a run of
				// equal y values is exactly one row.
				while( wordY[ idx ] == wordY[ start ] )
				{
					idx++;
					if( idx >= words.length )
						break;
				}

				int w = 0;
				for( int i = start; i < idx; i++ )
					w += wordWidth[ i ];				
				for( int i = start; i < idx; i++ )
					wordX[ i ] += ( 120 - w ) / 2;

				rowCount++;
			}

			scrollStart = 0;
			// Example: 6 rows of a 14-pixel font give 84 - 70 = 14 pixels of scroll.
			scrollLimit = rowCount * font.getHeight() - 70;
			scrollOffset = 0;
		}
		else
			hasText = false;

		IntroScreen.bankCount = bankCount;
		IntroScreen.bankTimer = bankTimer;
		IntroScreen.bankInterval = bankInterval;

		bubbleShown = false;
		// nextInt() % 10 keeps the sign of nextInt(), so the delay is 11 to 29 frames.
		blinkTimer  = 20 + ( Main.random.nextInt() % 10 );
	}
	
	/**
	 * Starts the slide-out; bankOpen false brings the bank down as well, and zeroing bankCount
	 * stops the bank timer from reopening it.
	 */
	public static void reset()
	{
		panelOpen = false;
		bankOpen = false;
		
		arrowTimer = -1;
		bankTimer = 0;
		bankCount = 0;
		
		hasText = false;
		
		bubbleShown = false;
	}

	public static boolean isActive()
	{
		return active;
	}
	
	public static void update()
	{
		if( !active )
			return;

		boolean handled = false;
		if( panelOpen )
		{
			if( panelSlide != 48 )
			{
				panelSlide += 7;
				handled = true;
				
				if( panelSlide > 48 )
					panelSlide = 48;
			}
		}
		else
		{
			if( panelSlide > 0 )
			{
				panelSlide -= 7;
				handled = true;
				
				if( panelSlide < 0 )
				{
					panelSlide = 0;

					// The slide-out is done, and draw returns early from now on, so dropping the
					// word arrays here is safe for it.
					active = false;
					
					for( int i = 0; words != null && i < words.length; i++ )
						words[ i ] = null;
					words = null;
					wordX = null;
					wordWidth = null;
					wordY = null;
				}
			}
		}

		if( handled )
		{		
			// Quadratic ease-out in 8.8 fixed point: slide 0 gives 256 - 2304/9 = 0, slide 24
			// gives 256 - 64 = 192, and slide 48 gives 256.
			int ease = 256 - ( 48 - panelSlide ) * ( 48 - panelSlide ) / 9;
			// The product is shifted down by 8, so ease 0 leaves the sprite at hugoTarget and ease
			// 256 puts it exactly on hugoBase.
			hugoPos[ 0 ] = hugoTarget[ 0 ] + ( ( hugoBase[ 0 ] - hugoTarget[ 0 ] ) * ease >> 8 );
			hugoPos[ 1 ] = hugoTarget[ 1 ] + ( ( hugoBase[ 1 ] - hugoTarget[ 1 ] ) * ease >> 8 );
		}

		handled = false;
		
		if( bankOpen )
		{
			if( bankSlide != 48 )
			{
				// Steps of 17 (17, 34, then 51 clamped to 48) make the bank move in three frames.
				bankSlide += 17;
				handled = true;
				
				if( bankSlide > 48 )
					bankSlide = 48;
			}
		}
		else
		{
			if( bankSlide > 0 )
			{
				bankSlide -= 17;
				handled = true;
				
				if( bankSlide < 0 )
					bankSlide = 0;
			}
		}

		if( handled )
		{
			int ease = 256 - ( 48 - bankSlide ) * ( 48 - bankSlide ) / 9;
			bankPos[ 0 ] = bankBase[ 0 ] + ( ( bankTarget[ 0 ] - bankBase[ 0 ] ) * ease >> 8 );
			bankPos[ 1 ] = bankBase[ 1 ] + ( ( bankTarget[ 1 ] - bankBase[ 1 ] ) * ease >> 8 );
		}
		
		if( !autoHide )
		{
			autoHideTimer--;
			if( autoHideTimer < 0 )
				reset();
		}
		
		blinkFrame--;
		
		blinkTimer--;
		if( blinkTimer < 0 )
		{
			blinkFrame = 3;
			blinkTimer = 20 + ( Main.random.nextInt() % 10 );
		}

		arrowTimer--;
		
		bankTimer--;
		// Example with bankCount 2 and bankInterval 10: the first expiry opens the bank, the next
		// two lower the count to 0 eleven frames apart, and the expiry after that closes it.
		if( bankTimer < 0 )
		{
			if( bankCount == 0 )
				bankOpen = false;
			else if( !bankOpen )
			{
				bankOpen = true;
				bankTimer = bankInterval;
			}
			else
			{
				arrowTimer = 2;

				bankTimer = bankInterval;
				bankCount--;
			}
		}
		
		if( hasText )
		{
			textTimer--;
			if( textTimer < 0 )
			{
				// The sound plays only on the first frame after the delay runs out; bubbleShown
				// then stays set until reset.
				if( !bubbleShown )
					SoundPlayer.play();
					
				bubbleShown = true;
			}
		}
	}
	
	public static void draw( Graphics g )
	{
		if( !active )
			return;
		
		hugoSprite.setPosition( hugoPos[ 0 ], hugoPos[ 1 ] );
		hugoSprite.draw( g );

		if( blinkFrame >= 0 )
		{
			blinkSprite.frame = blinkFrame >> 1;
			blinkSprite.setPosition( hugoPos[ 0 ], hugoPos[ 1 ] );
			blinkSprite.draw( g );
		}

		if( bankSlide > 0 )
		{
			bankSprite.setPosition( bankPos[ 0 ], bankPos[ 1 ] );
			bankSprite.draw( g );
		}

		if( hasText && bubbleShown )
		{
			bubbleSprite.setPosition( bubblePos[ 0 ], bubblePos[ 1 ] );
			bubbleSprite.draw( g );
			
			Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
			g.setFont( font );

			int yOff = 0;
			
			// Text shorter than the 70-pixel view is centred and cannot scroll: 3 rows of 14
			// pixels give a yOff of (70 - 42) / 2 = 14.
			if( rowCount * font.getHeight() < 70 )
			{
				yOff = ( 70 - rowCount * font.getHeight() ) >> 1;
				scrollOffset = 0;
			}
			
			// Covers y 148 to 238, which is the 70-pixel text area at y 158 plus 10 pixels above
			// and below where rows fade.
			g.setClip( 0, 158 - 10, 176, 70 + 20 );

			int color;
			
			// Rows fade out towards the top and bottom edges of the text area
			for( int i = 0; i < words.length; i++ )
			{
				// y is the row's offset inside the view; each pixel past 0 or 60 lightens it by a
				// tenth, reaching white at 10 pixels out, so y -5 gives gray 127.
				int y = wordY[ i ] + scrollOffset;

				g.setColor( 0, 0, 0 );

				if( y < 0 )
				{
					color = 10 - Math.max( ( y + 10 ), 0 );

					color = color * 255 / 10;
					g.setColor( color, color, color );
				}

				if( y > 60 )
				{
					color = Math.max( ( y - 60 ), 0 );
					if( color > 10 )
						color = 10;

					color = color * 255 / 10;
					g.setColor( color, color, color );
				}
				// Anchor 20 is Graphics.TOP | Graphics.LEFT; the text area starts at x 37.
				g.drawString( words[ i ], 37 + wordX[ i ], 158 + wordY[ i ] + scrollOffset + yOff, 20 );
			}
			
			g.setClip( 0, 0, Main.screenWidth, Main.screenHeight );

			// Frame 0 goes below the text while more text lies further down, and frame 1 goes
			// above it once the text has been scrolled.
			if( rowCount * font.getHeight() > 70 )
			{
				arrowSprite.frame = 0;
				arrowSprite.setPosition( 37 + ( 120 - arrowSprite.width ) / 2, 241 );
				
				if( scrollOffset > -scrollLimit )
					arrowSprite.draw( g );
					
				arrowSprite.frame = 1;
				arrowSprite.setPosition( 37 + ( 120 - arrowSprite.width ) / 2, 151 - arrowSprite.height - 2 );

				if( scrollOffset < 0 )
					arrowSprite.draw( g );
			}
		}
	}
}

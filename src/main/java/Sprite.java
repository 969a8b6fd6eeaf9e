/*
 * Holds one animated image as an array of frame images with a shared width and height, a position
 * and a current frame index. It draws the current frame anchored at its top-left corner. It can
 * skip drawing when fully outside the view, and can mirror through DirectGraphics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
	/**
	 * Culling bounds shared by every sprite; viewWidth is copied from Main when the class loads.
	 */
	public static int viewWidth = Main.viewWidth;
	public static int viewHeight;

	public int width;
	public int height;
	
	private int[] position = new int[ 2 ];
	
	public int frame = 0;

	public int frameCount;
	
	public Image[] frames;

	private boolean visible = true;
	
	public final void setPosition( int x, int y )
	{
		position[ 0 ] = x;
		position[ 1 ] = y;
	}

	public final void dispose()
	{
		if( frames != null )
		{
			for( int i = 0; i < frames.length; i++ )
				frames[ i ] = null;
				
			frames = null;
		}
	}
	
	public final void draw( Graphics g )
	{
		if( !visible )
			return;
			
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, and frame must be a valid index into frames.
		g.drawImage( frames[ frame ], position[ 0 ], position[ 1 ], 20 );
	}
	
	public final boolean drawIfOnScreen( Graphics g )
	{
		if( !visible )
			return false;

		if( position[ 0 ] + width  <= 0 ) return false;
		if( position[ 0 ]          >= viewWidth ) return false;
		if( position[ 1 ] + height <= 0 ) return false;
		if( position[ 1 ]          >= viewHeight ) return false;
		
		g.drawImage( frames[ frame ], position[ 0 ], position[ 1 ], 20 );

		return true;
	}
	
	/**
	 * offset is measured from the left edge, or from the right edge when flipped: with width 32,
	 * offset 10 and position x 100, a flipped sprite lands at x 78. The position is stored even
	 * when nothing is drawn.
	 */
	public final boolean drawAt( Graphics g, int[] position, int[] offset, boolean hflip )
	{
		if( !hflip )
			this.position[ 0 ] = position[ 0 ] - offset[ 0 ];
		else
			this.position[ 0 ] = position[ 0 ] - width + offset[ 0 ];

		this.position[ 1 ] = position[ 1 ] - offset[ 1 ];
		
		if( !visible )
			return false;

		if( this.position[ 0 ] + width  <= 0 ) return false;
		if( this.position[ 0 ]          >= viewWidth ) return false;
		if( this.position[ 1 ] + height <= 0 ) return false;
		if( this.position[ 1 ]          >= viewHeight ) return false;
		
		if( !hflip )
			g.drawImage( frames[ frame ], this.position[ 0 ], this.position[ 1 ], 20 );
		else
		{
			DirectGraphics dg = DirectUtils.getDirectGraphics( g );
			// A flipped frame is drawn only if the device returns DirectGraphics for g.
			if( dg != null )
				dg.drawImage( frames[ frame ], this.position[ 0 ], this.position[ 1 ], 20, DirectGraphics.FLIP_HORIZONTAL );
		}

		return true;
	}
}

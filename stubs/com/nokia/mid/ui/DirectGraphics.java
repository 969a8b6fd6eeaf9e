// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves:
// only what Sprite.drawAt calls, drawing through MIDP 2.0 Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's interface has many more methods.
 */
public interface DirectGraphics
{
	public static final int FLIP_HORIZONTAL = 8192;

	public void drawImage( Image img, int x, int y, int anchor, int manipulation );
}

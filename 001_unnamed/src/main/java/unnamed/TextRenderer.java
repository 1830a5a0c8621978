/*
 * Static helper that draws one TextBuffer line by passing its character array to
 * BitmapFont.drawChars.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
	private TextRenderer()
	{
	}

    public static void drawLine(
    		TextBuffer line,
    		BitmapFont    font,
    		Graphics g,
    		int x,
    		int y,
    		int page)
    {
    	font.drawChars(g, line.chars, x, y, page);
    }
}

/*
 * Holds a string and breaks it into lines that fit a width in a BitmapFont, then draws those lines
 * centred. layout cuts the text into words at spaces and newlines and passes each word to
 * wrapWord. wrapWord either appends the word to currentLine or flushes the line into a Vector,
 * hyphenating words that are wider than a whole line. currentLine and currentLineWidth carry state
 * between wrapWord calls during one layout and are reset when it ends. Afterwards width and height
 * hold the widest line and the total line height, and draw uses width for centring.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBlock
{
    public int width;
    public String text;
    public TextBuffer[] lines;
    
    /**
     * Until layout runs, the block holds the given buffer as its single line, and width and height
     * stay 0.
     */
    public TextBlock(TextBuffer text, int padding)
    {
        this.text = text.toString();
        this.lines = new TextBuffer[1];
        this.lines[0] = text;
        this.padding = padding;
    }    
    
    private void wrapWord(String word, 
                         int width,
                         BitmapFont font,
                         int spaceWidth,                         
                         boolean newLineRequired,
                         Vector result)
	{
            int checkWidth;
            
            // A word fits only if word, space and current line together stay strictly below width.
            // newLineRequired forces the else branch, so the current line is flushed and this word
            // starts the next one.
            if (((checkWidth =
                font.measureString(word)) + spaceWidth + currentLineWidth) < width && !newLineRequired)
            {
                // Since currentLine starts empty, the first word gets a leading space, which trim
                // removes only when the line is flushed in the else branch below.
                currentLine = currentLine + " " + word;    
                currentLineWidth += spaceWidth + checkWidth;
            }
            else 
            {
                if (checkWidth >= width)
                {
                    // Word is wider than the line: hyphenate it
                    int hyphenWidth = font.measureString("-"); 
                    String partChoppedBegin;
                    String partSentReady;
                    int k;

                    // Stops at the first prefix length k whose prefix plus hyphen no longer fits,
                    // so k - 1 characters go on this line.
                    for (k = 1; k <= word.length(); k++)
                    {
                        int wordPartWidth = 
                            font.measureString(word.substring(0, k));
                        
                        if ((currentLineWidth + spaceWidth + wordPartWidth + hyphenWidth) >= width)
                        {
                            break;                               
                        }
                    }                
                  
                    partSentReady = word.substring(0, k - 1);

                    // If no character fits, only the current line is emitted and the whole word is
                    // retried on an empty line.
                    if (!partSentReady.equals(""))
                    {
                        partSentReady = partSentReady + "-";
                    }
                    partChoppedBegin = word.substring(k - 1); 
                    
                    result.addElement(currentLine + " " + partSentReady);
                    currentLine = "";
                    currentLineWidth = 0;
                    wrapWord(partChoppedBegin, width, font, spaceWidth, false, result);
                }
                else
                {
                    String l;
                    l = currentLine.trim();
                    if (!l.equals(""))
                    {
                        result.addElement(l);
                    }
                    currentLine = word;
                    currentLineWidth  = checkWidth;
                }
            }			
	}
	
	private String currentLine = "";
	private int currentLineWidth = 0;
        
	/**
	 * The usable width loses the padding on both sides, so 100 with padding 2 becomes 96.
	 * Consecutive spaces produce empty words.
	 */
	public final void layout(int width, BitmapFont font)
	{
            Vector lines = new Vector();
            int spaceWidth = font.measureString(" ");
            char ch; 
            int begin = 0;
            int i = 0;
            width -= padding * 2;
            
            mainLoop: while (i < text.length())
            {         
                for (int j = i; j < text.length(); j++)
                {
                    if ((ch = text.charAt(j)) == ' ' || ch == '\n')
                    {
                        wrapWord(text.substring(begin, j), width, font, spaceWidth, ch == '\n', lines);
                        begin = j + 1;
                        i = begin;
                        continue mainLoop;
                    }
                }
                
                // Last word
                wrapWord(text.substring(begin), width, font, spaceWidth, false, lines);
                break;

            }

            // The last line still pending is added untrimmed.
            if (!currentLine.trim().equals(""))
            {
                lines.addElement(currentLine);
            }
            
            this.lines = new TextBuffer[lines.size()];
            
            for (i = 0; i < this.lines.length; i++)
            {
                this.lines[i] = new TextBuffer((String) lines.elementAt(i));
            }
            
            // Reset so that a later layout starts from an empty line.
            currentLine = "";
            currentLineWidth = 0;
            this.width = measureWidth(font);
            this.height = measureHeight(font);
	}

	private int measureWidth(BitmapFont font)
	{
		int maxWidth = 0;
		
		for (int i = 0; i < lines.length; i++)
		{
			int w;
			if ((w = font.measureLine(lines[i])) > maxWidth)
			{
				maxWidth = w;
			}
		}
		
		return maxWidth;  
	}
    
    public int height;
    
	private int measureHeight(BitmapFont font)
	{
		return font.cellHeight * lines.length;
	}


	/**
	 * Each line is offset by half the space left in width, so a 60-pixel line in an 80-pixel block
	 * starts 10 pixels right of x. Lines are stacked cellHeight apart.
	 */
	public final void draw(Graphics g, BitmapFont font, int x, int y, int page)
	{
		for (int i = 0, curY = 0; i < lines.length; i++)
		{
			TextBuffer l;
			TextRenderer.drawLine(
					l = lines[i],
					font,
					g,
					x + (width - font.measureLine(l)) / 2,
					y + curY,
					page);
			curY += font.cellHeight;
		}		
	}
        
        /**
         * Replaced by the constructor argument.
         */
        private int padding = 2;
}

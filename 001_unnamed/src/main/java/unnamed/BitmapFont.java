/*
 * Loads a bitmap font from a resource stream, then draws and measures text with it. The
 * constructor passes the stream to an anonymous reader whose readCompressed callback reads a
 * header and then each character range with its per-character advances. For every character, that
 * callback also derives a source cell in a grid of columnCount columns and a horizontal offset.
 * drawChars finds each character by scanning the ranges in order and copies its cell from a page
 * image, while the measuring methods sum advances plus letterSpacing. Spaces are never looked up
 * in the ranges and use spaceWidth instead. The callback reaches the private fields through the
 * static setters and getters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    /**
     * Number of cells per grid row in a page image; loading divides by it, so it must be nonzero
     * whenever any range holds characters.
     */
    private int columnCount;
    private int cellWidth;
    public int cellHeight;
    
    private int spaceWidth;
    private int letterSpacing;
    
    /**
     * Each entry holds an inclusive first and last character; the rows of advances, bearings,
     * sourceX and sourceY with the same index are indexed by the character minus that first
     * character.
     */
    private char[][] ranges;
    private byte[][] advances;
    private byte[][] bearings;
    private short[][] sourceX;
    private short[][] sourceY;
    /**
     * Replaced during loading by an array sized from the page count read from the stream.
     */
    private int[] pageIds = new int[1]; 
    private int glyphCount;
    private String resourceName;
    
    private CachedImage[] pages;
    
    /**
     * Runs during construction, so resourceName must already be set when it does; the private
     * fields it fills are read later by drawing and measuring.
     */
    private GpfImageReader reader = new GpfImageReader(5)
    {
        public final void readCompressed(InputStream is)
            throws IOException
        {
            DataInputStream dis = new DataInputStream(is);
            // Every read here follows the fixed field order of the stream, so discarded values
            // must still be read to keep the later fields aligned.
            dis.readShort();
            
            setColumnCount(BitmapFont.this, dis.readShort());
            dis.readShort();
            setCellWidth(BitmapFont.this, dis.readShort());
            setCellHeight(BitmapFont.this, dis.readShort());
            setSpaceWidth(BitmapFont.this, dis.readByte());
            setLetterSpacing(BitmapFont.this, dis.readByte());
            setGlyphCount(BitmapFont.this, dis.readShort());
            setRanges(BitmapFont.this, new char[getGlyphCount(BitmapFont.this)][2]);
            setAdvances(BitmapFont.this, new byte[getGlyphCount(BitmapFont.this)][]);
            setBearings(BitmapFont.this, new byte[getGlyphCount(BitmapFont.this)][]);
            setSourceX(BitmapFont.this, new short[getGlyphCount(BitmapFont.this)][]);
            setSourceY(BitmapFont.this, new short[getGlyphCount(BitmapFont.this)][]);
            
            // Counts characters across all ranges, so glyphs fill the grid row by row in range
            // order, continuing from one range into the next.
            int offset = 0;
            for (int i = 0; i < getGlyphCount(BitmapFont.this); i++)
            {
                char begin = dis.readChar();
                char end =dis.readChar();
                
                getRanges(BitmapFont.this)[i][0] = begin;
                getRanges(BitmapFont.this)[i][1] = end;
                
                // The range is inclusive, so 'A' to 'Z' gives 26 entries.
                int count = end - begin + 1;
                getAdvances(BitmapFont.this)[i] = new byte[count];
                getBearings(BitmapFont.this)[i] = new byte[count];
                getSourceX(BitmapFont.this)[i] =  new short[count];
                getSourceY(BitmapFont.this)[i] =  new short[count];
                
                for (int j = 0; j < count; j++)
                {
                    int advance = dis.readByte();
                    // Half of the cell's free width, truncated; for cellWidth 12 and advance 8 the
                    // bearing is 2, and drawChars shifts the cell left by that much. An advance
                    // wider than the cell gives a negative bearing.
                    int bearing = (getCellWidth(BitmapFont.this) - advance) / 2;
                    
                    getAdvances(BitmapFont.this)[i][j] = (byte) advance;
                    getBearings(BitmapFont.this)[i][j] = (byte) bearing;
                    
                    // With 16 columns, character number 20 lands in row 1, column 4, so its source
                    // is (4 * cellWidth, cellHeight).
                    int row = offset / getColumnCount(BitmapFont.this);
                    int column = offset % getColumnCount(BitmapFont.this);
                    
                    // Stored as short, so page coordinates must stay within the short range.
                    getSourceX(BitmapFont.this)[i][j] = (short) (column * getCellWidth(BitmapFont.this));
                    getSourceY(BitmapFont.this)[i][j] = (short) (row * getCellHeight(BitmapFont.this));
                    
                    offset++;
                }
            }
            
            int pageCount = dis.readByte();
            setPageIds(BitmapFont.this, new int[pageCount]);
            setPages(BitmapFont.this, new CachedImage[pageCount]);
            
            for (int idx = 0; idx < pageCount; idx++)
            {   
                getPageIds(BitmapFont.this)[idx] = dis.readInt(); // Page id
                // Every page is a CachedImage of the same resource name, told apart only by its
                // index.
                getPages(BitmapFont.this)[idx] = new CachedImage(getResourceName(BitmapFont.this), idx);
            }            
        }};    

        
    /**
     * Throws IllegalArgumentException only when the resource cannot be opened; a stream that opens
     * but fails to parse is logged inside loadFont and the font is still constructed.
     */
    public BitmapFont(String resourceName)
    {
        reader.setSignature("GFF");
        // Must come before loadFont, because the reader callback passes resourceName to each
        // page's CachedImage.
        this.resourceName = resourceName;
        try
        {
            loadFont(getClass().getResourceAsStream(resourceName), resourceName);
        }
        catch (IOException e)
        {
            LogCollector.logError("Can't read font from file", e);
            throw new IllegalArgumentException("Bad font file: " + resourceName);
        }
    }
    
    /**
     * A null stream is the only case reported to the caller. Any exception while reading or
     * closing is logged and swallowed, and the fields keep whatever values were set before the
     * failure.
     */
    private void loadFont(InputStream resourceAsStream, String sourceName) throws IOException
    {
        if (resourceAsStream == null)
        {
            throw new IOException("Font not found: empty stream");    
        }
        
        try
        {
            // The inner finally closes the stream whether reading succeeds or not, and the outer
            // catch also covers a failing close.
            try
            {
                reader.readImage(resourceAsStream, true, false, 0, true);
            }
            finally
            {
                resourceAsStream.close();
            }
        }
        catch (Exception e)
        {
            String warn = "Font from file " + sourceName + " loading exception " +
                e.getClass() + " message " + e.getMessage();
            
            LogCollector.logError(warn, e);
        }
    }
    
    /**
     * The page index both selects the CachedImage and is passed on to loadImage.
     */
    private Image getPageImage(int id)
    {
        return pages[id].loadImage(id, 0);
    }
    
    /**
     * Keeps a pen offset baseX from x. A drawn glyph advances it by advance plus letterSpacing,
     * and a space advances it by spaceWidth alone. A character found in no range draws nothing,
     * leaves the pen where it is and logs a warning. The first range containing the character
     * wins.
     */
    public final void drawChars(Graphics g, char[] chars, int x, int y, int page)
    {
        int baseX = 0;
        boolean charFound;
        
        // One page image is fetched before the loop and used for every character.
        Image image = getPageImage(page);
        
        for (int i = 0; i < chars.length; i++)
        {
            charFound = false;
            char ch;
            
            if ((ch = chars[i]) != ' ')
            {
                for (int j = 0; j < glyphCount; j++)
                {
                    char[] range = ranges[j];

                    if (range[0] <= ch && range[1] >= ch)
                    {
                        int offset = ch - range[0];
                        int srcX = sourceX[j][offset];

                        int srcY = sourceY[j][offset];

                        int advance = advances[j][offset];

                        // Copies the whole cellWidth by cellHeight cell untransformed, top-left
                        // anchored at y, with the bearing subtracted from the pen position.
                        g.drawRegion(
                            image,
                            srcX,
                            srcY,
                            cellWidth,
                            cellHeight,
                            0,
                            x + baseX - bearings[j][offset],
                            y, Graphics.TOP | Graphics.LEFT);

                        charFound = true;
                        baseX += advance + letterSpacing;
                        break;
                    }
                }

                if (!charFound)
                {
                    LogCollector.logWarning("Can't display character: " + ch + " (code " + (short) ch + ")", null);
                }         
            }
            else
            {
                baseX += spaceWidth;
            }
        }
    }
    
    /**
     * Returns the advance without letterSpacing; spaceWidth for a space, and 0 with a logged
     * warning for a character outside every range.
     */
    private int getCharWidth(char ch)
    {
        if (ch == ' ')
        {
            return spaceWidth;
        }
        
        for (int j = 0; j < glyphCount; j++)
        {
            char[] range = ranges[j];

            if (range[0] <= ch && range[1] >= ch)
            {
                int offset = ch - range[0];
                return advances[j][offset];
            }
        }

        LogCollector.logWarning("Can't get character width: " + ch + " (code " + (short) ch + ")", null);
        return 0;
    }
    
    /**
     * Adds width plus letterSpacing per character and then drops one trailing letterSpacing. For
     * advances 5 and 6 with spacing 1 the total is 13 - 1 = 12, and an empty array gives 0.
     */
    private int measureChars(char[] chars)
    {
        int w = 0;
        
        for (int i = 0; i < chars.length; i++)
        {
            w += getCharWidth(chars[i]) + letterSpacing;  
        }
        
        if (w > letterSpacing)
        {
            w -= letterSpacing;
        }
        
        return w;
    }
    
    /**
     * Same sum as measureChars but over a String. A space counts as spaceWidth plus letterSpacing
     * here.
     */
    public final int measureString(String string)
    {
        int w = 0;
        for (int i = 0; i < string.length(); i++)
        {
            char ch = string.charAt(i);
            w += getCharWidth(ch) + letterSpacing;
        }

        if (w > letterSpacing)
        {
            w -= letterSpacing;
        }

        return w;
    }
    
    /**
     * Measures the TextBuffer's character array, the same array that TextRenderer passes to
     * drawChars.
     */
    public final int measureLine(TextBuffer line)
    {
        return measureChars(line.chars);
    }

    /**
     * Each static setter stores the value into the given font and returns it unchanged.
     */
    public static int setColumnCount(BitmapFont font, int columnCount)
    {
        font.columnCount = columnCount;
        return columnCount;
    }

    public static int setCellWidth(BitmapFont font, int cellWidth)
    {
        font.cellWidth = cellWidth;
        return cellWidth;
    }

    public static int setCellHeight(BitmapFont font, int cellHeight)
    {
        font.cellHeight = cellHeight;
        return cellHeight;
    }

    public static int setSpaceWidth(BitmapFont font, int spaceWidth)
    {
        font.spaceWidth = spaceWidth;
        return spaceWidth;
    }

    public static int setLetterSpacing(BitmapFont font, int letterSpacing)
    {
        font.letterSpacing = letterSpacing;
        return letterSpacing;
    }

    public static int setGlyphCount(BitmapFont font, int glyphCount)
    {
        font.glyphCount = glyphCount;
        return glyphCount;
    }

    public static char[][] setRanges(BitmapFont font, char[][] ranges)
    {
        font.ranges = ranges;
        return ranges;
    }

    public static int getGlyphCount(BitmapFont font)
    {
        return font.glyphCount;
    }

    public static byte[][] setAdvances(BitmapFont font, byte[][] advances)
    {
        font.advances = advances;
        return advances;
    }

    public static byte[][] setBearings(BitmapFont font, byte[][] bearings)
    {
        font.bearings = bearings;
        return bearings;
    }

    public static short[][] setSourceX(BitmapFont font, short[][] sourceX)
    {
        font.sourceX = sourceX;
        return sourceX;
    }

    public static short[][] setSourceY(BitmapFont font, short[][] sourceY)
    {
        font.sourceY = sourceY;
        return sourceY;
    }

    public static char[][] getRanges(BitmapFont font)
    {
        return font.ranges;
    }

    public static byte[][] getAdvances(BitmapFont font)
    {
        return font.advances;
    }

    public static byte[][] getBearings(BitmapFont font)
    {
        return font.bearings;
    }

    public static short[][] getSourceX(BitmapFont font)
    {
        return font.sourceX;
    }

    public static short[][] getSourceY(BitmapFont font)
    {
        return font.sourceY;
    }

    public static int getCellWidth(BitmapFont font)
    {
        return font.cellWidth;
    }

    public static int getColumnCount(BitmapFont font)
    {
        return font.columnCount;
    }

    public static int getCellHeight(BitmapFont font)
    {
        return font.cellHeight;
    }

    public static int[] setPageIds(BitmapFont font, int[] pageIds)
    {
        font.pageIds = pageIds;
        return pageIds;
    }

    public static CachedImage[] setPages(BitmapFont font, CachedImage[] pages)
    {
        font.pages = pages;
        return pages;
    }

    public static int[] getPageIds(BitmapFont font)
    {
        return font.pageIds;
    }

    public static CachedImage[] getPages(BitmapFont font)
    {
        return font.pages;
    }

    public static String getResourceName(BitmapFont font)
    {
        return font.resourceName;
    }

}

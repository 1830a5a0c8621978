/*
 * Breaks text into lines that fit a pixel width in a bitmap font. wrap scans for spaces and
 * newlines and passes each word to appendWord. appendWord grows the pending line held in newLine
 * and currentWidth, emits it when the next word does not fit, and hyphenates words wider than a
 * whole line. These two fields carry state between appendWord calls and are reset when wrap
 * finishes.
 */
package unnamed;

import java.util.Vector;

final public class TextWrapper
{
    public TextBuffer text;
    public TextBuffer[] lines;
    private int margin = 2;
    private String newLine = "";
    private int currentWidth = 0;

    /**
     * Until wrap runs, lines holds the unwrapped text as its only line.
     */
    public TextWrapper(TextBuffer text, int margin)
    {
        this.text = text;
        this.lines = new TextBuffer[1];
        this.lines[0] = text;
        this.margin = margin;
    }

    /**
     * A word just before a newline arrives with allowNewLine true. It is never joined to the
     * pending line; that line is emitted first.
     */
    private void appendWord(String word, int maxWidth, BitmapFont font, int spaceWidth, boolean allowNewLine, Vector lines)
    {
        int wordLen = font.measureString(word);

        // fit the entire word, no need to split
        if((wordLen + spaceWidth + currentWidth < maxWidth) && !allowNewLine)
        {
            newLine += " " + word;
            currentWidth += spaceWidth + wordLen;
        }
        else
        {
            // line splitting
            if(wordLen >= maxWidth)
            {
                // Keeps the longest prefix that fits, with a hyphen, after the pending line. For
                // maxWidth 50, spaceWidth 4 and hyphen 4, it stops at the first prefix at least 42
                // wide and keeps one character fewer. If no character fits, no hyphen is added and
                // the whole word is retried on an empty line.
                int hyphenLen = font.measureString("-");
                int len = 1;
                for(; len <= word.length(); len++)
                {
                    int subLen = font.measureString(word.substring(0, len));
                    if(currentWidth + spaceWidth + subLen + hyphenLen >= maxWidth) break;
                }

                String str = word.substring(0, len-1);
                String hyphen = str.equals("") ? "" : "-";
                String substr = word.substring(len-1);

                lines.addElement(newLine + " " + str + hyphen);
                newLine = "";
                currentWidth = 0;
                appendWord(substr, maxWidth, font, spaceWidth, false, lines);
            }
            else
            {
                String curLine = newLine.trim();
                if(!curLine.equals("")) lines.addElement(curLine);
                newLine = word;
                currentWidth = wordLen;
            }
        }
    }

    public final void wrap(int windowWidth, BitmapFont font)
    {
        int spaceLen = font.measureString(" ");
        // Margins come off both sides: width 120 with margin 2 leaves 116.
        int maxWidth = windowWidth - margin*2;
        Vector lines = new Vector();

        String str = text.toString();
        int i = 0, start = 0;

        outer: while(i < text.length())
        {
            for(int j = i; j < text.length(); j++)
            {
                char c = text.charAt(j);
                if(c == ' ' || c == '\n')
                {
                    appendWord(str.substring(start, j), maxWidth, font, spaceLen, c == '\n', lines);
                    start = j + 1;
                    i = start;
                    continue outer;
                }
            }

            appendWord(str.substring(start), maxWidth, font, spaceLen, false, lines);
            break;
        }

        if(!newLine.trim().equals("")) lines.addElement(newLine);
        this.lines = new TextBuffer[lines.size()];
        for(i = 0; i < this.lines.length; i++)
        {
            this.lines[i] = new TextBuffer((String)lines.elementAt(i));
        }

        newLine = "";
        currentWidth = 0;
    }
}

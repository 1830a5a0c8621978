/*
 * Base for items placed on a MenuForm, holding a position, an optional label, a font and a focus
 * flag. Subclasses supply the height, painting and selection behaviour. The default key handling
 * moves focus with DOWN and UP through screen, so screen must be set before handleKey or repaint
 * is called.
 */
package unnamed;

import galdetra.GaldetraMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    public Widget parent;
    public int x, y;
    public int gap; 
    public BitmapFont font = GaldetraMidlet.getBigFont();
  
    public Widget(int x2, int y2)
    {
        this.x = x2;
        this.y = y2;
    }
    
    public abstract int getItemHeight();
  
    /**
     * The same flag is pushed to every ancestor through the parent chain.
     */
    public void setFocused(boolean focused)
    {
        this.focused = focused;
        if (parent != null)
        {
            parent.setFocused(focused);    
        }        
    }
  
    public boolean focused = false;
  
    public final void repaint()
    {
        screen.repaint();
    }

    public abstract void paint(Graphics g, int selectedColor);

    public boolean isFocusable()
    {
        return true;
    }
    
    /**
     * Returns true when it consumed the key; callers and subclasses treat false as unhandled.
     */
    public boolean handleKey(int keyCode)
    {
        if (keyCode == Canvas.DOWN)
        {
            screen.focusNext(this);
            return true;
        }        
        else if (keyCode == Canvas.UP)
        {
            screen.focusPrevious(this);
            return true;
        }
       
        return false;
    }

    public TextBuffer label;
    
    public final void setLabel(String label)
    {
        if (label != null)
        {
            this.label = new TextBuffer(label);
        }
        else
        {
            this.label = null;    
        }
    }

    public void onLayout()
    {
        
    }
    
    public void onShow()
    {

    }
    
    public void onHide()
    {

    }

    public abstract void onSelect();
        
    public MenuForm screen;
}

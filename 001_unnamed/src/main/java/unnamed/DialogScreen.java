/*
 * Shows a full-screen modal dialog: body text is wrapped to the screen width and drawn centred
 * over a background image, under a title, with a left and a right soft-key label along the bottom.
 * Up and down scroll the body in 8-pixel steps, clamped between a top and a bottom bound. The
 * static showDialog shows the dialog and blocks the calling thread on the dialog's monitor until a
 * key closes it. It then returns true only if the left soft key closed it.
 */
package unnamed;

import galdetra.GaldetraMidlet;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScreen
  extends FullCn
{
  private TextWrapper[] items;
  private int[] itemY;
  private int[] itemHeights;
  private int totalHeight;
  private int scrollY;
  private int lineHeight;
  private BitmapFont titleFont = GaldetraMidlet.getBigFont();
  private BitmapFont font = GaldetraMidlet.getBigFont();
  private int visibleHeight;
  private int titleHeight;
  private TextBuffer titleText;
  private TextBuffer messageText;
  private TextBuffer buttonText;
  private CachedImage background;
  private MenuForm parent;
  private boolean confirmed;
  private boolean leftPressed = false;
  private boolean rightPressed = false;
  
  /**
   * The message is drawn bottom-left and the button text bottom-right, so message labels the left
   * soft key and button labels the right one. Any of the three strings may be null, and that label
   * is then not drawn.
   */
  public DialogScreen(MenuForm parentForm, TextBuffer[] lines, 
		  CachedImage image, 
      String title, String message, String button)
  {
    parent = parentForm;
    background = image;
    setFullScreenMode(true);
    if (title != null) {
    	titleText = new TextBuffer(title);
    }
    if (message != null) {
    	messageText = new TextBuffer(message);
    }
    if (button != null) {
    	buttonText = new TextBuffer(button);
    }
    items = new TextWrapper[lines.length];
    for (int index = 0; index < lines.length; index++)
    {
      TextWrapper wrapper;
      (wrapper = new TextWrapper(lines[index], 4)).wrap(getWidth(), font);
      items[index] = wrapper;
    }
    layoutItems();
    // Runs paint once against a throwaway 1×1 off-screen image before the dialog is shown.
    paint(Image.createImage(1, 1).getGraphics());
  }
  
  /**
   * Stacks the items from y = 0, and an item with no wrapped lines still takes one line height.
   * With cellHeight 12, lineHeight is 16; items of 3 and 0 lines get y 0 and 48, heights 48 and
   * 16, total 64. Because scrollY starts at -titleHeight, item 0 is drawn at itemY - scrollY =
   * titleHeight, just below the title.
   */
  private void layoutItems()
  {
    itemY = new int[items.length];
    itemHeights = new int[items.length];
    int total = 0;
    lineHeight = (font.cellHeight + 4);
    titleHeight = (titleFont.cellHeight + 4);
    // Leaves one line height at the bottom for the soft-key labels.
    visibleHeight = (getHeight() - titleHeight - lineHeight);
    for (int index = 0; index < items.length; index++)
    {
      TextWrapper wrapper;
      (wrapper = items[index]).wrap(getWidth(), font);
      TextBuffer[] lines;
      int itemHeight = (lines = wrapper.lines).length > 0 ? lines.length * lineHeight : lineHeight;
      itemY[index] = total;
      itemHeights[index] = itemHeight;
      total += itemHeight;
    }
    totalHeight = total;
    scrollY = (-titleHeight);
  }
  
  public final void paint(Graphics graphics)
  {
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, getWidth(), getHeight());
    graphics.drawImage(background.getImage(), 
    		getWidth() / 2, getHeight() / 2, 3);
    // Confines the body to the band between the title and the soft-key row, so scrolled text
    // cannot overdraw either.
    graphics.setClip(0, titleHeight, getWidth(), visibleHeight);
    int centerX = getWidth() / 2;
    if ((items != null) && (items.length > 0))
    {
      // Picks the first item whose bottom reaches scrollY and the last one that starts within a
      // screen height below it; only those are drawn.
      int firstVisible = -1;
      int lastVisible = -1;
      for (int index = 0; index < items.length; index++)
      {
        int y = itemY[index];
        int h = itemHeights[index];
        if ((firstVisible == -1) && (y + h >= scrollY))
        {
          firstVisible = index;
          lastVisible = index;
        }
        if (y > scrollY + getHeight()) {
          break;
        }
        lastVisible = index;
      }
      for (int index = firstVisible; index <= lastVisible; index++)
      {
        int y = itemY[index] - scrollY;
        TextBuffer[] lines = items[index].lines;
        for (int j = 0; j < lines.length; j++)
        {
          TextBuffer line;
          TextRenderer.drawLine(line = lines[j], 
              font, graphics, centerX - font.measureLine(line) / 2 + 1, y + j * lineHeight, 2);
        } 
      }
    }
    graphics.setClip(0, 0, getWidth(), getHeight());
    if (titleText != null) {
      TextRenderer.drawLine(titleText, 
          titleFont, graphics, centerX - titleFont
          .measureLine(titleText) / 2, 2, 2);
    }
    if (messageText != null)
    {
      // While its key is held, the left label is drawn one pixel right and one pixel down, as is
      // the right label below.
      int pressOffset = leftPressed ? 1 : 0;
      int pressOffsetY = leftPressed ? 1 : 0;
      TextRenderer.drawLine(messageText, 
          font, graphics, 2 + pressOffset, 
          getHeight() - 2 - font.cellHeight + pressOffsetY, 2);
    }
    if (buttonText != null)
    {
      int pressOffset = rightPressed ? 1 : 0;
      int pressOffsetY = rightPressed ? 1 : 0;
      TextRenderer.drawLine(buttonText, font, graphics, 
          getWidth() - 2 - font.measureLine(buttonText) + pressOffset, 
          getHeight() - 2 - font.cellHeight + pressOffsetY, 2);
    }
  }
  
  public final void KEYREPEATED(int keyCode)
  {
    KEYPRESSED(keyCode);
  }
  
  public final void KEYPRESSED(int keyCode)
  {
    if (keyCode == GaldetraMidlet.KEY_BACK)
    {
      confirmed = false;
      leftPressed = true;
      closeDialog();
      leftPressed = false;
      return;
    }
    if (keyCode == GaldetraMidlet.KEY_LEFT_SOFT_KEY)
    {
      confirmed = true;
      leftPressed = true;
      closeDialog();
      leftPressed = false;
      return;
    }
    if (keyCode == GaldetraMidlet.KEY_RIGHT_SOFT_KEY)
    {
      confirmed = false;
      rightPressed = true;
      closeDialog();
      rightPressed = false;
      return;
    }
    int gameAction;
    switch (gameAction = getGameAction(keyCode))
    {
    default: 
      break;
    // Game action 1 (UP) scrolls 8 pixels up, and the result is clamped so that scrollY never
    // drops below -titleHeight.
    case 1: 
      if (scrollY > -titleHeight)
      {
        scrollY -= 8;
        if (scrollY < -titleHeight) {
          scrollY = (-titleHeight);
        }
        repaint();
      }
      break;
    // Game action 6 (DOWN) scrolls 8 pixels, clamped so the end of the content meets the bottom of
    // the visible band. With totalHeight 300, titleHeight 20 and visibleHeight 240, scrollY stops
    // at 40.
    case 6: 
      if (scrollY + titleHeight + visibleHeight <= totalHeight)
      {
        scrollY += 8;
        if (scrollY + titleHeight + visibleHeight > totalHeight) {
          scrollY = (totalHeight - (titleHeight + visibleHeight));
        }
        repaint();
      }
      break;
    // Game action 8 (FIRE) closes the dialog without setting confirmed, so showDialog returns its
    // last value, which is false by default.
    case 8: 
      closeDialog();
      break;
    }
  }
  
  /**
   * Wakes the thread waiting in showDialog, then hands the display back to the parent form.
   */
  private void closeDialog()
  {
    synchronized (this)
    {
      notifyAll();
    }
    parent.showForm();
  }
  
  /**
   * The body becomes a single text line for the dialog. If the wait is interrupted, the current
   * confirmed value is returned at once.
   */
  public static boolean showDialog(GaldetraMidlet midlet,
		  MenuForm parentForm, String body,
      String title, String leftLabel,
      String rightLabel, CachedImage background)
  {
    DialogScreen dialog = 
      new DialogScreen(parentForm, new TextBuffer[] { 
          new TextBuffer(body) }, background, 
          title, leftLabel, rightLabel);
    midlet.show(dialog, null);
    synchronized (dialog)
    {
      try
      {
        dialog.wait();
      }
      catch (InterruptedException e) {}
    }
    return dialog.confirmed;
  }
}

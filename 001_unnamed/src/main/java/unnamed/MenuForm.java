package unnamed;

import galdetra.GaldetraMidlet;

import com.hellomoto.fullscreen.FullCn;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/** A full-screen menu form: a scrollable list of items below a header
 * made of a title and an image, with soft key labels and a hint line
 * at the bottom.
 */
public class MenuForm extends FullCn {
    public boolean active = false;
    private BitmapFont textFont = GaldetraMidlet.getBigFont();

    /** The items of this menu */
    private Vector items = new Vector();
    /** The index of the selected item, or -1 if none */
    public int selectedIndex = -1;
    /** The vertical scroll offset applied to the items */
    private int scrollOffset = 0;
    /** The top of the item area, below the header
     */
    private int contentTop = 0;
    /** The height of the bottom bars labeled with the left and right soft keys.
     */
    private int bottomBarHeight = 0;
    /** The summed height of all items */
    private int contentHeight = 0;
    
    /** The primary title of this form, for textual content */
    private TextBuffer title;
    /** An image drawn in the header beside the title */
    public CachedImage headerImage;
    /** The left soft key label */
    private TextBuffer leftLabel;
    /** The right soft key label */
    private TextBuffer rightLabel;
    /** A background-drawn image, centered horizontally and vertically */
    public CachedImage backgroundImage;
    /** A list of rows into which the title text should be split */
    private TextWrapper titleText;
    
    /** The horizontal margin used in the layout */
    private int padding;
    /** The vertical spacing used in the layout */
    private int gap;
    /** The horizontal position of the image in the header */
    private int headerX;
    /** The vertical position of the image in the header */
    private int headerY;
    /** The horizontal position of the rows of text in the header */
    private int textX;
    /** The vertical position of the rows of text in the header */
    private int textY;
    /** The horizontal width of the text in the header */
    private int textWidth;

    /** The color the screen is filled with before painting */
    private int backColor = 0x000000;

    /** The animation frames of the scroll arrow shown when items
     * lie outside the visible area.
     */
    private CachedImage[] arrowImages;
    /** The index of the current frame of the arrow animation */
    private int arrowFrame = 0;
    /** The hint currently shown at the bottom of the screen
     */
    private TextBuffer currentHint;
    /** The hint shown when the selected item has none */
    private TextBuffer defaultHint;
    
    /** The font of the hint line */
    private BitmapFont hintFont = GaldetraMidlet.getBigFont();
    /** The font of the soft key labels
     */
    private BitmapFont softKeyFont = GaldetraMidlet.getBigFont();
    /** The horizontal position of the current hint.  */
    private int hintX = 0;
    /** The width in pixels of the current hint.
     */
    private int hintWidth = 0;
    
    public MIDlet midlet;
    /** A variable used to signal to the animation thread that
     * the left soft key has just been pressed.
     */
    private boolean leftPressed = false;
    /** A variable used to signal to the animation thread that
     * the right soft key has just been pressed.
     */
    private boolean rightPressed = false;
    /** Set when a back command is waiting to be dispatched */
    private boolean backPending = false;
    
    /** The form that opened this one.
     */
    public MenuForm parentForm;
    private int hintAnchor = 2;
    private int labelAnchor = 2;
    /** The listener notified of soft key commands.
     */
    public ChoiceListener listener;
    
    /**
     * The thread that animates the form, scrolls to newly selected items
     * and dispatches soft key commands to the listener.
     */
    private Thread animThread = null;
    private boolean scrollUpRequested = false;
    private boolean scrollDownRequested = false;
    
    private int scrollTarget;
    /**
     * Collects logged errors.
     */
    public LogCollector logger;
    public MenuForm(MIDlet midlet, MenuForm parentForm, String title,
            CachedImage header, String leftString,
            String rightString, CachedImage backgroundImage,
            ChoiceListener listener) {
        this.logger = ((GaldetraMidlet)midlet).getLogCollector();
        setFullScreenMode(true);
        this.listener = listener;
        this.parentForm = parentForm;

        if (title != null) {
            this.title = new TextBuffer(title);
        } else {
            this.title = null;
        }
        this.backgroundImage = backgroundImage;
        this.headerImage = header;
        if (leftString != null) {
            this.leftLabel = new TextBuffer(leftString);
        }
        if (rightString != null) {
            this.rightLabel = new TextBuffer(rightString);
        }
        this.padding = 4;
        this.gap = 6;
        this.midlet = midlet;
        init();
         
    }
    
    /** javax.microedition.lcdui.Canvas#paint(Graphics) */
    public void paint(Graphics graphics) {
        if (!active) {
            return;
        }
        Image backgroundImage = this.backgroundImage != null
                ? this.backgroundImage.getImage() : null;
        int backgroundX = 0;
        int backgroundY = 0;
        if (backgroundImage != null) {
            backgroundX = (getWidth() - backgroundImage.getWidth()) / 2;
            backgroundY = (getHeight() - backgroundImage.getHeight()) / 2;
        }
        graphics.setColor(backColor);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (backgroundImage != null) {
            graphics.drawImage(backgroundImage, backgroundX, backgroundY,
                               Graphics.TOP | Graphics.LEFT);
        }
        boolean drawingItems = false;
        for (int index = 0; index < itemCount(); ++index) {
            if (isItemVisible(index)) {
                Widget item = getItem(index);
                graphics.setClip(0, contentTop, getWidth(), 
                                     getHeight() - bottomBarHeight
                                          - contentTop);
                // Item.gap holds the item's absolute top from layout, so adding scrollOffset gives
                // its screen position; the clip keeps it inside both the item area and its own
                // height.
                graphics.clipRect(0, item.gap + scrollOffset,
                         getWidth(), item.getItemHeight());
                item.paint(graphics, scrollOffset);
                drawingItems = true;
            } else if (drawingItems) {
                break;
            }
        }
        // The header is drawn after the items so that any scrolled item is covered above
        // contentTop.
        graphics.setClip(0, 0, getWidth(), contentTop);
        paintHeader(graphics);
        graphics.setClip(0, 0, getWidth(), getHeight());
        Image arrowImage = null;
        if (arrowImages != null &&
                (arrowImage = arrowImages[arrowFrame].getImage()) != null) {
            int arrowWidth = arrowImage.getWidth();
            int arrowHeight = arrowImage.getHeight();
            // scrollOffset only goes negative once items have scrolled up, so the up arrow appears
            // only when something lies above the first visible row.
            if (scrollOffset < 0 && selectedIndex != 0) {
                /* The top arrow is up, meaning that it will take us to
                 * a lower index menu item
                 */
                graphics.drawRegion(arrowImage, 0, 0,
                                    arrowWidth, arrowHeight,
                                    Sprite.TRANS_NONE,
                                    (getWidth() - arrowWidth) / 2,
                                    contentTop - gap / 2 - arrowHeight,
                                    Graphics.TOP | Graphics.LEFT);
            }
            // The down arrow shows while the bottom of the last item lies below the bottom bar and
            // the last item is not already selected.
            if (contentHeight + scrollOffset + contentTop >
                    getHeight() - bottomBarHeight &&
                selectedIndex != itemCount() - 1) {
                /* The bottom arrow is down, meaning that it will take us to
                 * a higher index menu item
                 */
                graphics.drawRegion(arrowImage, 0, 0,
                                    arrowImage.getWidth(),
                                    arrowImage.getHeight(),
                                    Sprite.TRANS_ROT180,
                                    (getWidth() - arrowWidth) / 2,
                                    getHeight() - bottomBarHeight + gap / 2,
                                    Graphics.TOP | Graphics.LEFT);
            }
        }

        // The hint line is only drawn on screens at least 168 pixels tall, matching the space
        // layoutItems reserves for it.
        if (currentHint != null && isTallScreen()) {
            TextRenderer.drawLine(currentHint,
                    hintFont, graphics, hintX,
                    getHeight() - bottomBarHeight + 2 * gap,
                    hintAnchor);

        }

        
        
        // While a soft key is pressed its label is drawn one pixel right and down to look
        // depressed, until the animation thread clears the flag.
        if (leftLabel != null) {
            /* display left softkey line (text), depressing it if signaled */
            
            
            TextRenderer.drawLine(leftLabel, softKeyFont, graphics,
                    padding + (leftPressed ? 1 : 0),
                    getHeight() - gap / 2 + (leftPressed ? 1 : 0)
                    - textFont.cellHeight, labelAnchor);
            
        }
        if (rightLabel != null) {
            /* display right softkey line (text), depressing it if signaled */
            TextRenderer.drawLine(rightLabel, softKeyFont, graphics,
                    getWidth() - padding + (rightPressed ? 1 : 0)
                    - softKeyFont.measureLine(rightLabel),
                    getHeight() - gap / 2 + (rightPressed ? 1 : 0)
                    - textFont.cellHeight, labelAnchor);
        }
    
    }

    /** Paints the header image and the wrapped title lines. */
    public final void paintHeader(Graphics graphics) {
        CachedImage headerImage = this.headerImage;
        if (headerImage != null) {
            graphics.drawImage(headerImage.getImage(), headerX, headerY,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (titleText != null) {
            TextBuffer[] linesWrapped = titleText.lines;
            // Each wrapped line is centered in textWidth and placed one cell height plus a gap
            // below the previous one.
            for (int index = 0; index < linesWrapped.length; ++index) {
                TextRenderer.drawLine(linesWrapped[index], textFont,
                        graphics, textX + (textWidth - 
                        textFont.measureLine(
                            linesWrapped[index])) / 2,
                            textY + (textFont.cellHeight + gap) * index,
                            2);
            }
        }
    }

    /** Appends an item to the menu.  Selects the first item if there
     * is otherwise no selected item.
     *
     * @param item
     */
    public final void addItem(Widget item) {
        items.addElement(item);
        item.screen = this;
        // The first item added becomes selected, so a non-empty menu always has a selection.
        if (selectedIndex == -1) {
            selectItem(0);
        }
    }

    /** Gives the number of choices in this menu.
     */
    public final int itemCount() {
        return items.size();
    }

    /** Get the item at index < itemCount()
     */
    public final Widget getItem(int index) {
        return (Widget) items.elementAt(index);
    }

    /** Give the index of the item passed, or -1 if it's not in this form.
     */
    public final int indexOfItem(Widget item) {
        return items.indexOf(item);
    }

    /** Lays out the header and the items and computes the height of the
     * bottom bar. */
    public final void layoutItems() {
        contentTop = 0;
        boolean haveLabel = false;
        contentTop = layoutTitle();
        int y = contentTop;
        contentHeight = 0;
        for (int i = 0; i < itemCount(); ++i) {
            Widget item = getItem(i);
            // Item.gap is reused here as the item's absolute top; the scroll and visibility code
            // rely on that.
            item.gap = y;
            item.onSelect();
            contentHeight += item.getItemHeight();
            y += item.getItemHeight();
            if (item.label != null) {
                haveLabel = true;
            }
        }
        bottomBarHeight = 0;
        if (leftLabel != null || rightLabel != null) {
            // A soft key bar is as tall as a text cell plus half a gap, e.g. 12 + 3 = 15 with gap
            // 6.
            bottomBarHeight = textFont.cellHeight + gap / 2;
        }
        if ((currentHint != null || haveLabel) && isTallScreen()) {
            bottomBarHeight += hintFont.cellHeight + 2 * gap;
        }
        // With neither labels nor a hint, a bar of the arrow's width plus a gap is kept so the
        // down arrow has room; this reads arrowImages, so startAnimation must have run first.
        if (bottomBarHeight == 0) {
            bottomBarHeight = arrowImages[0].getImage().getWidth() + gap;
        }
        // Layout always returns to the top of the list.
        scrollOffset = 0;
        layoutHint();

    }

    /** Falls back to the default hint when there is no current hint and
     * positions the hint.  A hint that fits is centered; a longer one
     * starts at the left margin and is scrolled by animateTick.
     */
    public final void layoutHint() {
        if (currentHint == null) {
            currentHint = defaultHint;
        }
        if (currentHint != null) {
            hintWidth = hintFont.measureLine(currentHint);
            // A hint that fits inside both margins is centered; a wider one starts at the left
            // margin after a pause of ten ticks.
            if (hintWidth <=  getWidth() - 2 * padding) {
                hintX = (getWidth() - hintWidth) / 2;
            } else {
                hintX = padding;
                hintScrollPhase = -10;
            }
        }
    }

    /** Uses font as the text font of this form, and also for all items
     * if recursive is set.  Relays out when done.
     */
    public final void setFont(BitmapFont font, boolean recursive) {
        setFont(font, recursive, true);
    }

    /** As above, but relayout is conditional.
     */
    public final void setFont(BitmapFont font, boolean doBack,
            boolean relayout) {

        textFont = font;
        if (doBack) {
            for (int index = 0; index < itemCount(); ++index) {
                Widget item = getItem(index);
                item.font = font;
            }

        }
        if (relayout) {
            layoutItems();
        }
    }
    /** Perform layout on only the title, both the image and the text.
     * Defines the contents of titleText, and sets headerX, headerY, textX,
     * textY and textWidth.  Returns the height of the header.
     */
    public final int layoutTitle() {
        int height = 0;
        if (title != null || headerImage != null) {
            int numLines = 0;
            int textWidth = 0;
            int imageHeight = 0;
            int imageWidth = 0;
            if (headerImage != null) {
                // The image height includes a gap above and below, and its width includes a margin
                // on each side.
                imageHeight = headerImage.getImage().getHeight() + 2 * gap;
                imageWidth = headerImage.getImage().getWidth() + 2 * padding;
            }
            if (title != null) {
                titleText = new TextWrapper(title, padding);
                // Title text wraps in the width left beside the image and inside both margins.
                titleText.wrap(getWidth() - imageWidth - 2 * padding, textFont);
                TextBuffer[] titleWrapped = titleText.lines;
                
                for (int i = 0; i < titleWrapped.length; ++i) {
                    int width = textFont.measureLine(titleWrapped[i]) + 2 * padding;
                    if (width > textWidth) {
                        textWidth = width;
                    }
                }
                
                /* Each line takes its height plus a gap, with one more gap below */
                numLines = titleWrapped.length;
                // Each line takes its height plus a gap, with one more gap below; e.g. 2 lines of
                // 12 with gap 6 give 2 * 18 + 6 = 42.
                numLines = numLines * (textFont.cellHeight + gap) + gap;
            }
            // The header is as tall as the taller of text and image plus a gap above and below.
            height = Math.max(numLines, imageHeight) + 2 * gap;
            
            // Half the horizontal space left after image and text, so the pair is centered as a
            // whole.
            int auxW = (getWidth() 
                    - (textWidth + imageWidth)) / 2;
            
            headerX = auxW + padding;
            headerY = (height 
                    - imageHeight) / 2 + gap;
            textX = auxW + imageWidth;
            textY = (height
                    - numLines) / 2 + gap;
            
            this.textWidth = textWidth;
        }
        return height;
    }

    /** Key repeats are handled like key presses.
     */
    public void KEYREPEATED(int keyCode) {
        KEYPRESSED(keyCode);
    }

    public void KEYPRESSED(int keyCode) {
        // Keys are ignored while the animation thread scrolls to a new item, so the selection
        // cannot change midway.
        if (scrolling) {
            return;
        }
        int gameAction = getGameAction(keyCode);
        // The soft key flags are only set here; the animation thread dispatches the command and
        // clears them, and a second soft key is ignored until then.
        if (keyCode == GaldetraMidlet.KEY_LEFT_SOFT_KEY
                && !rightPressed && !leftPressed && leftLabel != null && !leftLabel.equals("")) {
            leftPressed = true;
            return;
        } if (keyCode == GaldetraMidlet.KEY_RIGHT_SOFT_KEY
                && !leftPressed && !rightPressed && rightLabel != null && !rightLabel.equals("")) {
            rightPressed = true;
        } else if (keyCode == GaldetraMidlet.KEY_BACK
                & !leftPressed
                && !rightPressed) {
            triggerRightLabel();
        } else if (selectedIndex != -1
                && selectedIndex < items.size()
                && !leftPressed
                && !rightPressed
                && getItem(selectedIndex).handleKey(gameAction)) {
            /* The selected item consumed the key */
        } else if (gameAction == Canvas.FIRE
                && !leftPressed && !rightPressed && leftLabel != null &&
                !leftLabel.equals("")) {
            leftPressed = true;
        }
    }

    /** Moves to the next higher index item that can accept focus.
     * The page will auto-scroll if necessary to bring this item into view.
     */
    public final void focusNext(Widget item) {
        int index = indexOfItem(item);
        if (index != -1) {
            index += 1;
            // Items that cannot take focus are skipped; if none follows, nothing changes.
            while (index < itemCount() && !getItem(index).isFocusable()) {
                index += 1;
            }
            if (index < itemCount()) {
                scrollDown(index);
            }
        }
    }

    /** Moves to the next lower index item that can accept focus.
     * The page will auto-scroll if necessary to bring this item into view.
     */
    public final void focusPrevious(Widget item) {
        int index = indexOfItem(item);
        if (index != -1) {
            index -= 1;
            while (index >= 0 && !getItem(index).isFocusable()) {
                index -= 1;
            }
            if (index >= 0) {
                scrollUp(index);
            }
        }
    }

    public final void selectItem(int selectIndex) {
        // The old selection loses focus first, so at most one item is focused.
        if (selectedIndex != -1 && selectedIndex < itemCount()) {
            Widget sel = getItem(selectedIndex);
            getItem(selectedIndex).setFocused(false);
        }
        selectedIndex = selectIndex;

        if (selectedIndex != -1) {
            Widget sel = getItem(selectedIndex);
            sel.setFocused(true);
            scrollToItem(selectedIndex, true);


            if (sel.label != null) {
                
                // The item's own label is shown as the hint, or else the default hint.
                setHint(sel.label, true);
            } else if (defaultHint != currentHint){
                setHint(defaultHint, true);
            }
        }
        repaint();
    }

    /** Scrolls so that the item at page comes into view.  With layout set,
     * the neighboring item is brought into view as well.
     */
    public final void scrollToItem(int page, boolean layout) {

        Widget sel = getItem(page);
        // An item reaching above the item area is scrolled down to the top; with layout set the
        // item above it is aligned instead, so it also shows.
        if (sel.gap + scrollOffset <= contentTop + 1) {
            if (layout && page > 0) {
                sel = getItem(page - 1);
            }
            scrollOffset = contentTop - sel.gap;

            // scrollToItem should only be recursive once
            
            if (layout) {
                // The second call, with layout cleared, makes sure the selected item itself is in
                // view after aligning its neighbor.
                scrollToItem(page, false);
            }
        } else if (sel.gap + scrollOffset + sel.getItemHeight() >= getHeight() - bottomBarHeight - 1) {
            // An item reaching below the bottom bar is aligned with the bar's top edge; with
            // layout set the next item is aligned instead.
            if (layout && page < itemCount()  - 1) {
                sel = getItem(page + 1);
            }
            int bottom = getHeight() - bottomBarHeight - sel.getItemHeight();
            scrollOffset = bottom - sel.gap;
            if (layout) {
                scrollToItem(page, false);
            }
        }
    }

    private int hintScrollPhase = 0;
    /** Scrolls a hint that is too long to fit one pixel to the left,
     * restarting from the left margin after a pause. */
    private void advanceHint() {
        if (hintX + hintWidth
                 >=  getWidth() - padding) {
            // A negative phase is a pause before scrolling starts; it counts up to zero, then the
            // hint moves one pixel per tick.
            if (hintScrollPhase >= 0) {
                --hintX;
            } else {
                hintScrollPhase += 1;
            }
        } else if (hintScrollPhase++ > 20) {
            hintX = padding;
            hintScrollPhase = -20;
        }
    }
    public boolean scrolling = false;
    private void animateTick() {

        if (arrowImages != null) {
            // The arrow animation, the hint and the repaint advance only while arrow images are
            // loaded, that is between startAnimation and release.
            arrowFrame = (arrowFrame + 1) % arrowImages.length;

            if (currentHint != null &&
                    hintWidth > getWidth() - 2 * padding) {
                advanceHint();
            }
            if (active) {
                refresh();
            }
        }
    }

    public final void setTitleAndImage(String title, CachedImage headerImage, boolean layout) {
        if (title != null) {
            this.title = new TextBuffer(title);
        } else {
            this.title = null;
        }
        this.headerImage = headerImage;
        if (layout) {
            layoutItems();
        }
    }

    public final void setHint(TextBuffer hint, boolean recalc) {        
        if (currentHint == null && hint != null) {
            /* If we are receiving a TextBuffer now */
            currentHint = hint;
            
            if (recalc) {
                layoutHint();
            }
        } else {
            currentHint = hint;
            if (recalc) {
                layoutHint();
            }
        }
    }

    public final void setLeftLabel(String left) {
        leftLabel = left != null ? new TextBuffer(left) : null;
    }

    public final void setRightLabel(String right) {
        rightLabel = right != null ? new TextBuffer(right) : null;
    }
    
    public final boolean isTallScreen() {
        if (getHeight() >= 168) {
            return true;
        }
        return false;
    }

    /** Removes everything from the menu and resets the selected index.
     */
    public final void clearItems() {
        // The index is set to 0, not -1, so the next addItem will not select its item
        // automatically.
        selectedIndex = 0;
        items.removeAllElements();
    }
    
    /** Repaints the canvas and waits until the painting is done.
     */
    private void refresh() {
        repaint();
        serviceRepaints();
    }
    /** Loads the arrow images, prepares the items and starts the
     * animation thread, unless the form is already active.
     */
    public final void startAnimation() {
        if (active) {
            return;
        }
        // Arrow images are loaded eagerly so layoutItems can measure them.
        arrowImages = new CachedImage[1];

        for (int index = 0; index < arrowImages.length; ++index) {
            arrowImages[index] = new CachedImage("/imgs/varrow.gpf");
            arrowImages[index].getImage();
        }
        for (int index = 0; index < itemCount(); ++index) {
            Widget item = getItem(index);
            item.onHide();
        }
        if (animThread == null) {
            animThread = new Thread() {

                public final void run() {
                    
                    // The thread runs until release sets animThread to null or another thread
                    // replaces it, so a stopped form needs no interrupt.
                    while (Thread.currentThread() == animThread) {
                    try {
                        if (active) {
                            
                            if (leftPressed) {
                                // Repaints around the command show the pressed label and then its
                                // result; the flag is cleared only afterwards so the key stays
                                // depressed while the command runs.
                                refresh();
                                dispatchCommand(1);
                                refresh();
                                leftPressed = false;
                            } else if (rightPressed) {
                                refresh();
                                dispatchCommand(2);
                                refresh();
                                rightPressed = false;
                            }
                            
                            if (backPending) {
                                refresh();
                                dispatchCommand(3);
                                refresh();
                                backPending = false;
                                // After a command or a scroll the loop restarts at once, without
                                // sleeping.
                                continue;
                            } else if (scrollUpRequested) {
                                /* Select the new widget, scrolling until it
                                 * (or its parent) is fully visible
                                 */
                                Widget current = getItem(selectedIndex);
                                current.setFocused(false);
                                selectedIndex = scrollTarget;
                                getItem(selectedIndex);
                                Widget sel = getItem(selectedIndex);
                                Widget p = sel.parent;
                                int parent = 0;
                                if (sel.parent != null) {
                                    parent = indexOfItem(sel.parent);
                                } else {
                                    parent = -1;
                                }
                                // The view moves one pixel per step until the selected item, or
                                // its parent when it has one, is fully visible, stopping once the
                                // item would pass the bottom bar.
                                while (isItemFullyVisible(
                                        p != null ? parent : selectedIndex) == false
                                        && sel.gap + scrollOffset + sel.getItemHeight() <=
                                    getHeight() - bottomBarHeight) {
                                        ++scrollOffset;    
                                        repaint();
                                }
                                getItem(selectedIndex).setFocused(true);
                                if (getItem(selectedIndex).label != null) {
                                    setHint(getItem(selectedIndex).label, true);
                                } else if (defaultHint != currentHint){
                                    setHint(defaultHint, true);
                                }
                                scrolling = false;
                                scrollUpRequested = false;
                                repaint();
                                continue;

                            } else if (scrollDownRequested) {
                                //Select the new widget
                                Widget current = getItem(selectedIndex);
                                current.setFocused(false);
                                selectedIndex = scrollTarget;
                                getItem(selectedIndex);
                                Widget sel = getItem(selectedIndex);
                                while (isItemFullyVisible(selectedIndex)
                                        == false) {
                                    // Steps stop once the item's top would pass above contentTop,
                                    // so a taller item keeps its top visible.
                                    if (sel.gap + scrollOffset >= contentTop) {
                                        --scrollOffset;
                                        repaint();
                                    } else {
                                        break;
                                    }
                                    
                                }
                                getItem(selectedIndex).setFocused(true);
                                if (getItem(selectedIndex).label != null) {
                                    setHint(getItem(selectedIndex).label, true);
                                } else if (defaultHint != currentHint){
                                    setHint(defaultHint, true);
                                }
                                scrolling = false;
                                scrollDownRequested = false;
                                repaint();
                                continue;
                            }
                            for (int index = 0; index < itemCount();
                                                ++index) {
                                 
                                
                                Widget item = getItem(index);

                                item.onShow();
                            }
                            animateTick();
                                
                            // The 50 ms sleep is skipped while a command is waiting so it is
                            // dispatched on the next pass.
                            if (!leftPressed && !rightPressed && !backPending) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                            }
                        }
                        
                    } catch (Exception e) {
                    }
                }
                }
            };
            animThread.start();
        }
        active = true;
    }

    /** Notifies the listener of the command, then waits so that the call
     * takes at least 300 ms.
     */
    private void dispatchCommand(int command) {
        long start = System.currentTimeMillis();

        if (listener != null) {
            listener.handle(command, this, null);
        }
        long end = System.currentTimeMillis();
        long time = end - start;
        // A command always takes at least 300 ms, e.g. a 120 ms handler waits another 180 ms, so
        // the pressed label stays visible.
        if (time < 300) {
            try {
                Thread.sleep(300 - time);
            } catch (InterruptedException e) {
            }
        }
    }

    public final void release() {
        // Clearing the thread reference ends the animation loop on its next check.
        animThread = null;
        if (active) {
            if (isShown()) {
                
                // Pending paints finish before active is cleared and images are released, so a
                // paint in progress does not use released images.
                serviceRepaints();
            }
            active = false;
            for (int index = 0; index < arrowImages.length; ++index) {
                arrowImages[index].release();arrowImages[index] = null;
            }
            arrowImages = null;

            titleText = null;
            if (backgroundImage != null) {
                backgroundImage.release();
            }
            if (headerImage != null) {
                headerImage.release();
            }
            for (int i = 0; i < itemCount(); i++) {
                getItem(i).onLayout();
            }
            onDispose();
        }
    }
    public void onDispose() {

    }
    public final void scrollUp(int item) {
        // A scroll up is ignored when the first item is already selected.
        if (selectedIndex > 0) {
            scrollTarget = item;
       
           scrolling = true;
            scrollUpRequested = true;
        }
    }

    public final void scrollDown(int item) {
        if (selectedIndex != -1) {
            if (selectedIndex < items.size() - 1) {
                scrollTarget = item;
                
                scrolling = true;
                scrollDownRequested = true;
            }
        }
    }
    /** Returns true iff the item lies entirely between contentTop and
     * the bottom bar.
     */
    public final boolean isItemFullyVisible(int item) {
        Widget sel = getItem(item);
        if (sel.gap + scrollOffset >= contentTop &&
            sel.gap + scrollOffset + sel.getItemHeight()
            <= getHeight() - bottomBarHeight) {
            return true;
        }
        return false;
    }
    /** Returns true iff some part of the item lies between contentTop and
     * the bottom bar. */
    public final boolean isItemVisible(int item) {
        Widget sel = getItem(item);
        if (sel.gap + sel.getItemHeight() + scrollOffset >= contentTop &&
            sel.gap + scrollOffset <=
            getHeight() - bottomBarHeight) {
            return true;
        }
        return false;
    }

    /** Signals a press of the right soft key, if it has a label.
     */
    public void triggerRightLabel() {
        if (rightLabel != null) {
            rightPressed = true;
        }
    }

    /** Starts this form, releases the previously displayed form and
     * makes this form current.
     */
    public final void showForm() { 
        startAnimation();
        Display display = Display.getDisplay(midlet);
        Displayable whoDisplayed = display.getCurrent();
       if (whoDisplayed != null && whoDisplayed instanceof MenuForm) {
           /* A background shared with the previously displayed menu
            * is kept instead of being released
            */
           MenuForm d = (MenuForm)whoDisplayed;
           // When both forms share one background, its image is taken before release and put back,
           // so it is not loaded again.
           CachedImage displayedBackground = d.backgroundImage;
           CachedImage needBackground = backgroundImage;
           if (displayedBackground == needBackground && needBackground != null) {
               Image keepBackground = displayedBackground.getImage();
               d.release();
               needBackground.image = keepBackground;
           } else {
              
               d.release();
           }
        }
        // Painting once offscreen makes the form's images load before it is shown.
        paint(Image.createImage(
               1,1).getGraphics());
        
        display.setCurrent(this);
    }
  
    public final void init() {
        try {
            // Layout needs the arrow images that startAnimation loads, so it has to run first.
            startAnimation();
            layoutItems();
            selectItem(selectedIndex);
        } catch (Exception e) {
            this.logger.log("Update form error", e);
        }
    }
}

/*
 * Push button widget that wraps its caption to the screen width and draws a strip from a left cap,
 * repeated center tiles and a mirrored right cap, with separate pushed images. onSelect computes
 * every geometry field that paint reads, so it has to run before the first paint. onLayout
 * releases the four cached images. Key 8 only marks the button pressed; onShow then forces a
 * pressed repaint, calls the listener with action 0, holds the pressed look for at least 300 ms
 * and clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActionButton extends Widget {
    /**
     * Null until onSelect or onHide builds it; paint skips the text while it is null.
     */
    private TextWrapper layout;
    private int textX;
    private int textWidth;
    private int textTop;
    private int height;
    private ChoiceListener listener;
    private CachedImage leftImage;
    private CachedImage centerImage;
    private CachedImage pushedLeftImage;
    private CachedImage pushedCenterImage;
    private int centerCount;
    private int leftX;
    private int centerY;
    /**
     * The button's caption; the optional second constructor argument goes into the inherited label
     * field instead.
     */
    private TextBuffer label2;
    private boolean pressed = false;
    /**
     * Text style passed to TextRenderer while focused; normalStyle is used otherwise.
     */
    private int focusedStyle = 2;
    private int normalStyle = 1;

    public ActionButton(String text, ChoiceListener listener) {
        this(text, (String)null, listener);
    }

    public ActionButton(String text, String labelText, ChoiceListener listener) {
        super(4, 3);
        this.leftImage = new CachedImage("/imgs/btn_left.gpf");
        this.centerImage = new CachedImage("/imgs/btn_center.gpf");
        this.pushedLeftImage = new CachedImage("/imgs/btn_push_left.gpf");
        this.pushedCenterImage = new CachedImage("/imgs/btn_push_center.gpf");
        this.listener = listener;
        this.label2 = new TextBuffer(text);
        if (labelText != null) {
            this.label = new TextBuffer(labelText);
        }
    }

    public final int getItemHeight() {
        return this.height;
    }

    public final void onSelect() {
        int textHeight = 0;
        int buttonHeight = 0;
        // Room for both caps, each as wide as the left image; the wrap width below subtracts it so
        // the text fits between them.
        int capsWidth = 2 * this.leftImage.getImage().getWidth();
        this.textWidth = 0;
        if (this.label2 != null) {
            this.layout = new TextWrapper(this.label2, this.x);
            this.layout.wrap(this.screen.getWidth() - 2 * this.x - capsWidth, this.font);
            TextBuffer[] lines = this.layout.lines;

            for(int index = 0; index < lines.length; ++index) {
                int lineWidth = this.font.measureLine(lines[index]);
                if (lineWidth > this.textWidth) {
                    this.textWidth = lineWidth;
                }
            }

            // Each line takes a font cell plus the vertical gap, with one extra gap at the end;
            // two lines with cell 12 and gap 3 give 2*15+3 = 33.
            textHeight = lines.length * (this.font.cellHeight + this.y) + this.y;
        }

        buttonHeight = this.centerImage.getImage().getHeight() + this.y;
        // The taller of text block and image strip sets the item height, so a one-line caption
        // never makes the button shorter than its images.
        this.height = Math.max(textHeight, buttonHeight);
        // The widest line is centered on screen and the left cap sits half the cap room to its
        // left; text 100 wide on a 176-pixel screen with 6-pixel caps gives textX 38 and leftX 32.
        this.textX = (this.screen.getWidth() - this.textWidth) / 2;
        this.textTop = (this.height - textHeight) / 2 + this.y;
        this.leftX = this.textX - capsWidth / 2;
        this.centerY = this.height / 2 - buttonHeight / 2 + this.y / 2;
        // Integer division drops a partial tile: text 100 wide over 8-pixel tiles gives 12 tiles
        // covering 96 pixels.
        this.centerCount = this.textWidth / this.centerImage.getImage().getWidth();
    }

    public final void paint(Graphics graphics, int y) {
        // a pressed button is drawn shifted by one pixel
        int offsetX = this.pressed ? 1 : 0;
        int offsetY = this.pressed ? 1 : 0;
        Image left = this.pressed ? this.pushedLeftImage.getImage() : this.leftImage.getImage();
        Image center = this.pressed ? this.pushedCenterImage.getImage() : this.centerImage.getImage();
        // Anchor 20 is TOP|LEFT, so coordinates are each image's top-left corner; gap is added to
        // every vertical position here, as in the text below.
        graphics.drawImage(left, this.leftX + offsetX, this.gap + this.centerY + y + offsetY, 20);

        for(int index = 0; index < this.centerCount; ++index) {
            graphics.drawImage(center, this.leftX + left.getWidth() + index * center.getWidth() + offsetX, this.gap + this.centerY + y + offsetY, 20);
        }

        // the right cap is the left one mirrored
        graphics.drawRegion(left, 0, 0, left.getWidth(), left.getHeight(), 2, this.leftX + center.getWidth() * this.centerCount + left.getWidth() + offsetX, this.gap + this.centerY + y + offsetY, 20);
        BitmapFont font = this.font;
        int style = this.focused ? this.focusedStyle : this.normalStyle;
        if (this.layout != null) {
            TextBuffer[] lines = this.layout.lines;

            for(int lineIndex = 0; lineIndex < lines.length; ++lineIndex) {
                TextBuffer line = lines[lineIndex];
                // Each line is centered within the widest line's width, so shorter lines sit in
                // the middle of the block.
                int lineX = this.textX + (this.textWidth - font.measureLine(line)) / 2 + offsetX;
                int lineY = this.gap + y + this.textTop + (font.cellHeight + this.y) * lineIndex + offsetY;
                TextRenderer.drawLine(line, font, graphics, lineX, lineY, style);
            }
        }

    }

    public final boolean handleKey(int key) {
        switch (key) {
            // Only the pressed flag changes here; the listener call happens later in onShow.
            case 8:
                this.pressed = true;
                return true;
            default:
                return super.handleKey(key);
        }
    }

    public final void onHide() {
        this.pressed = false;
        if (this.label2 != null) {
            // A new wrapper is made without calling wrap, so line breaks are only worked out again
            // by the next onSelect.
            this.layout = new TextWrapper(this.label2, this.x);
        }

    }

    public final void onLayout() {
        // Each release is guarded by a null check; the CachedImage objects themselves stay in
        // their fields.
        if (this.centerImage != null) {
            this.centerImage.release();
        }

        if (this.pushedCenterImage != null) {
            this.pushedCenterImage.release();
        }

        if (this.leftImage != null) {
            this.leftImage.release();
        }

        if (this.pushedLeftImage != null) {
            this.pushedLeftImage.release();
        }

    }

    public final void onShow() {
        if (this.pressed) {
            // Repainting before the listener runs puts the pushed images on screen even if the
            // listener takes long.
            this.screen.repaint();
            this.screen.serviceRepaints();
            long start = System.currentTimeMillis();
            if (this.listener != null) {
                // Action 0 with the button as source and no data; the listener's return value is
                // ignored.
                this.listener.handle(0, this, (Object)null);
            }

            // keep the pressed look visible for at least 300 ms
            long elapsed;
            // Only the remainder is slept: a listener taking 120 ms leaves a 180 ms sleep, one
            // taking 300 ms or more leaves none.
            if ((elapsed = System.currentTimeMillis() - start) < 300L) {
                try {
                    Thread.sleep(300L - elapsed);
                } catch (InterruptedException e) {
                }
            }

            this.pressed = false;
            // The screen is cast to MenuForm, so the button must sit on one; the released look is
            // painted only while that form is active.
            if (((MenuForm)this.screen).active) {
                this.screen.repaint();
                this.screen.serviceRepaints();
            }
        }

    }
}

/*
 * A horizontal chooser widget that shows only the selected string item, and optionally its image,
 * centred between two arrows. Left and right keys cycle the selection and wrap at both ends.
 * onSelect wraps and measures the items and images to set itemWidth and contentHeight, which paint
 * uses for centring; paint draws no text until onSelect has built the wrapped lines. The arrow
 * images are static and so shared by all pickers. The constructor loads them, onShow steps their
 * animation frame while focused, and onLayout calls release on them. Each selection change is
 * reported to the listener with the previous index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ItemPicker extends Widget {
  private Vector items = new Vector();
  private int itemWidth, maxImageWidth, maxImageHeight;
  /**
   * Static: each constructed picker reloads this array and replaces it for every instance.
   */
  private static CachedImage[] arrowImages;
  private static CachedImage inactiveArrow;

  private int frameIndex = 0;
  private TextWrapper[] lines;
  private int arrowPadX = 0, arrowPadY = 0;
  public int selectedIndex = 0;
  public int contentHeight;
  /**
   * Passed to TextRenderer.drawLine; paint uses selectedPad while focused and normalPad otherwise.
   */
  private int selectedPad = 2, normalPad = 1;
  private CachedImage[] images;
  private ChoiceListener listener;
  private int animationTick = 0;

  public ItemPicker() {
    super(4, 4);
  }

  /**
   * index is used unchecked and must lie within the item range. When images is non-null, paint
   * indexes it with selectedIndex, so it must cover every item position.
   */
  public ItemPicker(String[] data, CachedImage[] images, String label,
    int index, ChoiceListener listener) {
    this();
    this.listener = listener;
    this.images = images;

    for (int j = 0; j < data.length; j++) {
      addItem(data[j]);
    }

    super.setLabel(label);

    selectedIndex = index;
    loadArrowImages();
  }

  public final void setPadding(int selectedPad, int normalPad) {
    this.selectedPad = selectedPad;
    this.normalPad = normalPad;
  }

  public final int getItemHeight() {
    return contentHeight;
  }

  /**
   * contentHeight is the tallest wrapped item, counting the spacing field y per line plus once
   * more, then raised to the tallest image. With cellHeight 10, y 2 and three wrapped lines, (10 +
   * 2) * 3 + 2 = 38. itemWidth is first the wrap width and is then replaced by the longest
   * measured line or the widest image.
   */
  public final void onSelect() {
    BitmapFont font = super.font;
    contentHeight = 0;
    maxImageWidth = 0;
    maxImageHeight = 0;
    if (images != null) {
      for (int i = 0; i < images.length; i++) {
        CachedImage img;
        if ((img = images[i]) != null) {
          short w = img.width;
          short h = img.height;

          if (w > maxImageWidth) {
            maxImageWidth = w;
          }
          if (h > maxImageHeight) {
            maxImageHeight = h;
          }
        }
      }
    }

    lines = new TextWrapper[getItemCount()];

    // Leaves room for one arrow plus padding on each side. arrowPadX is only set by
    // loadArrowImages, so it stays 0 for a picker built with the no-argument constructor.
    itemWidth = screen.getWidth() - (arrowPadX * 2);
    int longest = 0;

    for (int i = 0; i < getItemCount(); i++) {
      String str = getItem(i);

      lines[i] = new TextWrapper(new TextBuffer(str), x);
      lines[i].wrap(itemWidth, font);

      // calculate max height for this line
      TextBuffer[] aLine = lines[i].lines;
      int possibleHeight = (font.cellHeight + y) * aLine.length + y;

      if (possibleHeight > contentHeight) {
        contentHeight = possibleHeight;
      }

      for (int j = 0; j < aLine.length; j++) {
        int width = font.measureLine(aLine[j]);

        if (width > longest) {
          longest = width;
        }
      }
    }

    // select measured width or image width (if string width is smaller than it)
    itemWidth = Math.max(longest, maxImageWidth);
    // same as above but with height instead
    contentHeight = Math.max(contentHeight, maxImageHeight);
  }

  private void addItem(String item) {
    items.addElement(item);
  }

  private String getItem(int pos) {
    return (String) items.elementAt(pos);
  }

  private int getItemCount() {
    return items.size();
  }

  /**
   * The parameter y is the paint origin and shadows the inherited field, which is reached as
   * this.y for line spacing.
   */
  public final void paint(Graphics g, int y) {
    // selected item
    CachedImage ci;
    BitmapFont font;

    if (images != null) {
      if ((ci = images[selectedIndex]) != null) {
        Image img = ci.getImage();
        int w = img.getWidth();
        int h = img.getHeight();
        int x = (screen.getWidth() - w) / 2;
        // The image is centred vertically inside contentHeight, below gap.
        int imgY = gap + y + (contentHeight - h) / 2;

        g.drawImage(img, x, imgY, Graphics.TOP | Graphics.LEFT);

	// show frame around image
        g.setColor(0x000000);
        g.drawRect(x, imgY, w - 1, h - 1);
      }
    }

    // lines not initialized yet
    if (lines == null) {
      return;
    }

    font = super.font;

    int pad = (focused && canAnimate()) ? selectedPad : normalPad;
    TextBuffer[] buff;
    int baseY;

    // selected item
    TextWrapper text;
    text = lines[selectedIndex];

    buff = text.lines;
    // Centres the text block vertically: with contentHeight 38 and two lines of 10 + 2, baseY is
    // (38 - 24) / 2 = 7.
    baseY = (contentHeight - (buff.length * (font.cellHeight + this.y))) / 2;

    for (int j = 0; j < buff.length; j++) {
      TextBuffer tb = buff[j];
      int lineWidth = font.measureLine(tb);
      int tx = (screen.getWidth() - lineWidth) / 2;

      TextRenderer.drawLine(tb, font, g, tx, gap + y + baseY + j * (font.cellHeight + this.y) + 1, pad);
    }

    // animated arrows if we're focused and have multiple options,
    // the inactive arrow otherwise
    Image arrowImg;
    int iw, ih;

    // The left arrow is mirrored and right-anchored just outside the left edge of itemWidth. The
    // right arrow is left-anchored just past the right edge. Both are vertically centred on
    // contentHeight.
    if ((arrowImg = (focused && lines.length > 1)
      ? arrowImages[frameIndex].getImage()
      : inactiveArrow.getImage()) != null) {
      iw = arrowImg.getWidth();
      ih = arrowImg.getHeight();
      g.drawRegion(arrowImg, 0, 0,
        iw, ih, Sprite.TRANS_MIRROR,
        (screen.getWidth() - itemWidth) / 2 - x, // left
        gap + y + contentHeight / 2 - 1, // center
        Graphics.RIGHT | Graphics.VCENTER);
      g.drawRegion(arrowImg, 0, 0,
        iw, ih, Sprite.TRANS_NONE,
        (screen.getWidth() - itemWidth) / 2 + itemWidth + this.x, // right
        gap + y + contentHeight / 2 - 1, // center
        Graphics.LEFT | Graphics.VCENTER);
    }
  }

  public final void onShow() {
    // The tick only advances while focused and is post-incremented, so the frame steps on every
    // fourth call: the comparisons at ticks 0, 1 and 2 fail and the one at tick 3 succeeds.
    if (focused && animationTick++ > 2) {
      frameIndex = (frameIndex + 1) % arrowImages.length;
      animationTick = 0;
      repaint();
    }
  }

  public final void setFocused(boolean isFocused) {
    super.setFocused(isFocused);
    // reset animation to the first frame when losing focus
    if (!isFocused) {
      frameIndex = 0;
    }
  }

  /**
   * Codes 2 and 5 move the selection with wraparound: with three items, left from 0 gives 2 and
   * right from 2 gives 0. Other codes go to Widget.handleKey.
   */
  public final boolean handleKey(int code) {
    int oldIndex = selectedIndex;

    switch (code) {
      case 2: // left

        if (selectedIndex > 0) {
          selectedIndex--;
        } else {
          selectedIndex = getItemCount() - 1;
        }

        notifyListener(oldIndex);

        return true;
      case 5: // right

        if (selectedIndex < getItemCount() - 1) {
          selectedIndex++;
        } else {
          selectedIndex = 0;
        }

        notifyListener(oldIndex);

        return true;
    }

    return super.handleKey(code);
  }

  private void notifyListener(int oldItem) {
    if (listener != null) {
      // Only the old index is passed; the new one is read from selectedIndex.
      listener.handle(oldItem, this, null);
    }
  }

  private static boolean canAnimate() {
    return true;
  }

  /**
   * Loads up to four animated frames in order. The first exception stops the loop, and the frames
   * loaded so far are kept. The pads track the largest width and height among all arrows. An
   * inactive arrow already loaded by another picker is reused, and if loading it fails, the first
   * animated frame stands in. Twice the x and y fields are then added as padding.
   */
  private void loadArrowImages() {
    Vector arrows = new Vector();

    try {
      int k = 1;
      CachedImage img;
      while (k < 5) {
        img = new CachedImage("/imgs/arrow_small_" + (k++) + ".gpf");

        Image img2;
        if ((img2 = img.getImage()).getWidth() > arrowPadX) {
          arrowPadX = img2.getWidth();
        }

        if (img2.getHeight() > arrowPadY) {
          arrowPadY = img2.getHeight();
        }

        arrows.addElement(img);
      }
    } catch (Exception e) {
      // discard
    }

    arrowImages = new CachedImage[arrows.size()];
    arrows.copyInto(arrowImages);

    // disabled arrow image
    try {
      CachedImage img;
      Image img2;
      img = (inactiveArrow == null)
        ? new CachedImage("/imgs/arrow_small_inactive_1.gpf")
        : inactiveArrow;

      if ((img2 = img.getImage()).getWidth() > arrowPadX) {
        arrowPadX = img2.getWidth();
      }

      if (img2.getHeight() > arrowPadY) {
        arrowPadY = img2.getHeight();
      }

      inactiveArrow = img;
    } catch (Exception e) {
      inactiveArrow = arrowImages[0];
    }

    // add padding
    arrowPadY += y * 2;
    arrowPadX += x * 2;
  }

  /**
   * Because the arrows are static, this releases them for every picker, not only this one.
   */
  public final void onLayout() {
    if (arrowImages != null) {
      for (int i = 0; i < arrowImages.length; i++) {
        arrowImages[i].release();
      }
    }
    if (inactiveArrow != null) {
      inactiveArrow.release();
    }
  }
}

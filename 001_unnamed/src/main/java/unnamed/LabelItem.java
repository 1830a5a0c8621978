/*
 * Shows a non-interactive block of text in a form. onSelect wraps the text to the screen width and
 * works out the height, and paint then draws each wrapped line centred. It takes focus only when
 * it has no child widget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelItem extends Widget {
	private String text;
	private Widget child;
	private TextWrapper layout;
	private int height;

	public LabelItem(String labelText, Widget childWidget) {
		super(4, 4);
		text = "";
		child = null;
		text = labelText;
		child = childWidget;
		if (childWidget != null) {
			child.parent = this;
		}
	}

	public final int getItemHeight() {
		return height;
	}

	public final void onSelect() {
		layout = new TextWrapper(new TextBuffer(text), x);
		layout.wrap(screen.getWidth(), super.font);
		// With cellHeight 12 and y 4, three lines give (12 + 4) × 3 + 4 = 52.
		height = (super.font.cellHeight + y) * 
				layout.lines.length + y;
	}

	public final void paint(Graphics graphics, int top) {
		BitmapFont font = super.font;
		int alignFlag = focused ? 2 : 1;
		// Nothing is drawn until onSelect has built the wrapped layout.
		if (layout != null) {
			TextBuffer[] lines = layout.lines;
			for (int j = 0; j < lines.length; j++) {
				TextBuffer line;
				TextRenderer.drawLine(line = lines[j], font, graphics, (screen
						.getWidth() - super.font.measureLine(line)) / 2,
						gap + top + y + (super.font.cellHeight + y) * j,
						alignFlag);
			}
		}
	}

	public final boolean isFocusable() {
		if (child == null) {
			return true;
		}
		return false;
	}
}

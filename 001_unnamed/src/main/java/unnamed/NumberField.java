/*
 * Single-line text field widget that shows its text in a framed box and, on key 8, hands editing
 * to a MIDP TextBox with the given title, length limit and input constraints. onSelect creates the
 * OK and Cancel commands and sizes the box, so it must run before the editor opens or the box is
 * painted. Choosing OK copies the TextBox string back. Either command restores the form and clears
 * editing, which onShow polls for.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class NumberField extends Widget {
    private String okLabel;
    private String cancelLabel;
    private TextBuffer text;
    private String title;
    private int backgroundColor = 15658734;
    private int focusedBackground = 16777215;
    private int unfocusedBorder = 8224125;
    private int focusedBorder = 0;
    private int height;
    private int width;
    private int preferredWidth;
    private Command okCommand;
    private Command cancelCommand;
    private int constraints;
    private int maxLength;
    /**
     * Set when the TextBox is shown and cleared by its command listener; onShow waits while it is
     * true.
     */
    private boolean editing = false;

    public final int getItemHeight() {
        return this.height;
    }

    public final void onSelect() {
        // Command types 4 and 2 are Command.OK and Command.BACK.
        this.okCommand = new Command(this.okLabel, 4, 0);
        this.cancelCommand = new Command(this.cancelLabel, 2, 0);
        this.width = this.screen.getWidth() - 2 * this.x;
        // A preferred width is used only when positive and not wider than the screen: on a
        // 176-pixel screen with margin 4 the box is 168 wide, or 120 with preferred width 120.
        if (this.preferredWidth > 0 && this.preferredWidth <= this.screen.getWidth()) {
            this.width = this.preferredWidth;
        }

        this.height = this.font.cellHeight + this.y;
    }

    public NumberField(String text, String title, int preferredWidth, int constraints, int maxLength, String okLabel, String cancelLabel) {
        super(4, 4);
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
        this.preferredWidth = preferredWidth;
        this.setText(text);
        this.title = title;
        this.constraints = constraints;
        this.maxLength = maxLength;
    }

    public final void setText(String text) {
        this.text = new TextBuffer(text);
    }

    public final void paint(Graphics graphics, int y) {
        int x = (this.screen.getWidth() - this.width) / 2;
        int top = this.gap + y;
        // The clip is one pixel larger than the box so the rectangle drawn at a one-pixel offset
        // still fits.
        graphics.clipRect(x, top, this.width + 1, this.height + 1);
        graphics.setColor(this.focused ? this.focusedBackground : this.backgroundColor);
        graphics.fillRect(x, top, this.width, this.height);
        BitmapFont font = this.font;
        int style = this.focused ? 0 : 1;
        TextRenderer.drawLine(this.text, font, graphics, x + this.x, top + this.y / 2, style);
        // Two rectangles one pixel apart get opposite colors, and focusing swaps the colors
        // between them, giving an offset double border.
        graphics.setColor(!this.focused ? this.focusedBorder : this.unfocusedBorder);
        graphics.drawRect(x + 1, top + 1, this.width - 1, this.height - 1);
        graphics.setColor(this.focused ? this.focusedBorder : this.unfocusedBorder);
        graphics.drawRect(x, top, this.width - 1, this.height - 1);
    }

    public final boolean handleKey(int key) {
        switch (key) {
            case 8:
                this.openEditor();
                return true;
            default:
                return super.handleKey(key);
        }
    }

    private void openEditor() {
        this.editing = true;
        final TextBox box = new TextBox(this.title, this.text.toString(), this.maxLength, this.constraints);
        box.addCommand(this.okCommand);
        box.addCommand(this.cancelCommand);
        box.setCommandListener(new CommandListener() {
            public final void commandAction(Command command, Displayable displayable) {
                if (command == NumberField.this.okCommand) {
                    // Only OK copies the edited string; Cancel keeps the previous text.
                    NumberField.this.setText(box.getString());
                }

                // Both commands put the owning screen back on the display before editing is
                // cleared.
                Display.getDisplay(NumberField.this.screen.midlet).setCurrent(NumberField.this.screen);
                NumberField.this.editing = false;
            }
        });
        Display.getDisplay(this.screen.midlet).setCurrent(box);
    }

    public final String getText() {
        return this.text.toString();
    }

    public final void onShow() {
        // wait until the text editor is closed
        while(this.editing) {
            try {
                // Polls every 100 ms until the command listener clears editing; an interrupt just
                // moves on to the next check.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }

    }
}

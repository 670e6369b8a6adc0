/*
 * Draws one string in a bitmap font at a fixed y, either left aligned from leftX or right aligned
 * to rightX, inset by the padding in each case. setText only stores the new string; paint lays the
 * text out again through the font and draws it.
 */
package somo.phone.gui.graphics;

import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.TextRun;

public final class TextDisplay {

    private String text;
    private String drawnText;
    private final BitmapFont font;
    private TextRun run;
    private final int offset;
    private final int y;
    private byte alignment;
    private final int leftX;
    private final int rightX;
    private boolean dirty;
    
    public TextDisplay(String text, BitmapFont font, int padding, int top, int x1, int x2, int lineWidth, byte alignment, int textOffset) {
        this.setText(text);
        this.drawnText = text;
        this.font = font;
        // The horizontal inset comes from padding, and y is top minus the text offset.
        this.offset = padding;
        this.y = top - textOffset;
        this.run = this.font.layout(text);
        this.dirty = true;
        this.alignment = alignment;
        this.leftX = x1;
        this.rightX = x2;
    }
    
    public final void paint(Graphics g) {
        if (g == null) return;
        // dirty starts true and is never cleared, so this test holds on every call and each paint
        // lays out and redraws the text.
        if (!text.equals(drawnText) || dirty) {
            this.run = this.font.layout(text);
            final int x;
            // alignment 0 is left aligned, anything else right aligned
            if (alignment == 0) {
                x = leftX + offset;
            } else {
                // Right alignment uses the widest line: rightX 200, width 50 and padding 4 give x
                // = 146.
                int w = run.getMaxWidth();
                x = rightX - w - offset;
            }
            run.draw(x, y, g);
            drawnText = text;
            if (!dirty) dirty = true;
        }
    }

    public final void setText(String s) {
        this.text = s;
    }

    public final TextRun getRun() {
        return run;
    }
}

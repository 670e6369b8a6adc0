/*
 * Turns a sequence of glyph indices into a drawable run for one font sheet image. The constructor
 * copies each glyph's x offset in the sheet and its advance, and records each line's width, the
 * widest line and the total height. draw walks the same arrays and shows each glyph by clipping
 * the sheet to that glyph's cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRun {

    private final Image sheet;
    private final short[] xOffsets;
    private final byte[] advances;
    private final int height;
    private int lineGap;
    private int totalHeight;
    private int maxWidth;
    private int lineCount;
    private short[] lineWidths;


    public TextRun(Image sheet, int[] code, short[] glyphx, byte[] glyphadvances, int i, int start, int end) {
        this.sheet = sheet;
        this.lineWidths = new short[20];
        this.lineGap = 1;
        this.height = i;
        this.xOffsets = new short[code.length];
        // Skipped codes keep advance 0 and line breaks get -2; draw tells them apart by sign.
        this.advances = new byte[code.length];
        short run = 0;
        short width = 0;
        int line = 0;
        for (int n = 0; n < code.length; n++) {
            int j = code[n];
            // -1 marks a skipped code, -2 a line break
            switch (j) {
                default: {
                    short x = glyphx[j];
                    int a = glyphadvances[j];
                    xOffsets[n] = x;
                    advances[n] = (byte) a;
                    run += a;
                    break;
                }

                case -1:
                    break;

                case -2:
                    if (run > width) {
                        width = run;
                    }
                    lineWidths[line] = run;
                    run = 0;
                    advances[n] = -2;
                    line++;
                    // The array grows by 10 once the next line index reaches its end, so
                    // lineWidths[line] stays writable, including the final write after the loop.
                    if (line >= lineWidths.length) {
                        short[] grown = new short[lineWidths.length + 10];
                        System.arraycopy(lineWidths, 0, grown, 0, lineWidths.length);
                        lineWidths = grown;
                    }
                    break;
            }
        }

        lineWidths[line] = run;
        if (run > width) {
            width = run;
        }
        lineCount = line + 1;
        // Each line takes its height plus the gap, minus one trailing gap: height 10, gap 1 and 3
        // lines give 32.
        totalHeight = (i + lineGap) * lineCount - lineGap;
        maxWidth = width;
    }

    public final void draw(int x, int y, Graphics g) {
        int origx = x;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int clipRight = clipX + clipWidth;
        for (int n = 0; n < xOffsets.length; n++) {
            int i = advances[n];
            if (i == 0) {
                continue;
            }
            if (i < 0) {
                y += height + lineGap;
                x = origx;
            } else if (x < clipRight) {
                // The whole sheet is drawn shifted left by the glyph's offset inside a clip one
                // glyph wide: a glyph at sheet x 40 drawn at x 100 puts the sheet at 60. The
                // original clip is restored after each glyph.
                g.clipRect(x, y, i, height);
                int drawX = x - xOffsets[n];
                g.drawImage(sheet, drawX, y, Graphics.LEFT | Graphics.TOP);
                x += i;
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }

    }
    public final int getMaxWidth() {
        return maxWidth;
    }
    public final int getTotalHeight() {
        return totalHeight;
    }
}

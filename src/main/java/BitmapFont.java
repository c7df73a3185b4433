/*
 * Draws text in one system font and one colour, reports its height and widths, and wraps text into
 * lines. Wrapping measures each candidate line with that same font, so the lines fit exactly what
 * drawString will paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A system font with its own colour; y is the top of the text.
 */
public final class BitmapFont {
    private final Font font;
    private final int color;

    BitmapFont(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    /**
     * align 0 left, 1 right, 2 centred on x.
     */
    public void drawString(Graphics g, String text, int x, int y, int align) {
        g.setColor(color);
        g.setFont(font);
        // Align 0 maps to LEFT, 1 to RIGHT and any other value to HCENTER; TOP makes y the top of
        // the text.
        g.drawString(text, x, y, Graphics.TOP | (align == 0 ? Graphics.LEFT : align == 1 ? Graphics.RIGHT : Graphics.HCENTER));
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /**
     * Breaks the text into lines no wider than width, at spaces and at '\n'.
     */
    public String[] wrap(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        // The `<=` test means an empty text gives one empty line, and a text ending in '\n' gives
        // a last empty line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int i = start;
            while (i < end) {
                int space = text.indexOf(' ', i);
                // A space found past this paragraph's '\n' belongs to the next paragraph, so the
                // word stops at end instead.
                if (space < 0 || space > end) {
                    space = end;
                }
                String word = text.substring(i, space);
                String joined = line.length() == 0 ? word : line + " " + word;
                // A line's first word is always kept, even if wider than width, so the loop cannot
                // stall. Later words move to a new line once the joined width would exceed width.
                if (line.length() > 0 && font.stringWidth(joined) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = joined;
                }
                i = space + 1;
            }
            lines.addElement(line);
            // Steps past the '\n', or past the text's end, which ends the outer loop.
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}

/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.utility;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

public final class Utility {
    private Utility() {
    }

    /** Draws the text centred in the box x, y, w, h. */
    public static void drawCentredText(Graphics2D g, String str, int x, int y, int w, int h) {
        FontMetrics fm = g.getFontMetrics();
        int baseline = y + (h - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent();
        g.drawString(str, x + (w - fm.stringWidth(str)) / 2, baseline);
    }
}

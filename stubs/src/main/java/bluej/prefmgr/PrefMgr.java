/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.prefmgr;

import bluej.Config;

import java.awt.Font;

/** The fonts of the diagram. */
public final class PrefMgr {
    private static final int size = Integer.parseInt(Config.getPropString("bluej.target.fontsize"));

    private PrefMgr() {
    }

    public static Font getStandardFont() {
        return new Font("SansSerif", Font.PLAIN, size);
    }

    public static Font getTargetFont() {
        return new Font("SansSerif", Font.BOLD, size);
    }
}

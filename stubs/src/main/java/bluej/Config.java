/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;

import javax.swing.ImageIcon;

/** The host's fixed settings, labels and images. */
public final class Config {
    private static final Map<String, String> props = Map.of("bluej.target.fontsize", "12");
    private static final Map<String, String> labels = Map.of("pkgmgr.classmenu.remove", "Remove");

    private Config() {
    }

    public static String getPropString(String key) {
        return props.get(key);
    }

    /** The label for a key; a key with no label stands for itself. */
    public static String getString(String key) {
        return labels.getOrDefault(key, key);
    }

    /** The host keeps no font settings, so every key gets the family and size it names. */
    public static Font getFont(String key, String family, int size) {
        return Font.decode(family + "-" + size);
    }

    /** An image from the images folder on the class path; a missing one is blank. */
    public static ImageIcon getFixedImageAsIcon(String name) {
        URL url = Config.class.getResource("/images/" + name);
        return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    public static boolean isRaspberryPi() {
        return false;
    }

    public static boolean isMacOSLeopard() {
        return false;
    }
}

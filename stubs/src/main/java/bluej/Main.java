/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej;

import bluej.extensions.BlueJ;
import bluej.extensions.Extension;
import bluej.pkgmgr.PkgMgrFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ServiceLoader;

import javax.swing.SwingUtilities;

/** Starts the host on one folder: java bluej.Main <folder>. */
public final class Main {
    private static boolean started;

    private Main() {
    }

    public static void main(String[] args) {
        File dir = new File(args.length > 0 ? args[0] : ".");
        SwingUtilities.invokeLater(() -> {
            try {
                open(dir).addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        System.exit(0);
                    }
                });
            } catch (IOException e) {
                System.err.println("Cannot open " + dir + ": " + e);
                System.exit(1);
            }
        });
    }

    /** Starts every extension found as a plug-in, once, then opens the folder. Runs on the event thread. */
    public static PkgMgrFrame open(File dir) throws IOException {
        if (!started) {
            started = true;
            for (Extension extension : ServiceLoader.load(Extension.class)) extension.startup(new BlueJ());
        }
        return PkgMgrFrame.open(dir);
    }
}

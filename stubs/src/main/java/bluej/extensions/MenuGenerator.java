/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.extensions;

import javax.swing.JMenuItem;

/** Hands the host the item an extension puts in the Tools menu of each package window. */
public abstract class MenuGenerator {
    public abstract JMenuItem getToolsMenuItem();
}

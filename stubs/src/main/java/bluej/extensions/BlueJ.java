/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.extensions;

import bluej.extensions.event.PackageListener;

import ralrorio.Hooks;

/** What an extension is handed at startup: the way to add its listeners and menu items. */
public class BlueJ {
    public void addPackageListener(PackageListener listener) {
        Hooks.add(listener);
    }

    /** Adds a listener for every ralrorio hook interface it implements. */
    public void addHookListener(Object listener) {
        Hooks.add(listener);
    }

    public void setMenuGenerator(MenuGenerator generator) {
        Hooks.add(generator);
    }
}

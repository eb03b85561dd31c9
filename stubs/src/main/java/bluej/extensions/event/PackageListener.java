/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.extensions.event;

public interface PackageListener {
    void packageOpened(PackageEvent event);

    void packageClosing(PackageEvent event);
}

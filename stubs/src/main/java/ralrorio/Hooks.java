/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio;

import java.util.ArrayList;
import java.util.List;

/**
 * The one registry of hook listeners. Every fire site asks the listeners of one interface, in the
 * order they were added.
 */
public final class Hooks {
    private static final List<Object> listeners = new ArrayList<>();

    private Hooks() {
    }

    /** Adds a listener once; it is asked for every hook interface it implements. */
    public static synchronized void add(Object listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static synchronized <T> List<T> of(Class<T> hook) {
        List<T> found = new ArrayList<>();
        for (Object l : listeners)
            if (hook.isInstance(l)) found.add(hook.cast(l));
        return found;
    }
}

/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.graph;

import java.awt.event.FocusListener;

public interface LambdaMaintainFocusListener {
    void invoke(FocusListener listener);
}

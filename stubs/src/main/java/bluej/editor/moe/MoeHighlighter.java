/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.editor.moe;

import javax.swing.text.DefaultHighlighter;

/** The highlighter of the source pane. */
public class MoeHighlighter extends DefaultHighlighter {
}

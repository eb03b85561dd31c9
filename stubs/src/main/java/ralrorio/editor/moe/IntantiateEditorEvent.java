/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.editor.moe;

import bluej.editor.moe.MoeEditor;

/** Carries the editor a listener made in place of the host's own. */
public class IntantiateEditorEvent {
    public MoeEditor editor;
}

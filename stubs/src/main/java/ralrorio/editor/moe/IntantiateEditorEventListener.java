/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.editor.moe;

import bluej.editor.moe.MoeEditor;
import bluej.editor.moe.MoeEditorParameters;

public interface IntantiateEditorEventListener {
    boolean intantiateEditor(MoeEditorParameters mep, MoeEditor callBackForEditor, IntantiateEditorEvent event);
}

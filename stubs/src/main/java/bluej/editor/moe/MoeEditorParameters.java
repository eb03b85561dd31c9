/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.editor.moe;

import java.io.File;

/** What an editor is made from: its title, its source file, and whom an edit concerns. */
public class MoeEditorParameters {
    private final String title;
    private final File sourceFile;
    private final Runnable modificationWatcher;

    public MoeEditorParameters(String title, File sourceFile, Runnable modificationWatcher) {
        this.title = title;
        this.sourceFile = sourceFile;
        this.modificationWatcher = modificationWatcher;
    }

    public String getTitle() {
        return title;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    public Runnable getModificationWatcher() {
        return modificationWatcher;
    }
}

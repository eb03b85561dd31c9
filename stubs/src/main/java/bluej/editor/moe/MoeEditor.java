/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.editor.moe;

import bluej.editor.Editor;
import bluej.parser.SourceLocation;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledEditorKit;

/**
 * A window holding the source of one class. Like a syntax-coloured document, the source document
 * restyles its text after each edit, so its listeners also get changedUpdate.
 */
public class MoeEditor implements Editor, DocumentListener {
    private final JFrame window;
    private final JEditorPane sourcePane = new JEditorPane();
    private final SourceDocument document = new SourceDocument();
    private final Runnable modificationWatcher;
    private File sourceFile;

    private static class SourceDocument extends DefaultStyledDocument {
        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            super.insertString(offs, str, a);
            restyle();
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            restyle();
        }

        private void restyle() {
            setCharacterAttributes(0, getLength(), SimpleAttributeSet.EMPTY, true);
        }
    }

    public MoeEditor(MoeEditorParameters parameters) {
        sourceFile = parameters.getSourceFile();
        modificationWatcher = parameters.getModificationWatcher();
        sourcePane.setEditorKit(new StyledEditorKit());
        sourcePane.setDocument(document);
        sourcePane.setHighlighter(new MoeHighlighter());
        sourcePane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        try {
            document.insertString(0, Files.readString(sourceFile.toPath(), StandardCharsets.UTF_8), null);
        } catch (IOException | BadLocationException e) {
            System.err.println("Cannot read " + sourceFile + ": " + e);
        }
        document.addDocumentListener(this);
        window = new JFrame(parameters.getTitle());
        window.add(new JScrollPane(sourcePane));
        window.setSize(600, 500);
    }

    public JEditorPane getSourcePane() {
        return sourcePane;
    }

    public DefaultStyledDocument getSourceDocument() {
        return document;
    }

    public int getTextLength() {
        return document.getLength();
    }

    public void save() throws IOException {
        Files.writeString(sourceFile.toPath(), sourcePane.getText(), StandardCharsets.UTF_8);
    }

    public void setReadOnly(boolean readOnly) {
        sourcePane.setEditable(!readOnly);
    }

    private int offset(SourceLocation location) {
        return document.getDefaultRootElement().getElement(location.getLine() - 1).getStartOffset() + location.getColumn();
    }

    public void setSelection(SourceLocation begin, SourceLocation end) {
        sourcePane.select(offset(begin), offset(end));
    }

    public String getText(SourceLocation begin, SourceLocation end) {
        try {
            return document.getText(offset(begin), offset(end) - offset(begin));
        } catch (BadLocationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setVisible(boolean visible) {
        window.setVisible(visible);
    }

    /** The class was renamed: the window and the file follow. */
    public void changeName(String title, String filename, String docFilename) {
        // docFilename is ignored in this stub, whereas BlueJ's MoeEditor keeps it for the class's
        // documentation view.
        window.setTitle(title);
        sourceFile = new File(filename);
    }

    public void insertUpdate(DocumentEvent e) {
        modificationWatcher.run();
    }

    public void removeUpdate(DocumentEvent e) {
        modificationWatcher.run();
    }

    public void changedUpdate(DocumentEvent e) {
    }
}

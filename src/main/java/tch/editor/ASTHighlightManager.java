/*
 * Adds border-and-gradient highlights over character ranges of an editor's source pane and removes
 * them as a group. Each tag the highlighter returns is kept, so removeAssocHighlight can remove
 * every highlight added since the last removal.
 */
package tch.editor;

import bluej.editor.moe.AdvancedHighlightPainter;
import bluej.editor.moe.MoeBorderHighlighterPainter;
import bluej.editor.moe.MoeEditor;
import bluej.editor.moe.MoeHighlighter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;

/**
 * Manages the higlights drawn on the editor pane.
 */
public class ASTHighlightManager
{
    // association highlights
    private static final Color ASSOC_HIGHLIGHT_BORDER = new Color(255, 158,
            145);
    /**
     * Both gradient ends share one color, as do both selected colors, so each fill is flat.
     */
    private static final Color ASSOC_HIGHLIGHT_GRADIENT1 = new Color(255, 215,
            210);
    private static final Color ASSOC_HIGHLIGHT_GRADIENT2 = new Color(255, 215,
            210);
    private static final Color ASSOC_HIGHLIGHT_SELECTED1 = new Color(224, 255,
            192);
    private static final Color ASSOC_HIGHLIGHT_SELECTED2 = new Color(224, 255,
            192);

    private MoeEditor editor;

    /**
     * Holds the tags in the order added; only removeAssocHighlight empties it.
     */
    private final List<Object> assocHighlightTags = new ArrayList<Object>();

    public ASTHighlightManager(MoeEditor editor)
    {
        this.editor = editor;
    }

    /**
     * Add an association highlight and remember it's position
     */
    public void addAssocHighlight(int startPos, int endPos)
    {
        JEditorPane sourcePane = editor.getSourcePane();
        try {
	            // The cast expects the pane to use a MoeHighlighter; any other highlighter throws
	            // ClassCastException.
	            MoeHighlighter highlighter = (MoeHighlighter)sourcePane.getHighlighter();
	            AdvancedHighlightPainter painter = new MoeBorderHighlighterPainter(ASSOC_HIGHLIGHT_BORDER,
	                ASSOC_HIGHLIGHT_GRADIENT1, ASSOC_HIGHLIGHT_GRADIENT2,
	                ASSOC_HIGHLIGHT_SELECTED1, ASSOC_HIGHLIGHT_SELECTED2);
	            assocHighlightTags.add(highlighter.addHighlight(startPos, endPos, painter));
        }
        catch (BadLocationException ble) {
            // A range outside the text is rethrown unchecked, and no tag is kept for it.
            throw new RuntimeException(ble);
        }
    }

    /**
     * Remove any association highlight
     */
    public void removeAssocHighlight()
    {
    	for (Object tag : assocHighlightTags) {
    		JEditorPane sourcePane = editor.getSourcePane();
    		sourcePane.getHighlighter().removeHighlight(tag);
    	}
    	
    	// Emptied after the loop so removed tags are not removed again on the next call.
    	assocHighlightTags.clear();
    }
}

/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.editor.moe;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/** Fills a range of text with a gradient and draws a border round it, line by line. */
public class MoeBorderHighlighterPainter implements AdvancedHighlightPainter {
    private final Color border, fill1, fill2, selected1, selected2;

    public MoeBorderHighlighterPainter(Color border, Color fill1, Color fill2, Color selected1, Color selected2) {
        this.border = border;
        this.fill1 = fill1;
        this.fill2 = fill2;
        this.selected1 = selected1;
        this.selected2 = selected2;
    }

    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
        try {
            Rectangle r0 = c.modelToView2D(p0).getBounds(), r1 = c.modelToView2D(p1).getBounds();
            Rectangle area = bounds.getBounds();
            List<Rectangle> parts = r0.y == r1.y ? List.of(new Rectangle(r0.x, r0.y, r1.x - r0.x, r0.height))
                    : List.of(new Rectangle(r0.x, r0.y, area.x + area.width - r0.x, r0.height),
                            new Rectangle(area.x, r0.y + r0.height, area.width, r1.y - r0.y - r0.height),
                            new Rectangle(area.x, r1.y, r1.x - area.x, r1.height));
            boolean selected = c.getSelectionStart() <= p0 && p1 <= c.getSelectionEnd() && c.getSelectionStart() < c.getSelectionEnd();
            Graphics2D g2 = (Graphics2D) g;
            for (Rectangle r : parts) {
                if (r.width <= 0 || r.height <= 0) continue;
                g2.setPaint(new GradientPaint(0, r.y, selected ? selected1 : fill1, 0, r.y + r.height, selected ? selected2 : fill2));
                g2.fill(r);
                g2.setColor(border);
                g2.draw(r);
            }
        } catch (BadLocationException e) {
            // the range left the text; nothing to paint
        }
    }
}

package tch.cls;

import bluej.Config;
import bluej.graph.Moveable;
import bluej.pkgmgr.target.Target;
import bluej.prefmgr.PrefMgr;
import bluej.utility.Utility;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Paints a class target as a UML class box: a shadow, the box, the stereotype and the name at the
 * top with a line under them, and below it the members, which a UMLPainter draws.
 */
public class MemberClassTargetPainter {
    /**
     * Draws the members of a class. The origin is the top left of the member area, (1,
     * MemberClassTargetExtPainter.calculateClassTargetExtensionY(role)) inside the box.
     */
    public interface UMLPainter {
        void drawUMLBackground(MemberClassTarget classTarget, Graphics2D graphics, int width, int height);

        void drawUMLForeground(MemberClassTarget classTarget, Graphics2D graphics, int width, int height);
    }

    private static final int HANDLE_SIZE = 20;
    private static final String STEREOTYPE_OPEN = "<<";
    private static final String STEREOTYPE_CLOSE = ">>";

    private static final Color textcolor = Color.BLACK;
    private static final Color borderColor = Color.BLACK;
    private static final Color bg = new Color(255, 245, 204);

    private static final Font targetFont = PrefMgr.getTargetFont();
    private static final Font standardFont = PrefMgr.getStandardFont();

    static final int TEXT_HEIGHT = Integer.parseInt(Config.getPropString("bluej.target.fontsize")) + 4;

    private static final BasicStroke normalSelected = new BasicStroke(2.0f);
    private static final BasicStroke normalUnselected = new BasicStroke(1.0f);
    /** Draws the drag ghost at half opacity. */
    private static final AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

    private final UMLPainter umlPainter;

    public MemberClassTargetPainter(UMLPainter umlPainter) {
        this.umlPainter = umlPainter;
    }

    public void paint(Graphics2D g, MemberClassTarget target, boolean hasFocus) {
        Stroke orgStroke = g.getStroke();
        g.translate(target.getX(), target.getY());
        if (!Config.isRaspberryPi()) {
            drawShadow(g, target.getWidth(), target.getHeight());
        }
        drawSkeleton(g, target, target.getWidth(), target.getHeight(), hasFocus);
        g.translate(-target.getX(), -target.getY());
        g.setStroke(orgStroke);
    }

    /**
     * The ghost is the box at half alpha at the ghost position and size, without its shadow.
     */
    public void paintGhost(Graphics2D g, Target target, boolean hasFocus) {
        Stroke orgStroke = g.getStroke();
        Moveable ghost = (Moveable) target;
        Composite oldComposite = g.getComposite();
        g.translate(ghost.getGhostX(), ghost.getGhostY());
        if (!Config.isRaspberryPi()) {
            g.setComposite(alphaComposite);
        }
        drawSkeleton(g, (MemberClassTarget) target, ghost.getGhostWidth(), ghost.getGhostHeight(), hasFocus);
        g.setComposite(oldComposite);
        g.translate(-ghost.getGhostX(), -ghost.getGhostY());
        g.setStroke(orgStroke);
    }

    private void drawSkeleton(Graphics2D g, MemberClassTarget target, int width, int height, boolean hasFocus) {
        boolean selected = target.isSelected() && hasFocus;
        g.setColor(bg);
        g.fillRect(0, 0, width, height);

        // stereotype and name, laid out as calculateClassTargetExtensionY counts them
        g.setColor(textcolor);
        int y = 2;
        String stereotype = target.getRole().getStereotypeLabel();
        if (stereotype != null) {
            g.setFont(standardFont);
            Utility.drawCentredText(g, STEREOTYPE_OPEN + stereotype + STEREOTYPE_CLOSE, 0, y, width, TEXT_HEIGHT - 2);
            y += TEXT_HEIGHT - 2;
        }
        g.setFont(targetFont);
        Utility.drawCentredText(g, target.getDisplayName(), 0, y, width, TEXT_HEIGHT);
        int memberY = MemberClassTargetExtPainter.calculateClassTargetExtensionY(target.getRole());
        g.setColor(borderColor);
        g.drawLine(0, memberY - 1, width, memberY - 1);

        // members, clipped to the area under the name
        Graphics2D members = (Graphics2D) g.create(1, memberY, width - 2, height - memberY);
        umlPainter.drawUMLBackground(target, members, width - 2, height - memberY);
        umlPainter.drawUMLForeground(target, members, width - 2, height - memberY);
        members.dispose();

        g.setColor(borderColor);
        g.setStroke(selected ? normalSelected : normalUnselected);
        g.drawRect(0, 0, width, height);
        // Two short diagonals in the bottom-right corner mark the resize handle.
        if (selected) {
            g.setStroke(normalUnselected);
            g.drawLine(width - HANDLE_SIZE - 2, height, width, height - HANDLE_SIZE - 2);
            g.drawLine(width - HANDLE_SIZE + 2, height, width, height - HANDLE_SIZE + 2);
        }
    }

    /** Five layers, darkest first, spreading right and down. */
    private void drawShadow(Graphics2D g, int width, int height) {
        int[] shadowAlphas = { 20, 15, 10, 5, 5 };
        for (int i = 0; i < shadowAlphas.length; i++) {
            g.setColor(new Color(0, 0, 0, shadowAlphas[i]));
            g.fillRect(1 + i, 1 + i, width + 2, height + 2);
        }
    }
}

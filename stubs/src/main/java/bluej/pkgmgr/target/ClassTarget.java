/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr.target;

import bluej.editor.Editor;
import bluej.editor.moe.MoeEditor;
import bluej.editor.moe.MoeEditorParameters;
import bluej.graph.GraphEditor;
import bluej.graph.Moveable;
import bluej.parser.symtab.ClassInfo;
import bluej.pkgmgr.Package;
import bluej.pkgmgr.target.role.ClassRole;

import ralrorio.Hooks;
import ralrorio.editor.moe.IntantiateEditorEvent;
import ralrorio.editor.moe.IntantiateEditorEventListener;
import ralrorio.pkgmgr.target.ClassTargetDoubleClickEventListener;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JPopupMenu;

/** A class of the package, with its source file and editor. */
public class ClassTarget extends DependentTarget implements Moveable {
    private static final int MIN_WIDTH = 60, MIN_HEIGHT = 40;

    protected Editor editor;
    private ClassRole role = new ClassRole(null);
    private Class<?> loadedClass;
    private int ghostX, ghostY, ghostWidth, ghostHeight;
    private boolean dragging;
    private boolean moveable = true;

    /** The template would start the source of a new class; this host makes no new classes. */
    public ClassTarget(Package pkg, String baseName, String template) {
        super(pkg, baseName);
        setSize(180, 150);
    }

    public String getBaseName() {
        return getIdentifierName();
    }

    public String getQualifiedName() {
        String p = getPackage().getQualifiedName();
        return p.isEmpty() ? getBaseName() : p + "." + getBaseName();
    }

    public String getBClass() {
        return getQualifiedName();
    }

    public File getSourceFile() {
        return new File(getPackage().getPath(), getBaseName() + ".java");
    }

    public ClassRole getRole() {
        return role;
    }

    /** Makes the editor once, through hook intantiateEditor; an edit marks the class invalid. */
    public Editor getEditor() {
        if (editor == null) {
            MoeEditorParameters mep = new MoeEditorParameters(getBaseName(), getSourceFile(), () -> setState(1));
            IntantiateEditorEvent event = new IntantiateEditorEvent();
            for (IntantiateEditorEventListener l : Hooks.of(IntantiateEditorEventListener.class))
                if (l.intantiateEditor(mep, null, event)) break;
            editor = event.editor != null ? event.editor : new MoeEditor(mep);
        }
        return editor;
    }

    /** Takes the role the parsed source declares. */
    public void analyseDependencies(ClassInfo info) {
        role = new ClassRole(info.isInterface() ? "interface" : info.isAbstract() ? "abstract" : null);
        repaint();
    }

    /** Keeps the class that was loaded after a compile. */
    public void analyseDependencies(Class<?> cl) {
        loadedClass = cl;
    }

    /**
     * The cl argument is ignored in this stub, which offers only Open Editor and Compile, unlike
     * BlueJ, whose class menu also lists the constructors and static methods of the loaded class.
     */
    protected JPopupMenu createMenu(Class<?> cl) {
        JPopupMenu menu = new JPopupMenu();
        menu.add("Open Editor").addActionListener(e -> getEditor().setVisible(true));
        menu.add("Compile").addActionListener(e -> getPackage().compile(this));
        return menu;
    }

    @Override
    public void popupMenu(int x, int y, GraphEditor graphEditor) {
        createMenu(loadedClass).show(graphEditor, x, y);
    }

    /** Hook onDoubleClick may take the click; else the editor opens. */
    @Override
    public void doubleClick(MouseEvent evt) {
        for (ClassTargetDoubleClickEventListener l : Hooks.of(ClassTargetDoubleClickEventListener.class))
            if (l.onDoubleClick(this, evt)) return;
        getEditor().setVisible(true);
    }

    @Override
    public void save(Properties props, String prefix) {
        super.save(props, prefix);
        String stereotype = role.getStereotypeLabel();
        props.put(prefix + ".type", "interface".equals(stereotype) ? "InterfaceTarget"
                : "abstract".equals(stereotype) ? "AbstractTarget" : "ClassTarget");
    }

    public int getGhostX() {
        return ghostX;
    }

    public int getGhostY() {
        return ghostY;
    }

    public int getGhostWidth() {
        return ghostWidth;
    }

    public int getGhostHeight() {
        return ghostHeight;
    }

    public void setGhostPosition(int deltaX, int deltaY) {
        ghostX = getX() + deltaX;
        ghostY = getY() + deltaY;
    }

    public void setGhostSize(int deltaX, int deltaY) {
        ghostWidth = Math.max(getWidth() + deltaX, MIN_WIDTH);
        ghostHeight = Math.max(getHeight() + deltaY, MIN_HEIGHT);
    }

    public void setPositionToGhost() {
        setPos(ghostX, ghostY);
        setSize(ghostWidth, ghostHeight);
        dragging = false;
    }

    @Override
    public void setPos(int x, int y) {
        super.setPos(x, y);
        setGhostPosition(0, 0);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        setGhostSize(0, 0);
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setIsMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public boolean isResizable() {
        return true;
    }
}

/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr;

import bluej.extensions.MenuGenerator;
import bluej.extensions.event.PackageEvent;
import bluej.extensions.event.PackageListener;
import bluej.pkgmgr.actions.PkgMgrAction;

import ralrorio.Hooks;
import ralrorio.extensions.event.CreateButton;
import ralrorio.graph.PkgMgrFrameIntantiatePackageEditorEvent;
import ralrorio.graph.PkgMgrFrameIntantiatePackageEditorEventListener;
import ralrorio.pkgmgr.PkgMgrFrameCreatePanelButtonEventListener;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/** The window of one package: tool buttons, the diagram, a status line, and a Tools menu. */
public class PkgMgrFrame extends JFrame implements PackageEditorListener {
    private static final List<PkgMgrFrame> frames = new ArrayList<>();
    private final Package pkg;
    private final JPanel buttonPanel = new JPanel();
    private final JLabel status = new JLabel(" ");

    private PkgMgrFrame(Package pkg) {
        super(pkg.getPath().getName());
        this.pkg = pkg;
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.add(new JButton(new PkgMgrAction("Compile") {
            public void actionPerformed(PkgMgrFrame pmf) {
                pmf.getPackage().compile();
            }
        }));
        CreateButton createButton = new CreateButton();
        for (PkgMgrFrameCreatePanelButtonEventListener l : Hooks.of(PkgMgrFrameCreatePanelButtonEventListener.class))
            l.onCreatePanelButton(buttonPanel, createButton);

        PackageEditor byDefault = null;
        PkgMgrFrameIntantiatePackageEditorEvent event = new PkgMgrFrameIntantiatePackageEditorEvent();
        for (PkgMgrFrameIntantiatePackageEditorEventListener l : Hooks.of(PkgMgrFrameIntantiatePackageEditorEventListener.class))
            if (l.intantiatePackageEditor(pkg, this, byDefault, event)) break;
        PackageEditor editor = event.editor != null ? event.editor : new PackageEditor(pkg, this);
        pkg.setFrame(this, editor);

        JMenuBar bar = new JMenuBar();
        JMenu project = new JMenu("Project");
        project.add("Save").addActionListener(e -> save());
        project.add("Close").addActionListener(e -> close());
        bar.add(project);
        JMenu tools = new JMenu("Tools");
        // Each generator is asked once, with no argument, while the frame is built; in BlueJ's
        // extension API, getToolsMenuItem takes the BPackage of the frame.
        for (MenuGenerator g : Hooks.of(MenuGenerator.class)) {
            JMenuItem item = g.getToolsMenuItem();
            if (item != null) tools.add(item);
        }
        bar.add(tools);
        setJMenuBar(bar);

        add(buttonPanel, BorderLayout.WEST);
        add(new JScrollPane(editor), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        setSize(1000, 700);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /** Opens a folder as one package in a new window. */
    public static PkgMgrFrame open(File dir) throws IOException {
        // Each call makes a new Project object for the folder, so opening the same folder twice
        // gives two projects; BlueJ reuses the project already open for a folder.
        Package pkg = new Package(new Project(dir));
        PkgMgrFrame frame = new PkgMgrFrame(pkg);
        frames.add(frame);
        pkg.load();
        for (PackageListener l : Hooks.of(PackageListener.class)) l.packageOpened(new PackageEvent(pkg));
        frame.setVisible(true);
        return frame;
    }

    /** The open windows of a project, or null when it has none. */
    public static PkgMgrFrame[] getAllProjectFrames(Project project) {
        PkgMgrFrame[] found = frames.stream().filter(f -> f.pkg.getProject() == project).toArray(PkgMgrFrame[]::new);
        return found.length == 0 ? null : found;
    }

    public Package getPackage() {
        return pkg;
    }

    public JPanel getButtonPanel() {
        return buttonPanel;
    }

    public void setStatus(String text) {
        status.setText(text);
    }

    public String getStatus() {
        return status.getText();
    }

    public void clearStatus() {
        status.setText(" ");
    }

    public void save() {
        try {
            pkg.save();
        } catch (IOException e) {
            pkg.showMessageWithText("generic-file-save-error", e.getLocalizedMessage());
        }
    }

    /** Saves the package, tells the listeners it closes, closes the graph and the window. */
    public void close() {
        save();
        for (PackageListener l : Hooks.of(PackageListener.class)) l.packageClosing(new PackageEvent(pkg));
        pkg.getEditor().graphClosed();
        frames.remove(this);
        dispose();
    }
}

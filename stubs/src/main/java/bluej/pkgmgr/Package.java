/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr;

import bluej.graph.Graph;
import bluej.graph.Vertex;
import bluej.parser.InfoParser;
import bluej.parser.symtab.ClassInfo;
import bluej.pkgmgr.dependency.Dependency;
import bluej.pkgmgr.target.ClassTarget;
import bluej.pkgmgr.target.DependentTarget;
import bluej.pkgmgr.target.Target;

import ralrorio.Hooks;
import ralrorio.pkgmgr.ClassInfoParseEvent;
import ralrorio.pkgmgr.ClassInfoParseEventListener;
import ralrorio.pkgmgr.PackageRefreshPackageDependencyEvent;
import ralrorio.pkgmgr.PackageRefreshPackageDependencyEventListener;
import ralrorio.pkgmgr.PackageTargetSelectedEventListener;
import ralrorio.pkgmgr.target.TargetInstantiationEvent;
import ralrorio.pkgmgr.target.TargetInstantiationEventListener;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/** The default package of a project folder: its targets and dependencies, loaded from and saved to package.bluej. */
public class Package extends Graph {
    public static final String FILE = "package.bluej";
    private final Project project;
    private final List<Target> targets = new ArrayList<>();
    private final List<Dependency> dependencies = new ArrayList<>();
    private PackageEditor editor;
    private PkgMgrFrame frame;
    private int state;
    private boolean opened;
    private boolean compiling;
    /** A compile() was asked for while a compile ran. */
    private boolean compileQueued;
    /** The last target picked in a state other than 0, where a rubber band starts. */
    private Target chosenTarget;

    public Package(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public File getPath() {
        return project.getProjectDir();
    }

    /** The default package has the empty name. */
    public String getQualifiedName() {
        // Every package here is the default package of a project folder, so this is always empty;
        // BlueJ's Package also stands for named subpackages, whose qualified name is their dotted
        // path.
        return "";
    }

    public PackageEditor getEditor() {
        return editor;
    }

    void setFrame(PkgMgrFrame frame, PackageEditor editor) {
        this.frame = frame;
        this.editor = editor;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Target getChosenTarget() {
        return chosenTarget;
    }

    public void setStatus(String status) {
        if (frame != null) frame.setStatus(status);
    }

    public void showMessageWithText(String msgId, String text) {
        JOptionPane.showMessageDialog(editor, text, msgId, JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public Iterator<? extends Vertex> getVertices() {
        return new ArrayList<>(targets).iterator();
    }

    @Override
    public Iterator<Dependency> getEdges() {
        return new ArrayList<>(dependencies).iterator();
    }

    public Target getTarget(String name) {
        for (Target t : targets)
            if (t.getIdentifierName().equals(name)) return t;
        return null;
    }

    public DependentTarget getDependentTarget(String name) {
        Target t = getTarget(name);
        return t instanceof DependentTarget ? (DependentTarget) t : null;
    }

    /** A target added once the package is open is a new one and joins the selection. */
    public void addTarget(Target t) {
        targets.add(t);
        if (editor != null) editor.vertexAdded(t, opened);
    }

    public void removeTarget(Target t) {
        targets.remove(t);
        if (editor != null) editor.vertexRemoved(t);
    }

    /**
     * Puts the vertex at a place with room round it: the one nearest the point the user last pressed
     * in the diagram, or before anything was pressed the first one, scanning rows from the top left.
     */
    public void findSpaceForVertex(Vertex v) {
        Point near = editor != null ? editor.getLastPress() : null;
        Point best = null;
        for (int y = 20; best == null || near != null && y < near.y + 400; y += 20)
            for (int x = 20; x < 800 && (best == null || near != null); x += 20) {
                if (!isFree(v, x, y)) continue;
                Point centre = new Point(x + v.getWidth() / 2, y + v.getHeight() / 2);
                if (best == null || near.distance(centre) < near.distance(best)) best = centre;
            }
        v.setPos(best.x - v.getWidth() / 2, best.y - v.getHeight() / 2);
        if (editor != null) editor.revalidate();
    }

    /** Whether the vertex at x, y would keep 60 pixels from every other target. */
    private boolean isFree(Vertex v, int x, int y) {
        Rectangle r = new Rectangle(x - 60, y - 60, v.getWidth() + 120, v.getHeight() + 120);
        for (Target t : targets)
            if (t != v && r.intersects(t.getX(), t.getY(), t.getWidth(), t.getHeight())) return false;
        return true;
    }

    /** With recompile set, the class the arrow starts at becomes invalid. */
    public void addDependency(Dependency d, boolean recompile) {
        dependencies.add(d);
        d.getFrom().addDependencyOut(d);
        d.getTo().addDependencyIn(d);
        if (recompile && d.getFrom() instanceof ClassTarget) d.getFrom().setState(1);
        if (editor != null) editor.repaint();
    }

    public void removeDependency(Dependency d, boolean recompile) {
        dependencies.remove(d);
        d.getFrom().removeDependencyOut(d);
        d.getTo().removeDependencyIn(d);
        if (d.isSelected() && editor != null) editor.removeFromSelection(d);
        if (recompile && d.getFrom() instanceof ClassTarget) d.getFrom().setState(1);
        if (editor != null) editor.repaint();
    }

    /** The user removed an arrow. */
    public void removeArrow(Dependency d) {
        removeDependency(d, true);
    }

    /** In a state the host does not use itself, the target goes to every listener. */
    public void targetSelected(Target t) {
        if (state == 0) return;
        chosenTarget = t;
        for (PackageTargetSelectedEventListener l : Hooks.of(PackageTargetSelectedEventListener.class))
            l.onTargetSelectedAndIgnored(t, this);
    }

    private Target instantiate(String name, String type) {
        Target byDefault = List.of("ClassTarget", "AbstractTarget", "InterfaceTarget").contains(type)
                ? new ClassTarget(this, name, null) : null;
        TargetInstantiationEvent event = new TargetInstantiationEvent();
        for (TargetInstantiationEventListener l : Hooks.of(TargetInstantiationEventListener.class))
            if (l.instantiateTarget(byDefault, this, name, type, 0, null, event)) return event.getInstantiation();
        return byDefault;
    }

    /**
     * Loads the targets and dependencies of package.bluej, adds each .java file it does not name
     * in free space, then parses every class.
     */
    public void load() throws IOException {
        Properties props = new Properties();
        File file = new File(getPath(), FILE);
        if (file.exists()) try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        int n = Integer.parseInt(props.getProperty("package.numTargets", "0"));
        for (int i = 1; i <= n; i++) {
            String prefix = "target" + i;
            Target t = instantiate(props.getProperty(prefix + ".name"), props.getProperty(prefix + ".type"));
            if (t == null) continue;
            addTarget(t);
            t.load(props, prefix);
        }
        // Only the .java files directly in the folder become targets here; BlueJ also shows a
        // package target for each subfolder that holds a package.
        File[] sources = getPath().listFiles((d, f) -> f.endsWith(".java"));
        Arrays.sort(sources);
        for (File source : sources) {
            String name = source.getName().substring(0, source.getName().length() - 5);
            if (getTarget(name) != null) continue;
            String text = Files.readString(source.toPath(), project.getProjectCharset());
            String type = Pattern.compile("\\binterface\\s+" + name + "\\b").matcher(text).find() ? "InterfaceTarget"
                    : Pattern.compile("\\babstract\\s+class\\s+" + name + "\\b").matcher(text).find() ? "AbstractTarget" : "ClassTarget";
            Target t = instantiate(name, type);
            if (t == null) continue;
            addTarget(t);
            findSpaceForVertex(t);
        }
        int m = Integer.parseInt(props.getProperty("package.numDependencies", "0"));
        for (int i = 1; i <= m; i++) {
            String prefix = "dependency" + i;
            PackageRefreshPackageDependencyEvent event = new PackageRefreshPackageDependencyEvent();
            for (PackageRefreshPackageDependencyEventListener l : Hooks.of(PackageRefreshPackageDependencyEventListener.class))
                if (l.refreshDependency(props.getProperty(prefix + ".type"), this, null, event)) break;
            Dependency d = event.getDependency();
            if (d == null) continue;
            d.load(props, prefix);
            addDependency(d, false);
        }
        for (Target t : new ArrayList<>(targets))
            if (t instanceof ClassTarget) parse((ClassTarget) t);
        opened = true;
    }

    /** Writes every target and dependency to package.bluej. */
    public void save() throws IOException {
        Properties props = new Properties();
        props.put("package.numTargets", String.valueOf(targets.size()));
        for (int i = 0; i < targets.size(); i++) {
            props.put("target" + (i + 1) + ".name", targets.get(i).getIdentifierName());
            targets.get(i).save(props, "target" + (i + 1));
        }
        props.put("package.numDependencies", String.valueOf(dependencies.size()));
        for (int i = 0; i < dependencies.size(); i++)
            dependencies.get(i).save(props, "dependency" + (i + 1));
        try (OutputStream out = new FileOutputStream(new File(getPath(), FILE))) {
            props.store(out, "package");
        }
    }

    /** Parses a class through hook parseClassInfo, else the host's parser, and hands it the result. */
    public void parse(ClassTarget t) {
        ClassInfoParseEvent event = new ClassInfoParseEvent();
        for (ClassInfoParseEventListener l : Hooks.of(ClassInfoParseEventListener.class))
            if (l.parseClassInfo(null, t.getSourceFile(), this, event)) break;
        ClassInfo info = event.getInfo();
        try {
            if (info == null) info = InfoParser.parse(t.getSourceFile(), project.getEntityResolver());
        } catch (FileNotFoundException e) {
            setStatus("Cannot read " + t.getSourceFile());
        }
        if (info != null) t.analyseDependencies(info);
    }

    /** Compiles the invalid classes; asked for while a compile runs, it runs once that one has ended. */
    public void compile() {
        if (compiling) {
            compileQueued = true;
            return;
        }
        List<ClassTarget> invalid = new ArrayList<>();
        for (Target t : targets)
            if (t instanceof ClassTarget && t.getState() == 1) invalid.add((ClassTarget) t);
        compile(invalid);
    }

    public void compile(ClassTarget t) {
        compile(List.of(t));
    }

    /**
     * Compiles with the JDK compiler, classes beside their sources. After a good compile each class
     * is parsed again, loaded and analysed. Then a queued compile() runs, on the classes invalid then.
     */
    private void compile(List<ClassTarget> classes) {
        // The whole compile runs on the calling thread and returns only once javac has ended,
        // whereas BlueJ hands compile jobs to its compiler thread and learns the outcome through
        // callbacks.
        if (compiling || classes.isEmpty()) return;
        compiling = true;
        try {
            List<File> files = new ArrayList<>();
            for (ClassTarget t : classes) {
                t.setState(2);
                files.add(t.getSourceFile());
            }
            setStatus("Compiling...");
            JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
            DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
            boolean ok;
            try (StandardJavaFileManager fm = compiler.getStandardFileManager(diagnostics, null, project.getProjectCharset())) {
                String dir = getPath().getPath();
                StringBuilder cp = new StringBuilder(dir);
                for (java.net.URL lib : project.getLibrariesClasspath()) cp.append(File.pathSeparator).append(lib.getPath());
                ok = compiler.getTask(null, fm, diagnostics, List.of("-d", dir, "-sourcepath", dir, "-classpath", cp.toString(), "-g"),
                        null, fm.getJavaFileObjectsFromFiles(files)).call();
            } catch (IOException e) {
                ok = false;
            }
            if (!ok) {
                for (ClassTarget t : classes) t.setState(1);
                String errors = "";
                for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics())
                    if (d.getKind() == Diagnostic.Kind.ERROR)
                        errors += (d.getSource() != null ? new File(d.getSource().getName()).getName() + ":" + d.getLineNumber() + ": " : "")
                                + d.getMessage(Locale.getDefault()) + "\n";
                System.err.print(errors);
                setStatus(errors.isEmpty() ? "Compile failed." : errors.lines().findFirst().get());
                return;
            }
            ClassLoader loader = project.getClassLoader();
            for (ClassTarget t : classes) {
                parse(t);
                try {
                    t.analyseDependencies(loader.loadClass(t.getQualifiedName()));
                } catch (ClassNotFoundException | LinkageError e) {
                    System.err.println("Cannot load " + t.getQualifiedName() + ": " + e);
                }
                t.setState(0);
            }
            setStatus("Compiling... Done.");
        } finally {
            compiling = false;
            if (compileQueued) {
                compileQueued = false;
                compile();
            }
        }
    }
}

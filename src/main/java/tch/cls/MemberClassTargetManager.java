/*
 * Turns BlueJ class boxes into MemberClassTarget vertices that show their members, lets a user
 * pick a member with a click, and lets a double-click edit that member as a UML signature. Factory
 * callbacks supply the ASTEditor, MemberPackageEditor and MemberClassTarget instances that the
 * rest of the class casts to. When a graph editor is constructed, a MemberSelectionController is
 * created and stored for that graph. Selection, focus, key and mouse callbacks for the graph are
 * then forwarded to that controller. A double-click resolves the member id held by the target
 * against the editor's AST collector, rewrites that node through JDT and recompiles the class.
 */
package tch.cls;

import bluej.editor.moe.MoeEditorParameters;
import bluej.extensions.event.PackageEvent;
import bluej.extensions.event.PackageListener;
import bluej.graph.Graph;
import bluej.graph.GraphEditor;
import bluej.graph.Moveable;
import bluej.graph.SelectableGraphElement;
import bluej.graph.SelectionController;
import bluej.graph.Vertex;
import bluej.parser.SourceLocation;
import bluej.parser.symtab.ClassInfo;
import bluej.pkgmgr.PackageEditor;
import bluej.pkgmgr.PackageEditorListener;
import bluej.pkgmgr.target.ClassTarget;
import bluej.pkgmgr.target.Target;

import ralrorio.editor.moe.IntantiateEditorEvent;
import ralrorio.editor.moe.IntantiateEditorEventListener;
import ralrorio.graph.GraphEditorAddToSelectionEventListener;
import ralrorio.graph.GraphEditorClearSelectionEventListener;
import ralrorio.graph.GraphEditorConstructEventListener;
import ralrorio.graph.GraphEditorGraphChangedAddingVertexEventListener;
import ralrorio.graph.GraphEditorGraphChangedAddingVertexSelectedEventListener;
import ralrorio.graph.GraphEditorGraphChangedRemovingVertexEventListener;
import ralrorio.graph.GraphEditorGraphClosedEventListener;
import ralrorio.graph.GraphEditorGraphClosedVertexCleanupEventListener;
import ralrorio.graph.GraphEditorRemoveFromSelectionEventListener;
import ralrorio.graph.GraphEditorStartMouseListeningEventListener;
import ralrorio.graph.LambdaMaintainFocusListener;
import ralrorio.graph.LambdaMaintainKeyListener;
import ralrorio.graph.LambdaMaintainMouseListener;
import ralrorio.graph.LambdaMaintainMouseMotionListener;
import ralrorio.graph.PkgMgrFrameIntantiatePackageEditorEvent;
import ralrorio.graph.PkgMgrFrameIntantiatePackageEditorEventListener;
import ralrorio.pkgmgr.ClassInfoParseEvent;
import ralrorio.pkgmgr.ClassInfoParseEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterPaintGhostVertexEventListener;
import ralrorio.pkgmgr.graphPainter.GraphPainterPaintVertexEventListener;
import ralrorio.pkgmgr.target.ClassTargetDoubleClickEventListener;
import ralrorio.pkgmgr.target.TargetInstantiationEvent;
import ralrorio.pkgmgr.target.TargetInstantiationEventListener;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

import tch.UMLCompiler;
import tch.UMLSyntaxErrorException;
import tch.editor.ASTEditor;
import tch.parser.ASTInfoParser;
import tch.parser.symtab.ASTInfoCollector;

/**
 * One instance serves every listener interface, so its fields are shared by package, editor, graph
 * and painter callbacks alike.
 */
public class MemberClassTargetManager
        implements ClassTargetDoubleClickEventListener,
        ClassInfoParseEventListener,
        GraphEditorConstructEventListener,
        GraphEditorAddToSelectionEventListener,
        GraphEditorClearSelectionEventListener,
        GraphEditorGraphChangedAddingVertexEventListener,
        GraphEditorGraphChangedAddingVertexSelectedEventListener,
        GraphEditorGraphChangedRemovingVertexEventListener,
        GraphEditorRemoveFromSelectionEventListener,
        GraphEditorStartMouseListeningEventListener,
        GraphEditorGraphClosedVertexCleanupEventListener,
        TargetInstantiationEventListener,
        PackageListener,
        IntantiateEditorEventListener,
        GraphPainterPaintVertexEventListener,
        GraphPainterPaintGhostVertexEventListener,
        GraphEditorGraphClosedEventListener,
        PkgMgrFrameIntantiatePackageEditorEventListener
{
    /**
     * Bit flags OR-ed into packageState; packageOpened resets the state to PACKAGE_OPENED alone,
     * and packageClosing adds PACKAGE_CLOSING.
     */
    private static final int PACKAGE_OPENED = 0x0001;
    private static final int PACKAGE_CLOSING = 0x0002;
    private int packageState;
    /**
     * painter draws whole vertices, while extPainter, which painter is also built with, is used
     * here for member bounds, hit-testing and UML strings.
     */
    private MemberClassTargetPainter painter;
    private MemberClassTargetExtPainter extPainter;

    public MemberClassTargetManager(MemberClassTargetExtPainter extPainter) {
        this.extPainter = extPainter;
        this.painter = new MemberClassTargetPainter(extPainter);
    }

    /**
     * True once packageClosing has run, until the next packageOpened resets the flags.
     */
    protected boolean isPackageClosing() {
        return (this.packageState & PACKAGE_CLOSING) != 0;
    }
    protected boolean isPackageOpened() {
        return (this.packageState | PACKAGE_OPENED) != 0;
    }

    /**
     * Handles a double-click only when it lands inside the member area of a MemberClassTarget,
     * returning false otherwise; returns true after a finished or cancelled edit and when no
     * editor can be obtained, but false after a lookup failure.
     */
    @Override
    public boolean onDoubleClick(ClassTarget classTarget, MouseEvent evt) {
        if (!isPackageOpened()) return false;
        if (!(classTarget instanceof MemberClassTarget)) return false;
        // The member area is computed from the target's role and its position and size at the
        // moment of the click.
        Rectangle mcBound = extPainter.calculateMemberBound((MemberClassTarget) classTarget, classTarget.getRole(),  classTarget.getX(), classTarget.getY(), classTarget.getWidth(),classTarget.getHeight());
        if (mcBound.contains(evt.getPoint())) {
            PackageEditor editor = classTarget.getPackage().getEditor();
            bluej.editor.Editor ed = null;
            // Any exception while creating the editor is swallowed and handled like a null editor.
            try {
                ed = classTarget.getEditor();
            } catch (Exception ex) {
            }
            if (ed == null){
                //error
                JOptionPane.showConfirmDialog(editor, "Error occurred.");
                System.err.println("Can't create Editor for " + classTarget.getBClass());
                return true;
            }
            // The editor stays read-only for the whole edit and is made writable again in the
            // finally block, even when the member lookup fails.
            ed.setReadOnly(true);
            try{
                // The cast relies on intantiateEditor having supplied an ASTEditor, whose
                // collector lists the parsed fields and methods and whose cu gives line positions.
                ASTEditor astEd = (ASTEditor) ed;
                String selected = MemberSelection.getSelectedMember((MemberClassTarget) classTarget);
                boolean isConstructor = false, isMethod = false, isField = false;
                boolean match = false;
                ASTNode oldNode = null;
                SourceLocation begin = null, end = null;
                // The selected id is matched first against fields, then against methods; the first
                // equal id wins, and its start and end offsets become line/column positions for
                // highlighting.
                for (ASTInfoCollector.FieldInfo fi : astEd.collector().fields()) {
                    if (!MemberSelection.genFieldId(fi.node).equals(selected))
                        continue;
                    int posStart = fi.node.getStartPosition();
                    int posEnd = posStart + fi.node.getLength();
                    begin = calPos(astEd.cu(), posStart);
                    end = calPos(astEd.cu(), posEnd);
                    oldNode = fi.node;
                    isField = true;
                    match = true;
                    break;
                }
                if (!match) {
                    for (MethodDeclaration m: astEd.collector().methods()) {
                        if (!MemberSelection.genMethodId(m).equals(selected))
                            continue;
                        int posStart = m.getStartPosition();
                        int posEnd = posStart + m.getLength();
                        begin = calPos(astEd.cu(), posStart);
                        end = calPos(astEd.cu(), posEnd);
                        oldNode = m;
                        // Constructors and methods share MethodDeclaration, so this flag decides
                        // which UMLCompiler parser is used below.
                        if (m.isConstructor()) {
                            isConstructor = true;
                        } else {
                            isMethod = true;
                        }
                        match = true;
                        break;
                    }
                }
                // No match, including a null selection, leaves begin unset and ends in the error
                // dialog of the catch below.
                if (begin == null || end == null)
                    throw new MemberClassTargetException("This method/field does not exists in java code.");

                ed.setSelection(begin, end);

                // The node's current UML form seeds the input dialog.
                String signature = extPainter.autoToUmlString(oldNode);
                boolean compileError = false;
                String newSignature = signature;
                // A single rewriter on the editor's AST records the one replacement made below.
                ASTRewrite rw = ASTRewrite.create(astEd.ast());

                // The loop repeats only when the entered signature fails to parse; the dialog then
                // reopens with the syntax error prompt and the rejected text. Cancelling returns
                // null and leaves the loop, and so does a successful edit. If the seed signature
                // is null, the dialog is never shown.
                while (compileError || newSignature != null) {
                    String msg = compileError ? "[Syntax Error] Edit uml signature:" : "Edit uml signature:";
                    newSignature = (String) JOptionPane.showInputDialog(editor, msg, "Edit", JOptionPane.PLAIN_MESSAGE, null, null, newSignature);
                    compileError = false;
                    if (newSignature == null) {
                        break;
                    }

                    ASTNode newNode = null;
                    // astEd.ast() is passed so that the new node belongs to the same AST the
                    // rewriter was created on, which ASTRewrite.replace needs.
                    try {
                        if (isConstructor) {
                            newNode = UMLCompiler.parseConstructor(newSignature, oldNode, astEd.ast());
                        } else if (isMethod) {
                            newNode = UMLCompiler.parseMethod(newSignature, oldNode, astEd.ast());
                        } else if (isField) {
                            newNode = UMLCompiler.parseField(newSignature, oldNode, astEd.ast());
                        } else {
                            assert false;
                        }
                    } catch (UMLSyntaxErrorException e) {
                        compileError = true;
                    }

                    if (compileError)
                        continue;


                    try {
                        // rewriteAST turns the recorded replacement into text edits against the
                        // editor's document; an IOException is reported through the package's
                        // generic-file-save-error message, and any other failure is only printed.
                        rw.replace(oldNode, newNode, null);
                        TextEdit edits = rw.rewriteAST(astEd.document(), null);

                        ed.save();
                        try {
                            edits.apply(astEd.document());
                        } catch (MalformedTreeException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException ioe) {
                        classTarget.getPackage().showMessageWithText("generic-file-save-error",
                                ioe.getLocalizedMessage());
                    } catch (Exception e) {
                        e.printStackTrace(System.err);
                    }

                    // Compilation is started even when the rewrite above threw.
                    classTarget.getPackage().compile(classTarget);
                    //  wait while the class target is in the compiling state (2)
                    while (classTarget.getState() == 2)
                        Thread.yield();

                    compileError = false;
                    newSignature = null;
                    break;
                }   //  while ()
                return true;
            }catch (MemberClassTargetException xe) {
                JOptionPane.showMessageDialog(editor, xe.getMessage());
                xe.printStackTrace(System.err);
            }finally {
                ed.setReadOnly(false);
            }
        }
        return false;
    }

    /**
     * Returns the first declaration whose resolved binding has the target's name, the same
     * parameter count and equal parameter type names at each position. Returns null when none
     * matches or when target is neither a Method nor a Constructor. Each declaration needs a
     * resolvable binding.
     */
    protected MethodDeclaration lookupMethodDeclaration(List<MethodDeclaration> methods, Member target) {
        MethodDeclaration node = null;
        String oName = target.getName();
        Class<?>[] oParams;
        if (target instanceof Constructor) {
            Constructor oC = (Constructor) target;
            oParams = oC.getParameterTypes();
        } else if (target instanceof Method) {
            Method oM = (Method) target;
            oParams = oM.getParameterTypes();
        } else {
            return null;
        }
        for(MethodDeclaration m: methods) {
            IMethodBinding tM = m.resolveBinding();
            boolean sameName = tM.getName().equals(oName);
            boolean sameParams = true;
            ITypeBinding[] tParams = tM.getParameterTypes();
            // When the counts differ, the element loop is skipped and the size check alone rejects
            // the declaration.
            boolean sameSizeParams = tParams.length == oParams.length;

            if (sameSizeParams) { // 각 매개변수 타입 판단
                // The loop stops at the first differing type name.
                for (int i = 0; i < oParams.length && sameParams ; i++) {
                    if (!tParams[i].getName().equals(oParams[i].getName()))
                        sameParams = false;
                }
            }
            if (sameName && sameSizeParams && sameParams) {
                node = m;
                break;
            }
        }
        return node;
    }
    /**
     * Converts a character offset in cu into the line/column SourceLocation the editor selects by;
     * a member's end is its start offset plus its length.
     */
    public static SourceLocation calPos(CompilationUnit cu, int pos) {
        int line = cu.getLineNumber(pos);
        int col = cu.getColumnNumber(pos);
        return new SourceLocation(line, col);
    }
    /**
     * Replaces the default class info with an AST-based one, using the package-aware parse when a
     * package is given. Returns false only when the source file cannot be found, after a dialog
     * parented on graphEditor, which is null after packageClosing.
     */
    @Override
    public boolean parseClassInfo(ClassInfo info, File sourceFile, bluej.pkgmgr.Package pkg, ClassInfoParseEvent event) {
        try {
            if (pkg != null) {
                event.setInfo(ASTInfoParser.parse(sourceFile, pkg));
            } else {
                event.setInfo(ASTInfoParser.parse(sourceFile));
            }
            return true;
        } catch (FileNotFoundException e) {
            JOptionPane.showConfirmDialog(graphEditor, "Error occurred.");
            System.err.println("Can't invoke MemberInfoParser by loading file from " + sourceFile.getPath());
            return false;
        }
    }

    /**
     * Always supplies an ASTEditor, the type onDoubleClick casts to.
     */
    @Override
    public boolean intantiateEditor(MoeEditorParameters mep, bluej.editor.moe.MoeEditor callBackForEditor, IntantiateEditorEvent event) {
        event.editor = new ASTEditor(mep);
        return true;
    }

    //  INSTANTIATE MemberClassTarget instead of ClassTarget | InterfaceTarget
    @Override
    public boolean instantiateTarget(Target instantiation, bluej.pkgmgr.Package packageObj, String identifierName, String type, int action, String template, TargetInstantiationEvent event) {
        // Only ClassTarget, AbstractTarget and InterfaceTarget requests become a
        // MemberClassTarget; any other type is logged and the event is left unset by returning
        // false.
        if (!(type.equals("ClassTarget") || type.equals("AbstractTarget") || type.equals("InterfaceTarget"))) {
            System.err.println(String.format("Give up MemberClassTarget intantiation. ID: %s. Type: %s", identifierName, type));
            return false;
        }
        event.setInstantiation(new MemberClassTarget(packageObj, identifierName, template));
        System.out.println("Intantiated MemberClassTarget: " + identifierName);
        return true;
    }

    @Override
    public void packageOpened(PackageEvent event) {
        System.out.println("MemberClassTargetController: packageOpened()");
        // Resetting to zero first drops a PACKAGE_CLOSING flag left over from a previous close.
        packageState = 0;
        packageState |= MemberClassTargetManager.PACKAGE_OPENED;
    }

    @Override
    public void packageClosing(PackageEvent event) {
        System.out.println("MemberClassTargetController: packageClosing()");
        packageState |= MemberClassTargetManager.PACKAGE_CLOSING;
        // The editor reference is dropped so it is not held past the close.
        graphEditor = null;
    }
    /**
     * Per-graph selection controller that also tracks one MemberClassTarget and the member chosen
     * inside it. The member is stored on the target through MemberSelection's static helpers, so
     * clearing it here clears what onDoubleClick later reads.
     */
    class MemberSelectionController extends SelectionController implements MemberSelection {
        private Graph graph;
        /**
         * The vertex whose member selection this controller manages; null when there is none.
         */
        private Vertex selectedVertex;

        public MemberSelectionController(GraphEditor graphEditor) {
            super(graphEditor);

            this.graph = graphEditor.getGraph();
        }

        /**
         * Counts only left-button events that are not popup triggers.
         */
        protected boolean isButtonOne(MouseEvent evt) {
            return !evt.isPopupTrigger() && (evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0;
        }
        /**
         * A null vertex clears the tracked target's member and forgets the target, and evt may
         * then be null. Switching to another vertex clears the old target's member first, so the
         * previously tracked target never keeps a stale member.
         */
        protected void selectVertex(Vertex v, MouseEvent evt) {
            if (v == null) {
                if (selectedVertex instanceof MemberClassTarget) {
                    MemberSelection.clearSelectedMember((MemberClassTarget) selectedVertex);
                }
                selectedVertex = null;
                return;
            } else if (selectedVertex != v && selectedVertex instanceof MemberClassTarget) {
                MemberSelection.clearSelectedMember((MemberClassTarget) selectedVertex);
            }
            selectedVertex = v;
            if (v instanceof MemberClassTarget) {
                MemberClassTarget t = (MemberClassTarget) v;
                Rectangle memberBound = extPainter.calculateMemberBound(t, t.getRole(), t.getX(), t.getY(), t.getWidth(), t.getHeight());
                // Clicks outside the member area keep the vertex tracked but clear its member.
                if (memberBound.contains(evt.getX(), evt.getY())) {
                    // exX and exY offset the member box from the vertex origin; for example, a
                    // vertex at (100, 50) with exY of 20 and a click at (130, 90) gives the
                    // relative point (29, 20).
                    int exX = 1, exY = MemberClassTargetExtPainter.calculateClassTargetExtensionY(t.getRole());
                    Point exCoordinate = new Point(0, 0);   //  click position relative to the member box
                    exCoordinate.x += evt.getX() - t.getX() - exX;
                    exCoordinate.y += evt.getY() - t.getY() - exY;
                    // The id that extPainter returns for the member under that point is stored on
                    // the target.
                    String member = extPainter.calculateOverlapMember(t, t.getWidth(), t.getHeight(), exCoordinate);
                    setSelectedMember(member);
                } else {
                    clearSelectedMember();
                }
            }
        }
        /**
         * Every selected MemberClassTarget is passed to selectVertex, so when several are selected
         * the last one iterated ends up tracked and the earlier ones lose their member. If none is
         * selected, tracking is cleared. The base class then handles every click.
         */
        @Override
        public void mouseClicked(MouseEvent evt) {

            //  if this is a single Click, button one:
            if (isButtonOne(evt)) {
                boolean found = false;
                Iterator<? extends Vertex> vIt = graph.getVertices();
                while (vIt.hasNext()) {
                    Vertex v = vIt.next();

                    if (v instanceof MemberClassTarget && ((ClassTarget) v).isSelected()) {
                        found = true;

                        selectVertex(v, evt);
                    }
                }
                if (found == false) {
                    selectVertex(null, null);
                }
            }
            super.mouseClicked(evt);
        }

        /**
         * Member selection is dropped only when the removed element is the tracked vertex.
         */
        @Override
        public void removeFromSelection(SelectableGraphElement element) {
            super.removeFromSelection(element);
            if (element == selectedVertex)
                selectVertex(null, null);
        }

        /**
         * After the base selection is cleared, the tracked target loses its member as well.
         */
        @Override
        public void clearSelection() {
            super.clearSelection();
            selectVertex(null, null);
        }

        /**
         * Returns null unless a MemberClassTarget is tracked.
         */
        @Override
        public String getSelectedMember() {
            if (selectedVertex != null && selectedVertex instanceof MemberClassTarget) {
                return ((MemberClassTarget) selectedVertex).getSelectedMember();
            }
            return null;
        }

        @Override
        public void setSelectedMember(String member) {
            // Ignored when no MemberClassTarget is tracked.
            if (selectedVertex != null && selectedVertex instanceof MemberClassTarget) {
                MemberSelection.setSelectedMember((MemberClassTarget) selectedVertex, member);
            }
        }

        @Override
        public void clearSelectedMember() {
            if (selectedVertex != null && selectedVertex instanceof MemberClassTarget) {
                MemberSelection.clearSelectedMember((MemberClassTarget) selectedVertex);
            }
        }
    }


    /**
     * Supplies the MemberPackageEditor that onGraphEditorConstruct requires.
     */
    @Override
    public boolean intantiatePackageEditor(bluej.pkgmgr.Package pkg, PackageEditorListener listener, PackageEditor defaultEditor, PkgMgrFrameIntantiatePackageEditorEvent e) {
        e.editor = new MemberPackageEditor(pkg, listener);
        return true;
    }

    /**
     * Holds one controller per open graph, filled by onGraphEditorConstruct and emptied by
     * graphClosed; graphEditor is the editor constructed last.
     */
    private Hashtable<Graph, MemberSelectionController> scs = new Hashtable<Graph, MemberSelectionController>();
    private GraphEditor graphEditor;

    /**
     * Returns null for a graph that has not been registered, so every forwarding method below
     * needs onGraphEditorConstruct to have run for that graph first.
     */
    private MemberSelectionController getSelectionController(Graph graph) {
        return scs.get(graph);
    }
    @Override
    public void graphClosed(Graph graph) {
        scs.remove(graph);
    }


    /**
     * Registers a new controller for the editor's graph and gives it to the editor as its
     * MemberSelection; an editor of any other type is rejected with a NullPointerException.
     * Exceptions during registration are printed and do not stop construction.
     */
    @Override
    public void onGraphEditorConstruct(GraphEditor  graphEditor) {

        //  one selection controller is kept per graph of an opened package
        if (isPackageOpened()) {
            if (!(graphEditor instanceof MemberPackageEditor)) {
                throw new NullPointerException("Attaching MemberPackageEditor fail!");
            } else {
                try {
                    this.graphEditor = graphEditor;
                    MemberSelectionController sc = new MemberSelectionController(graphEditor);
                    scs.put(graphEditor.getGraph(), sc);
                    ((MemberPackageEditor) graphEditor).setMemberSelection(sc);
                }
                catch(Exception ex) {
                    ex.printStackTrace(System.err);
                }
            }
            System.out.println("XUmlClassTargetController: ongraphEditorConstruct()");
        }
    }
    /**
     * Hands the graph's controller to both lambdas, which attach it as a focus and key listener.
     */
    public void onGraphEditorAddingVertex(Graph graph, LambdaMaintainFocusListener lambdaAddVertexAddFocusListener, LambdaMaintainKeyListener lambdaAddVertexAddKeyListener) {
        MemberSelectionController sc = getSelectionController(graph);
        //  invoke addFocusListener , addKeyListener
        lambdaAddVertexAddFocusListener.invoke(sc);
        lambdaAddVertexAddKeyListener.invoke(sc);
    }
    public void onGraphEditorClearSelection(Graph graph) {
        getSelectionController(graph).clearSelection();
    }
    public void onGraphEditorElementAddToSelection(Graph graph, SelectableGraphElement element) {
        getSelectionController(graph).addToSelection(element);
    }
    /**
     * Registers the controller for mouse motion, mouse and key events, which is how its
     * mouseClicked override gets called.
     */
    public void onGraphEditorStartMouseListening(Graph graph, LambdaMaintainMouseMotionListener lambdaAddMouseMotionListener, LambdaMaintainMouseListener lambdaAddMouseListener, LambdaMaintainKeyListener lambdaAddKeyListener) {
        MemberSelectionController sc = getSelectionController(graph);
        //  invoke addMouseMotionListener , addMouseListener, addKeyListener
        lambdaAddMouseMotionListener.invoke(sc);
        lambdaAddMouseListener.invoke(sc);
        lambdaAddKeyListener.invoke(sc);
    }
    public void onGraphEditorRemoveFromSelection(Graph graph, SelectableGraphElement setRemoveFromSelectionElement) {
        getSelectionController(graph).removeFromSelection(setRemoveFromSelectionElement);
    }
    /**
     * Detaches the controller through the lambdas, mirroring onGraphEditorAddingVertex.
     */
    public void onGraphEditorRemovingVertex(Graph graph, LambdaMaintainFocusListener lambdaRemoveVertexRemoveFocusListener, LambdaMaintainKeyListener lambdaRemoveVertexRemoveKeyListener) {
        MemberSelectionController sc = getSelectionController(graph);
        //  invoke removeFocusListener , removeKeyListener
        lambdaRemoveVertexRemoveFocusListener.invoke(sc);
        lambdaRemoveVertexRemoveKeyListener.invoke(sc);
    }
    public void onGraphEditorAddingVertexIsSelected(Graph graph, Vertex addingVertexSelected) {
        //  invoke addToSelection
        getSelectionController(graph).addToSelection(addingVertexSelected);
    }
    /**
     * Same detaching as onGraphEditorRemovingVertex, used during vertex cleanup when a graph
     * closes.
     */
    public void onGraphEditorVertexCleanup(Graph graph, LambdaMaintainFocusListener lambdaCleaningUpVertexRemoveFocusListener, LambdaMaintainKeyListener lambdaCleaningUpVertexRemoveKeyListener) {
        MemberSelectionController sc = getSelectionController(graph);
        //  invoke removeFocusListener , removeKeyListener
        lambdaCleaningUpVertexRemoveFocusListener.invoke(sc);
        lambdaCleaningUpVertexRemoveKeyListener.invoke(sc);
    }
    /**
     * Returns true when the ghost of a moved MemberClassTarget was painted here, and false for any
     * other vertex.
     */
    public boolean paintGhostVertex(Graphics2D graphics2D, Moveable vertex, boolean hasFocus) {
        if (vertex instanceof MemberClassTarget) {
            painter.paintGhost(graphics2D, (Target) vertex, hasFocus);
            return true;
        }
        return false;
    }

    /**
     * Paints MemberClassTarget vertices with the member-aware painter and returns false for any
     * other vertex.
     */
    public boolean paintVertex(Graphics2D graphics2D, Vertex vertex, boolean hasFocus) {
        if (vertex instanceof MemberClassTarget) {
            painter.paint(graphics2D, (MemberClassTarget) vertex, hasFocus);
            return true;
        }
        return false;
    }
}

/*
 * Walks one JDT compilation unit to gather field declarations, method declarations and method
 * parameters, then turns them into association records. The inner visitor tracks the innermost
 * open type, method, statement and call, and fills the shared lists when it meets each field
 * declaration or parameter. Each later name that matches a collected field ties that field to the
 * current statement and call. calculateASTInfo must run after the walk: it rebuilds the
 * association list with one record per usable field type, then one per parameter type not already
 * covered by a field.
 */
package tch.parser.symtab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

import tch.association.AssociatesDependency;
import tch.editor.ASTEditor;

/**
 * Collect information from a tch.editor.ASTEditor.
 */
    public class ASTInfoCollector
{
    /**
     * The visitor pass must come before calculateASTInfo, which reads only what the pass
     * collected. The collector is new on each call, so repeated calls never share lists.
     */
    public static ASTInfoCollector parse(ASTEditor astEditor)
    {
        CompilationUnit cu = astEditor.cu();
        ASTInfoCollector collector = new ASTInfoCollector();

        cu.accept(collector.getASTVisitor());
        collector.calculateASTInfo();

        return collector;
    }

    /**
     * fields and variableDeclarations are the visitor's raw input to calculateASTInfo.
     * associations holds its output and is cleared at the start of each calculation.
     */
    private final List<FieldInfo> fields = new ArrayList<>();
    private final List<SingleVariableDeclarationInfo> variableDeclarations = new ArrayList<>();
    private final List<AssociationInfo> associations = new ArrayList<>();
    private final List<MethodDeclaration> methods = new ArrayList<>();

    public AssociationInfo[] getAssociations()
    {
        return this.associations.toArray(new AssociationInfo[0]);
    }

    public List<AssociationInfo> associations()
    {
        return this.associations;
    }

    public List<FieldInfo> fields()
    {
        return this.fields;
    }

    public List<MethodDeclaration> methods()
    {
        return this.methods;
    }

    private void addField(FieldInfo f)
    {
        fields.add(f);
    }

    private void addMethod(MethodDeclaration md) 
    {
        this.methods.add(md);
    }

    /**
     * Merges parameters by identifier alone. A parameter named item in two methods yields one
     * entry that keeps the first declaration node, takes the type and method binding from the
     * latest call, and collects both methods.
     */
    private void addVariableDeclaration(SingleVariableDeclaration d, MethodDeclaration md, TypeDeclaration tp)
    {
        SingleVariableDeclarationInfo svd = null;

        for (SingleVariableDeclarationInfo varDecl : variableDeclarations)
        {
            if (varDecl.d.getName().getIdentifier().equals(d.getName().getIdentifier()))
            {
                svd = varDecl;
                break;
            }
        }

        if (svd == null)
        {
            svd = new SingleVariableDeclarationInfo();
            svd.d = d;

            variableDeclarations.add(svd);
        }

        svd.declaredInType = tp;
        svd.declaredInMethod = md.resolveBinding();

        svd.methods.add(md);
    }

    /**
     * Leaves associations alone, because calculateASTInfo clears and rebuilds that list itself.
     */
    public void clearASTInfo()
    {
        this.fields.clear();
        this.variableDeclarations.clear();
        this.methods.clear();
    }

    /**
     * True only when the raw type is a simple type whose last name is listed. For example,
     * List<Order> or HashMap<String, Order> count as many; any other generic type counts as one.
     */
    private boolean implementCollection(ParameterizedType type) {
        if (!type.getType().isSimpleType()) return false;
        
        SimpleType st = (SimpleType)type.getType();
        String fq = st.getName().getFullyQualifiedName();
        // A name such as java.util.List is trimmed to List before matching; a name without a dot
        // keeps every character, since lastIndexOf then gives -1.
        String stid = fq.substring(fq.lastIndexOf('.') + 1);
        
        String[] targets = new String[] {"ArrayList", "Vector", "HashSet", "Hashtable", "HashMap",
                "List", "Collection", "Set", "Table", "Map"};
        
        return Arrays.stream(targets).anyMatch(t -> t.equals(stid));
    }
    
    public void calculateASTInfo()
    {
        try {
            this.associations.clear();

            // Holds the text of each field target type, so the second loop can skip parameters of
            // the same type.
            Set<String> fType = new HashSet<>();

            for (FieldInfo f : this.fields)
            {   
                String multiplicity = "";
                SimpleType typeTo;
                
                // Picks the target type: the simple type itself, an array's element type, or a
                // generic's last type argument (Map<String, Order> gives Order). Primitives,
                // arrays of primitives and generics whose last argument isn't a simple type are
                // skipped.
                if (f.type.isSimpleType()) {
                    typeTo = (SimpleType)f.type;                    
                } else if (f.type.isArrayType()) {
                    ArrayType arrayType = (ArrayType)f.type;
                    Type elementType = arrayType.getElementType();
                    if (!elementType.isSimpleType()) continue;
                    typeTo = (SimpleType)elementType;
                } else if (f.isParaType && f.isTypeParamSimpleType) {
                    typeTo = f.typeParam;
                } else
                    continue;
                
                // Trace: Order[] a = new Order[5] gives 5; Order[] a with no literal size gives *;
                // List<Order> gives *; Optional<Order> gives 1; Order a gives 1. isArray also
                // covers Order a[], which is declared with extra dimensions.
                if (f.isArray && f.arraySize != null) 
                    multiplicity = f.arraySize.toString();                
                else if (f.isArray && f.arraySize == null) 
                    multiplicity = "*";
                else if (f.isParaType && f.isTypeParamSimpleType && 
                        implementCollection((ParameterizedType)f.type)) 
                    multiplicity = "*";               
                else 
                    multiplicity = "1";

                AssociationInfo info = new AssociationInfo();

                // Final fields are compositions and other fields aggregations; parameter
                // associations below have no strongness.
                if (f.modifiers.contains("final")) {
                    info.fStrongness = AssociatesDependency.STRONGNESS_COMPOSITION;
                }
                else {
                    info.fStrongness = AssociatesDependency.STRONGNESS_AGGREGATION;
                }

                info.fTypeName = f.ownerClassName;
                info.fRole = "";
                info.fMulti = "";
                info.fClsNode = f.ownerClass;
                info.fMethodBinding = null;

                // tTypeName keeps the name as it was written, which may be qualified, and tRole is
                // the field's name.
                info.tTypeName = typeTo.getName().getFullyQualifiedName();
                info.tRole = f.qualifiedname;
                info.tMulti = multiplicity;

                // The correspondings are the declaration plus every statement that named the
                // field.
                info.tCorrespondings.add(f.node);
                info.tCorrespondings.addAll(f.statements);
                // Each call here was recorded while a field name sat inside it, so the receiver
                // may be unrelated: in log.add(items), the caller type is the type of log.
                for (MethodInvocation invocation : f.invocations) {
                    ITypeBinding callerType = null;
                    // A call with no receiver, such as process(items), has no expression, so its
                    // caller type stays null and a note is printed.
                    if (invocation.getExpression() != null) {
                        callerType = invocation.getExpression().resolveTypeBinding();
                    } else {
                        System.out.println(String.format("ASTInfoCollector.calculateASTInfo(): %s.%s.\"%s\".getExpression() is null.",
                            info.fTypeName, info.tRole, invocation));
                    }
                    
                    IMethodBinding callingMethod = invocation.resolveMethodBinding();

                    InvocationInfo ii = new InvocationInfo(invocation, callerType, callingMethod);

                    info.tInvocations.add(ii);
                }

                this.associations.add(info);

                // Record the collected field type, so that a parameter of that type is not added again.
                fType.add(typeTo.toString());
            }

            // Adds one dependency per collected parameter name. The from-end is the declaring
            // type's simple identifier together with the binding of the method seen last for that
            // name.
            for (SingleVariableDeclarationInfo varDecl : this.variableDeclarations)
            {
                // Skips a parameter whose type text matches a field target, and any non-simple
                // type such as int, Order[] or List<Order>.
                SingleVariableDeclaration d = varDecl.d;

                // if this parameter has been counted, there is no need to put it in.
                if (fType.contains(d.getType().toString())|| !d.getType().isSimpleType())
                    continue;

                AssociationInfo info = new AssociationInfo();

                info.fTypeName = varDecl.declaredInType.getName().getIdentifier();
                info.fClsNode = varDecl.declaredInType;
                info.fMethodBinding = varDecl.declaredInMethod;

                info.fStrongness = AssociatesDependency.STRONGNESS_NONE;

                info.tTypeName = ((SimpleType)d.getType()).getName().getFullyQualifiedName();
                info.tRole = d.getName().getIdentifier();
                info.tMulti = "";
                
                info.fRole = "";
                info.fMulti = "";

                // The correspondings are the first declaration kept for the name plus every method
                // that declared a parameter with that name.
                info.tCorrespondings.add(d);
                info.tCorrespondings.addAll(varDecl.methods);

                this.associations.add(info);
            }
        } catch (Exception ex) {
            // Logs the exception and rethrows the same one. Only unchecked exceptions can reach
            // this point, so the method needs no throws clause.
            ex.printStackTrace(System.err);
            throw ex;
        }
    }

    /**
     * Holds one entry per distinct parameter identifier, built by addVariableDeclaration.
     */
    class SingleVariableDeclarationInfo {
        public SingleVariableDeclaration d;

        public TypeDeclaration declaredInType;
        public Set<MethodDeclaration> methods = new HashSet<>();
        public IMethodBinding declaredInMethod;
    }

    /**
     * Holds raw facts about one field declaration. The visitor fills it when it meets the
     * declaration and extends it as later names refer to the field.
     */
    public class FieldInfo
    {
        /**
         * Stores the source text of each modifier, so keywords appear as final or static and
         * annotations appear as written.
         */
        public Set<String> modifiers = new HashSet<>();
        public String qualifiedname; // to support qualified name
        public Type type;
        public String nameid;

        public FieldDeclaration node;

        public Set<ExpressionStatement> statements = new HashSet<>();
        public Set<MethodInvocation> invocations = new HashSet<>();
        
        public String ownerClassName;
        public BodyDeclaration ownerClass;
        
        /**
         * True for Order[] a and also for Order a[], where the brackets follow the name.
         */
        public boolean isArray;
        //only used when isArray is true
        public Integer arraySize = null;
        /**
         * For a parameterized type, isTypeParamSimpleType and typeParam describe only the last
         * type argument.
         */
        public boolean isParaType = false;
        public SimpleType typeParam = null; 
        public boolean isTypeParamSimpleType = false;

        
        @Override
        public boolean equals(Object obj) {
            // Equal to any SimpleName with the same identifier, whatever its binding or scope; any
            // other argument is compared by identity.
            if (obj instanceof SimpleName) {
                return ((SimpleName)obj).getIdentifier().equals(nameid);
            }
            return super.equals(obj);
        }
        
    }

    /**
     * Each context slot holds the most recent open node of its kind and is reset to null when that
     * node ends; the type slot goes back to the enclosing type instead. After another nested node
     * closes, its slot stays null until another node of that kind opens.
     */
    public class ASTVisitor extends org.eclipse.jdt.core.dom.ASTVisitor
    {
        private TypeDeclaration tp = null;
        private MethodDeclaration md = null;
        private ExpressionStatement st = null;
        private MethodInvocation invocation = null;

        public boolean visit(TypeDeclaration node) {
            this.tp = node;
            return true;
        }
        
        @Override
        public void endVisit(TypeDeclaration node)
        {
            // Walks up to the nearest enclosing TypeDeclaration, which is null after a top-level
            // type. Nodes in between, such as anonymous classes, are passed over.
            ASTNode parent = node.getParent();
            while (!(parent instanceof TypeDeclaration) && parent != null) parent = parent.getParent();
            this.tp = (TypeDeclaration)parent;
        }

        @Override
        public boolean visit(MethodDeclaration node) 
        {
            this.md = node;

            addMethod(this.md);

            return true;
        }

        @Override
        public void endVisit(MethodDeclaration node) {
            this.md = null;
        }

        @Override
        public boolean visit(ExpressionStatement node)
        {
            this.st = node;
            return true;
        }

        @Override
        public void endVisit(ExpressionStatement node)
        {
            this.st = null;
        }

        @Override
        public boolean visit(MethodInvocation node)
        {
            this.invocation = node;
            return true;
        }

        @Override
        public void endVisit(MethodInvocation node)
        {
            this.invocation = null;
        }

        @Override
        public boolean visit(FieldDeclaration node)
        {
            // Needs tp to be set by an enclosing TypeDeclaration; the field's owner is that type's
            // simple identifier.
            final FieldInfo f = new FieldInfo();
            f.node = node;
            
            f.ownerClassName = this.tp.getName().getIdentifier();
            f.ownerClass = this.tp;
            f.type = node.getType();
            f.isParaType = f.type.isParameterizedType();
            if (f.isParaType) {
                List<Type> args = ((ParameterizedType)f.type).typeArguments();
                if (!args.isEmpty()) {
                    // Map<String, Order> keeps Order. Map<Order, List<Item>> keeps List<Item>,
                    // which is not simple, so typeParam stays null.
                    Type lstTp = args.get(args.size() - 1);
                    
                    f.isTypeParamSimpleType = lstTp.isSimpleType();
                    f.typeParam = f.isTypeParamSimpleType ? (SimpleType)lstTp : null;
                }
            }
            f.isArray = f.type.isArrayType();
            List<IExtendedModifier> mods = node.modifiers();

            for (IExtendedModifier m : mods)
            {
                f.modifiers.add(m.toString());
            }

            // Only the first fragment is read, so Order a, b; records a alone, and uses of b are
            // never matched.
            VariableDeclarationFragment frag = (VariableDeclarationFragment)node.fragments().get(0);
            if (!f.isArray)
                f.isArray = frag.getExtraDimensions() > 0;
            f.nameid = frag.getName().getIdentifier();
            f.qualifiedname = frag.getName().getFullyQualifiedName();//to support qualified name
            // Scans the first fragment's initializer for a first dimension that is an int literal;
            // for example, new Order[5] sets arraySize to 5, and new Order[MAX] leaves it null.
            frag.accept(new org.eclipse.jdt.core.dom.ASTVisitor() {
                @Override
                public boolean visit(ArrayCreation node) {
                    if (node.dimensions().size() > 0 && node.dimensions().get(0) instanceof NumberLiteral)
                        try {
                            // Integer.decode accepts hex and octal tokens such as 0x10. A token it
                            // rejects, like 5L, leaves arraySize null.
                            f.arraySize = Integer.decode(((NumberLiteral)node.dimensions().get(0)).getToken());
                        } catch (NumberFormatException e) {}
                    return false;
                };
            });
            
            addField(f);

            // Returning false keeps the field's own name and initializer out of the name matching
            // below.
            return false;
        }
        
        @Override
        public boolean visit(SimpleName node)
        {
            // Only fields collected so far are checked, so a use met before its field's
            // declaration in traversal order is not linked. Any name with the same identifier is
            // linked, including locals and method names.
            for (FieldInfo f : fields) 
            {
                if (f.equals(node))
                {
                    if (st != null) f.statements.add(st);
                    if (invocation != null) f.invocations.add(invocation);
                }
            }

            return true;
        }

        public boolean visit(SingleVariableDeclaration node) {
            // Parameters outside a method body are ignored. Inside a method, catch-clause and
            // enhanced-for variables are also SingleVariableDeclarations and are recorded like
            // parameters.
            if (md != null)
            {
                // this.tp may be null here; search the parents for the enclosing TypeDeclaration.
                if (this.tp == null) {
                    ASTNode parent = md.getParent();

                    while (!(parent instanceof TypeDeclaration) && parent != null) 
                    {
                        parent = parent.getParent();
                    }

                    if (parent == null) throw new NullPointerException("Couldn't found TypeDeclaration for: " + md.getName().toString());

                    System.out.println(String.format("Brute-force found TypeDeclaration for: %s", md.getName().toString()));
                    
                    // The found type stays in tp for later callbacks until the next type visit or
                    // type end changes it.
                    this.tp = (TypeDeclaration)parent;
                }
                
                addVariableDeclaration(node, this.md, this.tp);
            }

            return false;
        }
    }

    /**
     * One visitor serves each collector: its callbacks write into this collector's lists, and its
     * context slots carry over if it is reused for another walk.
     */
    private final ASTVisitor astVisitor = new ASTVisitor();

    public ASTVisitor getASTVisitor()
    {
        return this.astVisitor;
    }
}

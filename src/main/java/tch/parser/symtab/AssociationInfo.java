/*
 * Holds both ends of one association or dependency, with t fields for the target type and f fields
 * for the owning side. It can also build a reversed copy against another compilation unit.
 */
package tch.parser.symtab;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * A class to save all information of an association.
 * 
 */
public class AssociationInfo
{
    public int tStrongness;
    public String tTypeName;
    public String tRole;
    public String tMulti;
    public BodyDeclaration tClsNode;
    /**
     * Holds the nodes that realise the association, such as the field declaration and the
     * statements that use it.
     */
    public final Set<ASTNode> tCorrespondings = new HashSet<>();
    public final List<InvocationInfo> tInvocations = new ArrayList<>();

    public int fStrongness;
    public String fTypeName;
    public String fRole;
    public String fMulti;
    public BodyDeclaration fClsNode;
    /**
     * Set only for parameter dependencies, where it names the method that declared the parameter;
     * field associations leave it null.
     */
    public IMethodBinding fMethodBinding;

    /**
     * 复制一个当前AssociationInfo（两端互换）
     */
    public static AssociationInfo mirrorCopy(AssociationInfo sAi, CompilationUnit mCu)
    {
        AssociationInfo mAi = new AssociationInfo();

        mAi.tStrongness = sAi.fStrongness;
        mAi.tTypeName = sAi.fTypeName;
        mAi.tRole = sAi.fRole;
        mAi.tMulti = sAi.fMulti;

        mAi.fStrongness = sAi.tStrongness;
        mAi.fTypeName = sAi.tTypeName;
        mAi.fRole = sAi.tRole;
        mAi.fMulti = sAi.tMulti;

        // The copy's target node is the source's owner node. Its owner node is looked up by name
        // in mCu, and the last matching TypeDeclaration wins.
        mAi.tClsNode = sAi.fClsNode;
        
        final List<String> fLs = new ArrayList<>();
        mCu.accept(new ASTVisitor()
        {
            @Override
            public boolean visit(TypeDeclaration node)
            {
                if (node.getName().getIdentifier().equals(mAi.fTypeName)) mAi.fClsNode = node;

                return true;
            }
            
            @Override
            public boolean visit(FieldDeclaration node)
            {
                // Gathers the first name of every field declaration in the unit, across all its
                // types, for the role clash check.
                VariableDeclarationFragment f = (VariableDeclarationFragment)node.fragments().get(0);
                fLs.add(f.getName().getIdentifier());
                
                return false;
            }
        });

        // Thrown when mCu contains no TypeDeclaration named sAi.tTypeName.
        if (mAi.fClsNode == null) 
            throw new NullPointerException(
                    String.format("fClsNode (BodyDeclaration) not found in %s.", mCu));

        if (mAi.tRole.isEmpty()) 
        {
            // When there is no role, the type name with a lowercase first letter is used: Order
            // gives order, and if a field named order exists, the role becomes order2.
            String tentativeRole = Character.toLowerCase(mAi.tTypeName.charAt(0)) + 
                    (mAi.tTypeName.length() > 1 ? mAi.tTypeName.substring(1) : "");
            String baseRole = tentativeRole;
            int count = 1;
            for (String f : fLs) 
                if (f.equals(tentativeRole)) tentativeRole = String.format("%s%s", baseRole, ++count); 
            mAi.tRole = tentativeRole;
        }

        // Correspondings, invocations and the method binding are not copied, so they stay empty or
        // null.
        return mAi;
    }
}

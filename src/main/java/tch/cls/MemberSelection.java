/*
 * Defines member selection as a string id per MemberClassTarget, with instance methods for a
 * controller and static helpers that read or write the selection stored on the target itself;
 * clearing stores null. Ids join a member's name, start offset and length with colons, so an edit
 * that shifts or resizes a member changes its id.
 */
package tch.cls;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public interface MemberSelection {
    public String getSelectedMember();
    public static String getSelectedMember(MemberClassTarget t) {
        return t.getSelectedMember();
    }
    public void setSelectedMember(String member);
    public static void setSelectedMember(MemberClassTarget t, String member) {
        t.selectMember(member);
    }
    public void clearSelectedMember();
    public static void clearSelectedMember(MemberClassTarget t) {
        t.selectMember(null);
    }
    /**
     * Returns null for nodes that are neither fields nor methods.
     */
    public static String genMemberId(ASTNode node) {
        if (node instanceof FieldDeclaration) {
            return genFieldId((FieldDeclaration) node);
        } else if (node instanceof MethodDeclaration) {
            return genMethodId((MethodDeclaration) node);
        }
        return null;
    }
    public static String genFieldId(FieldDeclaration field) {
        // A field declaring several variables is named by its first one only; for example, int a,
        // b; at offset 40 with length 9 gives a:40:9.
        return String.format("%s:%s:%s", ((VariableDeclarationFragment) field.fragments().get(0)).getName().toString() , field.getStartPosition(), field.getLength());
    }
    public static String genMethodId(MethodDeclaration method) {
        return String.format("%s:%s:%s", method.getName().toString() , method.getStartPosition(), method.getLength());
    }
}

/*
 * Pairs the superclass's member record with an AST collector of its own, and overrides all three
 * signature-location lookups so that they return null instead of searching the recorded fields and
 * methods.
 */
package tch.parser.symtab;

import bluej.parser.symtab.Selection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * ClassInfo subclass based on Eclipse JDT AST
 * 
 */
public class ASTClassInfo extends MemberClassInfo {
    /**
     * Starts empty, and callers reach it through collector().
     */
    private final ASTInfoCollector astColl = new ASTInfoCollector();

    public ASTClassInfo() {
        super();
    }

    public ASTInfoCollector collector() {
        return this.astColl;
    }
    
    @Override
    public List<Selection> getSigLoc(Method target) {
        return null;
    }
    
    @Override
    public List<Selection> getSigLoc(Constructor<?> target) {
        return null;
    }

    @Override
    public List<Selection> getSigLoc(Field target) {
        return null;
    }
}

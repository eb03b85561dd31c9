/*
 * Keeps source-side signatures of fields and methods with their locations, and finds a location by
 * matching a reflected Field, Method or Constructor against them. Both sides are reduced to text
 * records of a name plus type names. A lookup is a linear scan that returns the first record whose
 * text signature equals the reflected one, or null.
 */
package tch.parser.symtab;

import bluej.parser.entity.JavaEntity;
import bluej.parser.symtab.ClassInfo;
import bluej.parser.symtab.Selection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;

public class MemberClassInfo extends ClassInfo {
    
    /**
     * A field signature stored as name and type text; the location is set only for records built
     * from source.
     */
    protected static class  SField {
        String name = "";
        String type = "";
        List<Selection> sigLoc;

        public static SField parse(String name, JavaEntity fieldType, List<Selection> sigLoc) {
            SField f = new SField();
            f.name = name;
            f.type = fieldType != null? fieldType.getName() : "";
            f.sigLoc = sigLoc;
            return f;
        }
        
        public static SField parse(Field field) {
            SField f = new SField();
            f.name = field.getName();
            // Reflection gives simple names, so java.util.List is compared as List.
            f.type = field.getType() != null? field.getType().getSimpleName() : ""; // maybe empty
            return f;
        }
        
        public boolean equalSignature(SField other) {
            // does not consider initial value.
            return name.equals(other.name) && type.equals(other.type); 
        }
    }
    
    protected static class SMethod {
        String name = "";
        String returnType = "";
        String paramTypes = "";
        List<Selection> sigLoc;

        /**
         * Parameter types become one space-separated string with a trailing space, so int and
         * String give "int String ".
         */
        protected static SMethod parse(String name, JavaEntity returnType, String paramNames, List<JavaEntity> paramTypes, List<Selection> sigLoc) {
            SMethod m = new SMethod();
            String tParams = "";
            for (JavaEntity param : paramTypes)
                tParams += param.getName() + " ";
            
            m.name = name;
            m.returnType = returnType != null? returnType.getName() : ""; // maybe empty
            m.paramTypes = tParams;
            m.sigLoc = sigLoc;
            return m;
        }
        
        protected static SMethod parse(Method method) {
            // Shares the name and parameter handling with constructors, then adds the return
            // type's simple name.
            SMethod m = parse((Executable)method);
            String tReturn = null;
            if (method.getReturnType() != null)
                tReturn = method.getReturnType().getSimpleName();
            else
                tReturn = "";
            m.returnType = tReturn;
            return m;
        }
        
        /**
         * Constructor.getName gives the declaring class's binary name, and the return type stays
         * empty. So a constructor matches only a record stored with that name and no return type.
         */
        protected static SMethod parse(Constructor<?> target) {
            return parse((Executable)target);
        }

        protected static SMethod parse(Executable executable) {
            SMethod m = new SMethod();
            
            String tName = executable.getName();
            String tParams = "";
            // Uses the same trailing-space format as the source-side parse, so equal type lists
            // yield equal strings.
            for (Parameter p : executable.getParameters())
                tParams += p.getType().getSimpleName() + " ";
            
            m.name = tName;
            m.paramTypes = tParams;
            
            return m;
        }
        
        /**
         * Requires an exact text match on all three parts, so overloads are told apart only by
         * paramTypes.
         */
        public boolean equalSignature(SMethod other) {
            return 
                    name.equals(other.name) &&
                    returnType.equals(other.returnType) &&
                    paramTypes.equals(other.paramTypes);
        }
    }
    
    /**
     * Records are kept in insertion order; duplicates are kept too, and the first match wins.
     */
    protected List<SField> fields = new ArrayList<>();
    protected List<SMethod> methods = new ArrayList<>();

    public MemberClassInfo() {
        super();
    }

    /**
     * paramTypes must not be null, because it is iterated to build the parameter string.
     */
    public void addMethod(String name, JavaEntity returnType, String paramNames, List<JavaEntity> paramTypes, List<Selection> sigLoc) {
        methods.add(SMethod.parse(name, returnType, paramNames, paramTypes, sigLoc));
    }

    public void addField(String name, JavaEntity fieldType, List<Selection> sigLoc) {
        this.fields.add(SField.parse(name, fieldType, sigLoc));
    }
    
    public List<Selection> getSigLoc(Method target) {
        SMethod tMethod = SMethod.parse(target);
        for (SMethod sMethod : methods)
            if (tMethod.equalSignature(sMethod))
                return sMethod.sigLoc;
        return null;
    }
    
    public List<Selection> getSigLoc(Constructor<?> target) {
        SMethod tMethod = SMethod.parse(target);
        for (SMethod sMethod : methods)
            if (tMethod.equalSignature(sMethod))
                return sMethod.sigLoc;
        return null;
    }

    public List<Selection> getSigLoc(Field target) {
        SField tField = SField.parse(target);
        for (SField sField : fields)
            if (tField.equalSignature(sField))
                return sField.sigLoc;
        return null;
    }

}

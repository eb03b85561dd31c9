/*
 * Holds one call node together with the binding resolved for that call and the type of its
 * receiver expression, which is null for calls without a receiver.
 */
package tch.parser.symtab;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * MethodInvocation based info.
 * 
 */
public class InvocationInfo
{
    public final MethodInvocation invocation;
    public final IMethodBinding callingMethod;
    public final ITypeBinding callerType;

    public InvocationInfo(MethodInvocation invocation, ITypeBinding callerType, IMethodBinding callingMethod)
    {
        this.invocation = invocation;
        this.callerType = callerType;
        this.callingMethod = callingMethod;
    }
}

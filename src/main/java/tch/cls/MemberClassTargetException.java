/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package tch.cls;

public class MemberClassTargetException extends Exception {

	public MemberClassTargetException(String message) {
		super(message);
	}

}

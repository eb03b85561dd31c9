package tch;

/**
 * Checked exception thrown by UMLCompiler when an edited text is not a UML signature. It carries
 * only a message describing the failure.
 */
public class UMLSyntaxErrorException extends Exception {

	public UMLSyntaxErrorException(String message) {
		super(message);
	}

}

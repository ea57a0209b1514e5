/*
 * Unchecked exception carrying only a message; throwers need no throws clause.
 */
package dratero.tools.esm;

public class TransitionException extends RuntimeException {
	public TransitionException(String message) {
		super(message);
	}
}

package dratero.tools.esm;

/**
 * Defines an action to be performed.
 */
public interface StateMachineCallback {
	/**
	 * Takes no arguments and returns nothing, so the implementation holds any state it needs.
	 */
	public void performAction();
}

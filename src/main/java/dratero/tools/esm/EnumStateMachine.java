package dratero.tools.esm;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * A state machine whose states are the constants of one enum. Only declared transitions are
 * allowed; any other throws a {@link TransitionException}. Each state may have one entry and one
 * exit callback; registering again replaces the earlier one.
 * <p>
 * A transition runs the exit callback of the current state, makes the destination current, and
 * then runs the entry callback of the destination. A callback may itself call transition(); the
 * nested transition completes before the outer callback resumes.
 * <p>
 * Transitions may only be added while the machine is in its initial state.
 */
public class EnumStateMachine<E extends Enum<E>> {
	private final Map<E, Set<E>> mTransitions;
	private final Map<E, StateMachineCallback> mEntryCallbacks;
	private final Map<E, StateMachineCallback> mExitCallbacks;
	private final Class<E> mEnumClass;
	private E mInitialState;
	private E mCurrentState;

	/**
	 * @param initialState the state the machine starts in and returns to on {@link #reset()}
	 */
	public EnumStateMachine(E initialState) {
		if (initialState == null) {
			throw new IllegalArgumentException("initial state must not be null");
		}
		mEnumClass = initialState.getDeclaringClass();
		mTransitions = new EnumMap<E, Set<E>>(mEnumClass);
		mEntryCallbacks = new EnumMap<E, StateMachineCallback>(mEnumClass);
		mExitCallbacks = new EnumMap<E, StateMachineCallback>(mEnumClass);
		mInitialState = initialState;
		mCurrentState = initialState;
	}

	/**
	 * Declares that the machine may move from one state to each of the given states. Declaring a
	 * path twice has no further effect.
	 *
	 * @throws IllegalStateException if the machine is not in its initial state
	 */
	@SafeVarargs
	public final void addTransitions(E from, E... to) {
		if (mCurrentState != mInitialState) {
			throw new IllegalStateException("transitions can only be added in the initial state "
					+ mInitialState + ", current state is " + mCurrentState);
		}
		Set<E> destinations = mTransitions.get(from);
		if (destinations == null) {
			destinations = EnumSet.noneOf(mEnumClass);
			mTransitions.put(from, destinations);
		}
		for (E state : to) {
			destinations.add(state);
		}
	}

	/**
	 * Sets the callback run each time the state is entered, replacing any earlier one.
	 */
	public void onEntering(E state, StateMachineCallback callback) {
		mEntryCallbacks.put(state, callback);
	}

	/**
	 * Sets the callback run each time the state is left, replacing any earlier one.
	 */
	public void onExiting(E state, StateMachineCallback callback) {
		mExitCallbacks.put(state, callback);
	}

	/**
	 * Moves to the given state along a declared path.
	 *
	 * @throws TransitionException if no path from the current state to newState was declared
	 */
	public void transition(E newState) {
		E from = mCurrentState;
		Set<E> destinations = mTransitions.get(from);
		if (destinations == null || !destinations.contains(newState)) {
			throw new TransitionException("no transition from " + from + " to " + newState);
		}

		StateMachineCallback onExit = mExitCallbacks.get(from);
		if (onExit != null) {
			onExit.performAction();
			if (mCurrentState != from) {
				// A nested transition already moved the machine; continue from where it left it.
				if (mCurrentState != newState) {
					transition(newState);
				}
				return;
			}
		}

		mCurrentState = newState;

		StateMachineCallback onEntry = mEntryCallbacks.get(newState);
		if (onEntry != null) {
			onEntry.performAction();
		}
	}

	/**
	 * Returns to the initial state directly, without a path check and without callbacks.
	 */
	public void reset() {
		mCurrentState = mInitialState;
	}

	public E initialState() {
		return mInitialState;
	}

	public void setInitialState(E initialState) {
		if (initialState == null) {
			throw new IllegalArgumentException("initial state must not be null");
		}
		mInitialState = initialState;
	}

	public E currentState() {
		return mCurrentState;
	}
}

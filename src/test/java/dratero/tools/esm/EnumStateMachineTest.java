/*
 * Tests EnumStateMachine on a three-value enum. Transitions are declared while the machine is in
 * its initial state A, and callbacks record the current state as they run. The test checks that
 * exit sees A and entry already sees B, that undeclared transitions and late declarations throw,
 * and that reset returns to A.
 */
package dratero.tools.esm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EnumStateMachineTest {

	private enum S { A, B, C }

	@Test
	public void onlyDeclaredTransitionsRunAndEachStateIsSetBeforeItsEntryCallback() {
		final EnumStateMachine<S> esm = new EnumStateMachine<S>(S.A);
		final List<String> seen = new ArrayList<String>();
		esm.addTransitions(S.A, S.B);
		esm.addTransitions(S.B, S.C);
		esm.onExiting(S.A, () -> seen.add("exit " + esm.currentState()));
		esm.onEntering(S.B, () -> seen.add("enter " + esm.currentState()));

		esm.transition(S.B);
		assertEquals(List.of("exit A", "enter B"), seen);
		try {
			// B to A was never declared, so it throws and the state stays B.
			esm.transition(S.A);
			fail("an undeclared transition ran");
		} catch (TransitionException e) {
			assertEquals(S.B, esm.currentState());
		}
		try {
			esm.addTransitions(S.C, S.A);
			fail("a transition was added outside the initial state");
		} catch (IllegalStateException e) {
			// only while in the initial state
		}

		esm.reset();
		assertEquals(S.A, esm.currentState());
		// Neither the rejected transition nor reset added anything to seen.
		assertEquals(2, seen.size());
	}
}

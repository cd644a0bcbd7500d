/*
 * Checks that configureState fills a SessionState's fields from its stage, and what it returns for
 * a known stage, for stages that return false and for an unknown stage.
 */
package net.zenverix.client.login;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SessionConfigurerTest {

	private static SessionState state(int stage) {
		SessionState state = new SessionState();
		state.stage = stage;
		return state;
	}

	@Test
	void knownStageGetsItsValues() {
		SessionState state = state(20889);
		assertTrue(SessionConfigurer.configureState(state));
		assertEquals(1900, state.width);
		assertEquals(1257, state.height);
		assertArrayEquals(new int[] { 41 }, state.ids);
		assertArrayEquals(new int[] { 78 }, state.codes);
		assertEquals(28038, state.timeout);
		assertEquals(27654, state.maxLimit);
	}

	@Test
	void stagesThatBreakOrAreUnknownYieldFalse() {
		SessionState state = state(7340);
		// A false result can still come after fields are set, as timeout and ids show.
		assertFalse(SessionConfigurer.configureState(state));
		assertEquals(61812, state.timeout);
		assertArrayEquals(new int[] { 926 }, state.ids);

		state = state(1);
		// An unknown stage leaves every field at its default.
		assertFalse(SessionConfigurer.configureState(state));
		assertNull(state.labels);
		assertEquals(0, state.width);

		// 12926 moves pos and cursor on from where they stand
		state = state(12926);
		state.pos = 5;
		state.cursor = 5;
		assertTrue(SessionConfigurer.configureState(state));
		// Starting from 5, pos is raised by 3 to 8 and cursor lowered by 2 to 3.
		assertEquals(8, state.pos);
		assertEquals(3, state.cursor);
		assertEquals(120000, state.delay);
	}
}

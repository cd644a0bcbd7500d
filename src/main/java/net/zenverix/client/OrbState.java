/*
 * Three orb states: NONE, PRIMARY and SECONDARY, as plain enum constants.
 */
package net.zenverix.client;

public enum OrbState {
	NONE, PRIMARY, SECONDARY
}

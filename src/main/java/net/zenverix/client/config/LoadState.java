/*
 * A load state with one constant, DEFAULT.
 */
package net.zenverix.client.config;

public enum LoadState {
	DEFAULT
}

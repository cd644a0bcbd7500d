/*
 * Two interface styles, CLASSIC and MODERN, as plain enum constants.
 */
package net.zenverix.client;

public enum InterfaceStyle {
	CLASSIC, MODERN
}

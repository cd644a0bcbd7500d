/*
 * The two layouts that Client.layOut sizes the screen and the panels for.
 */
package net.zenverix.client;

/**
 * The client's layout: FIXED is 765x503, DEFAULT the resizable 800x600.
 */
public enum DisplayMode {
	FIXED, DEFAULT
}

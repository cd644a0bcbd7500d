/*
 * Returns the text it is given unchanged, so callers get their string back as it is.
 */
package net.zenverix.client.action;

/**
 * Hidden-string helper: the client's own strings were emptied, so decode returns its argument unchanged.
 */
public final class ObfuscatedStrings {
	public static String decode(String text) {
		return text;
	}
}

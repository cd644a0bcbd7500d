package net.zenverix.client.sprite;

/**
 * Hidden-string helper: the client's own strings were emptied, so decode returns its argument unchanged.
 */
public final class DebugKeys {
	public static String decode(String text) {
		return text;
	}
}

package net.zenverix.client.login;

/**
 * Hidden-string helper: the client's own strings were emptied, so decode returns its argument unchanged.
 */
public final class TextLookup {
	/**
	 * decode gives back exactly the string it is passed, null included, with nothing changed.
	 */
	public static String decode(String text) {
		return text;
	}
}

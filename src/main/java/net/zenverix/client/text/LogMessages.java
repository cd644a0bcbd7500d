package net.zenverix.client.text;

/**
 * Hidden-string helper: the client's own strings were emptied, so decode returns its argument unchanged.
 */
public final class LogMessages {
	/**
	 * decode hands back the string it receives, reference for reference, null included.
	 */
	public static String decode(String text) {
		return text;
	}
}

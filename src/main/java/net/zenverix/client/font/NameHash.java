/*
 * Turns a name into a base-37 long and formats a name for display. Letters of either case map
 * alike, and trailing characters that map to 0 are stripped, so names that differ only in those
 * characters hash alike.
 */
package net.zenverix.client.font;

/**
 * Player names as base-37 longs (a-z are 1 to 26, 0-9 are 27 to 36, anything else 0), and
 * their display form.
 */
public final class NameHash {

	public static long hash(String name) {
		long hash = 0L;
		// Only the first 12 characters count, and 37^12 - 1 still fits in a long. For example,
		// "ab" gives 1 * 37 + 2 = 39.
		for (int i = 0; i < name.length() && i < 12; i++) {
			char c = name.charAt(i);
			hash *= 37L;
			if (c >= 'A' && c <= 'Z') {
				hash += (1 + c) - 'A';
			} else if (c >= 'a' && c <= 'z') {
				hash += (1 + c) - 'a';
			} else if (c >= '0' && c <= '9') {
				hash += (27 + c) - '0';
			}
		}
		// Trailing zero digits are stripped, so "a_" gives 37 and then 1, the same as "a".
		while (hash % 37L == 0L && hash != 0L) {
			hash /= 37L;
		}
		return hash;
	}

	/**
	 * Underscores become spaces, and each word starts with a capital.
	 */
	public static String formatName(String name) {
		char[] chars = name.replace('_', ' ').toLowerCase().toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (i == 0 || chars[i - 1] == ' ') {
				// For example, "john_smith" becomes "John Smith"; an empty name gives an empty
				// string.
				chars[i] = Character.toUpperCase(chars[i]);
			}
		}
		return new String(chars);
	}
}

package net.zenverix.client.action;

import net.zenverix.client.entity.Entity;

public final class MapNode
{
	byte kind;
	int level;
	int plane;
	int flags;
	public Entity owner;

	private int key;

	public int index;

	/**
	 * Returns the key just stored.
	 */
	public int setKey(int key) {
		return this.key = key;
	}

	// Reverses the alternating two-key XOR applied to encoded strings, working from the end.
	public static String xorDecode(String s) {
		char[] chars = new char[s.length()];
		int lastKey = (2 ^ 5) << 3 ^ 1;
		int otherKey = (3 << 3 ^ (2 ^ 5));
		// With an odd length, index 0 takes lastKey, because the break skips the second key.
		for (int i = s.length() - 1; i >= 0; i--) {
			chars[i] = (char) (s.charAt(i) ^ lastKey);
			if (--i < 0) break;
			chars[i] = (char) (s.charAt(i) ^ otherKey);
		}
		return new String(chars);
	}
	
	public int getKey()
	{
		return key;
	}
}

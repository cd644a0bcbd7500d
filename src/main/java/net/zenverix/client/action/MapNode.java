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
		int j = (2 ^ 5) << 3 ^ 1;
		int j2 = (3 << 3 ^ (2 ^ 5));
		// With an odd length, index 0 takes j, because the break skips the second key.
		for (int i2 = s.length() - 1; i2 >= 0; i2--) {
			chars[i2] = (char) (s.charAt(i2) ^ j);
			if (--i2 < 0) break;
			chars[i2] = (char) (s.charAt(i2) ^ j2);
		}
		return new String(chars);
	}
	
	public int getKey()
	{
		return key;
	}
}

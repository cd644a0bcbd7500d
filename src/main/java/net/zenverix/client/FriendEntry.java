/*
 * Holds one friend's name, set once at construction and read back through getName.
 */
package net.zenverix.client;

public class FriendEntry {

	private final String name;

	public FriendEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

/*
 * Holds the coin state as static fields that every part of the client shares: the coin count, a
 * list of WalletEntry changes that the coin box draws and drops, and a members flag. levelFor
 * converts experience to a level by summing a growing per-level cost.
 */
package net.zenverix.client.game.player;

import java.util.LinkedList;
import java.util.List;

import net.zenverix.client.panel.inventory.WalletEntry;

/**
 * The coins the player holds, the recent changes shown beside them, and the level table.
 */
public final class Wallet {

	public static long coins;

	/**
	 * Entries are appended here and leave once their display has run its course, so the list holds
	 * only changes still on screen.
	 */
	public static final List<WalletEntry> entries = new LinkedList<WalletEntry>();

	public static boolean members;

	/**
	 * @return the level (1 to 99) that the experience reaches
	 */
	public static int levelFor(int experience) {
		// Zero or negative experience never passes the first threshold, so it gives level 1.
		int points = 0;
		for (int level = 1; level < 99; level++) {
			// Each level adds floor(level + 300 * 2^(level/7)) to a running total, and the next
			// level's threshold is that total divided by 4. Level 1 adds 332, so experience below
			// 83 stays at 1. Level 2 adds 367 (total 699), so experience up to 173 is level 2.
			points += (int) (level + 300.0 * Math.pow(2.0, level / 7.0));
			if (points / 4 > experience) {
				return level;
			}
		}
		// Experience at or above the 98th threshold reaches no early return and caps at 99.
		return 99;
	}
}

/*
 * Answers whether a detail level is on by looking it up in an EnumSet that starts empty.
 */
package net.zenverix.client;

import java.util.EnumSet;

/**
 * The player's detail settings; none is enabled until the player turns it on.
 */
public class Settings {

	private final EnumSet<DetailLevel> enabled = EnumSet.noneOf(DetailLevel.class);

	public boolean isEnabled(DetailLevel level) {
		return enabled.contains(level);
	}
}

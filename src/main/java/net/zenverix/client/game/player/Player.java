/*
 * A game player entity that carries a name, a team number and an icon value, and counts as active
 * only while its name is non-null, so a null name marks an empty slot.
 */
package net.zenverix.client.game.player;

import net.zenverix.client.entity.Entity;

public class Player extends Entity {

	public String name;

	public int team;

	private int iconId;

	public Player(String name, int team, int iconId) {
		this.name = name;
		this.team = team;
		this.iconId = iconId;
	}

	@Override
	public boolean isActive() {
		return name != null;
	}

	/**
	 * @return the player's head icon plus one, 0 for none
	 */
	public int getIconId() {
		return iconId;
	}
}

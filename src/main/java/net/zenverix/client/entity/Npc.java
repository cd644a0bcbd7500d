package net.zenverix.client.entity;

import net.zenverix.client.login.EntityDef;

/**
 * An NPC counts as active once it has a definition.
 */
public class Npc extends Entity {

	public EntityDef definition;

	@Override
	public boolean isActive() {
		return definition != null;
	}
}

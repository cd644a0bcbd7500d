/*
 * Resolves an NPC definition that stands in for another: transform indexes childIds by childIndex,
 * then looks the id up in the static definitions table, and gives null when either index falls
 * outside its array.
 */
package net.zenverix.client.login;

/**
 * An NPC's definition. A definition with childIds stands for one of those definitions, the one at
 * childIndex.
 */
public class EntityDef {

	public static EntityDef[] definitions = new EntityDef[0];

	public int[] childIds;

	public int childIndex = -1;

	public boolean visible = true;

	public boolean minimapVisible = true;

	public EntityDef transform() {
		// With the default childIndex of -1, the first test short-circuits before childIds is
		// read, so a definition without children may leave childIds null.
		if (childIndex < 0 || childIndex >= childIds.length) {
			return null;
		}
		int id = childIds[childIndex];
		return id >= 0 && id < definitions.length ? definitions[id] : null;
	}
}

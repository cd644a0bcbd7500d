/*
 * The base for anything placed in the world, with an x, z position and a test of whether it is
 * active.
 */
package net.zenverix.client.entity;

/**
 * Something in the world, placed at x, z in world units (128 to a tile).
 */
public abstract class Entity {

	public int x;

	public int z;

	public abstract boolean isActive();
}

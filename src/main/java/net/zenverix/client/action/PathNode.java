/*
 * Holds entity links, start coordinates, depth, count and index, plus a value whose setter returns
 * what it stores.
 */
package net.zenverix.client.action;

import net.zenverix.client.entity.Entity;

final class PathNode
{
	Entity target;
	int count;
	Entity next;
	int startX;
	int startY;
	Entity parent;
	int depth;

	private int value;
	int index;

	public int getValue()
	{
		return value;
	}

	public int setValue(int val)
	{
		return value = val;
	}
}

/*
 * A fixed table of orb looks in which each constant pairs a sprite-id array with a two-element x,
 * y offset array, both read back through getters.
 */
package net.zenverix.client.panel.inventory;

/**
 * The orbs' looks: the sprite ids of the fill, the highlighted fill and the icon (THIRD has a
 * highlighted icon too), and the icon's x and y offset.
 */
public enum OrbStyle {
	FIRST(new int[] { 300, 301, 302 }, new int[] { 0, 0 }),
	SECOND(new int[] { 303, 304, 305 }, new int[] { 0, 1 }),
	THIRD(new int[] { 306, 307, 308, 309 }, new int[] { 1, 0 }),
	FOURTH(new int[] { 310, 311, 312 }, new int[] { 0, 0 });

	/**
	 * Most styles hold three ids and THIRD holds four, so code that reads a fourth entry must
	 * check the array's length first.
	 */
	private final int[] sprites;

	private final int[] offsets;

	OrbStyle(int[] sprites, int[] offsets) {
		this.sprites = sprites;
		this.offsets = offsets;
	}

	/**
	 * Returns the constant's own array, not a copy, so writing into it changes that style
	 * everywhere it is used.
	 */
	public int[] getSprites() {
		return sprites;
	}

	public int[] getOffsets() {
		return offsets;
	}
}

/*
 * Plain holder for one widget entry: x and y offsets, size, vertical scroll, flags, a hidden flag,
 * index, slot, group, count, text and an array of SpriteEntry children. Each field has a getter
 * and setter with no checks and no other logic, and the class is visible only inside its package.
 * A new node has every int at 0, hidden false, and text and children null until set.
 */
package net.zenverix.client.widget;

import net.zenverix.client.sprite.SpriteEntry;

class WidgetNode {
	private int slot;
	private int height;
	private int scrollY;
	private int flags;
	private boolean hidden;
	private int index;
	private int offsetX;
	private int width;
	private int offsetY;
	private int group;
	private int count;
	private String text;
	/**
	 * setChildren keeps the caller's own array, so later changes to that array show through
	 * getChildren.
	 */
	private SpriteEntry[] children;

	public void setChildren(SpriteEntry[] children) {
		this.children = children;
	}

	/**
	 * @return the sprites
	 */
	public SpriteEntry[] getChildren() {
		return children;
	}

	public int getWidth() {
		return this.width;
	}

	/**
	 * @param group the group to set
	 */
	public void setGroup(int group) {
		this.group = group;
	}

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the hidden
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public int getScrollY() {
		return this.scrollY;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	/**
	 * Sets nothing, so callers must use the setters before reading text or children to avoid
	 * nulls.
	 */
	public WidgetNode() {
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public int getHeight() {
		return this.height;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * @return the offsetX
	 */
	public int getOffsetX() {
		return offsetX;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getCount() {
		return count;
	}

	public int getSlot() {
		return slot;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return the group
	 */
	public int getGroup() {
		return group;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}

	public int getFlags() {
		return flags;
	}
}

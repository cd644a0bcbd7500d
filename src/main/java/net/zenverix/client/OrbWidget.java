/*
 * The contract for an orb beside the minimap: it has a position, a highlight flag, a hit test and
 * drawing against a Client, and takes a Range.
 */
package net.zenverix.client;

import net.zenverix.client.panel.inventory.Range;

/**
 * One of the orbs beside the minimap.
 */
public abstract class OrbWidget {

	public abstract int getX();

	public abstract int getY();

	public abstract boolean isHighlighted();

	public abstract void setHighlighted(boolean highlighted);

	public abstract boolean isOver(Client client, int x, int y);

	public abstract void draw(Client client, int x, int y, DisplayMode state);

	public abstract void setRange(Range range);
}

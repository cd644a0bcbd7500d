/*
 * Keeps whether one popup is open; nothing else is stored.
 */
package net.zenverix.client;

/**
 * A popup over the game screen, open or closed.
 */
public class Popup {

	private boolean open;

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}

package net.zenverix.client.popup.window;

public interface PopupHandler {
	/**
	 * When a popup window is clicked call this function
	 * <p>
	 * When a user clicks on a popup window call this function, this declaration
	 * will be called when that event occurs.
	 * </p>
	 * 
	 * @param window
	 *            the window that was clicked
	 */
	void onClick(PopupWindow window);
}

package net.zenverix.client.popup;

/**
 * The colour state a popup is drawn with.
 */
public enum ButtonState {
	/**
	 * Five popup colour states with no data or behaviour of their own.
	 */
	DEFAULT, ACTIVE, WARNING, DANGER, OK
}

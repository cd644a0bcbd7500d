package net.zenverix.client.popup;

import java.awt.Font;

import javax.swing.JLabel;

import net.zenverix.client.popup.util.OptionalValue;
import net.zenverix.client.popup.window.PopupHandler;

/**
 * Contains information about the appearance and content of {@link PopupWindow}s.
 */
public class PopupSpec {

	private final JLabel label;

	/**
	 * @return The font for this popup
	 */
	public Font getFont()
	{
		return font;
	}

	/**
	 * @return The popup callback
	 */
	public PopupHandler getHandler()
	{
		return handler.get();
	}

	/**
	 * @return The anchor of this popup
	 */
	public ButtonState getAnchor()
	{
		return anchor;
	}

	/**
	 * @return Whether this popup has a click handler
	 */
	public boolean hasHandler()
	{
		return handler.isPresent();
	}

	/**
	 * @return The delay that this popup invokes between show and dismissal
	 */
	public long getDelay()
	{
		return delay;
	}

	private final ButtonState anchor;
	private final Font font;
	private final OptionalValue<PopupHandler> handler;
	private final long delay;

	/**
	 * Constructs a new PopupSpec instance
	 * @param anchor
	 * @param label
	 * @param delay
	 * @param handler
	 * @param font
	 */
	public PopupSpec(ButtonState anchor, JLabel label, long delay, PopupHandler handler, Font font) {
		this.anchor = anchor;
		this.label = label;
		this.delay = delay;
		this.handler = OptionalValue.ofNullable(handler);
		this.font = font;
	}

	/**
	 * @return Whether this tooltip has a delay set between show and dismissal
	 */
	public boolean hasDelay() {
		return delay != 0;
	}

	/**
	 * @return The label for this popup
	 */
	public JLabel getLabel() {
		return label;
	}
	
}

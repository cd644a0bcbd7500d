package net.zenverix.client.popup;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

import net.zenverix.client.popup.window.PopupHandler;

/**
 * Builder to build a {@link PopupSpec}.
 */
public class PopupBuilder {

	private ButtonState anchor = ButtonState.DEFAULT;
	private JLabel label = new JLabel();
	private long delay = 0;
	private Font font = null;
	private PopupHandler handler;

	/**
	 * Sets the delay between show and auto dismissal
	 * @param delay
	 * @return
	 */
	public PopupBuilder setDelay(long delay) {
		this.delay = delay;
		return this;
	}

	/**
	 * Builds and returns a new PopupSpec object
	 * @return
	 */
	public PopupSpec build() {
		return new PopupSpec(anchor, label, delay, handler, font);
	}

	/**
	 * Sets the font for the text inside this tooltip
	 * @param font
	 */
	public PopupBuilder setFont(Font font) {
		this.font = font;
		return this;
	}
	
	/**
	 * Sets the handler for the popup
	 * @param handler
	 */
	public PopupBuilder setHandler(PopupHandler handler) {
		this.handler = handler;
		return this;
	}

	/**
	 * Sets the icon for the tooltip
	 * @param icon
	 * @return
	 */
	public PopupBuilder setIcon(Icon icon) {
		label.setIcon(icon);
		return this;
	}

	/**
	 * Sets the label of the tooltip/popup
	 * @param label
	 * @return
	 */
	public PopupBuilder setLabel(JLabel label) {
		this.label = label;
		return this;
	}

	/**
	 * Sets the anchor for this tooltip
	 * @param anchor
	 * @return
	 */
	public PopupBuilder setAnchor(ButtonState anchor) {
		this.anchor = anchor;
		return this;
	}

	/**
	 * Sets the text for this tooltip
	 * @param text
	 * @return
	 */
	public PopupBuilder setText(String text) {
		label.setText(text);
		return this;
	}
}

package net.zenverix.client.popup.window;

import com.sun.awt.AWTUtilities;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;
import java.util.concurrent.ScheduledFuture;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

import net.zenverix.client.text.LogMessages;
import net.zenverix.client.popup.ColorScheme;
import net.zenverix.client.popup.PopupSpec;
import net.zenverix.client.ui.style.ButtonStyle;
import net.zenverix.client.popup.util.OptionalValue;

/**
 * A {@link JWindow} subclass that represent popup GUI elements.
 */
public class PopupWindow extends JWindow {

	/**
	 * @return The width of this popup without taking into account padding
	 */
	public int getContentWidth() {
		return contentWidth;
	}
	
	/**
	 * @return The height of this popup without taking into account padding
	 */
	public int getContentHeight() {
		return contentHeight;
	}
	
	/**
	 * Prevents this popup to be opened again
	 */
	public void dismiss() {
		dismissed = true;
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		for (MouseListener l : getListeners(MouseListener.class))
			removeMouseListener(l);
		if (hideTask != null) {
			hideTask.cancel(false);
		}
	}

	private final int contentWidth;
	private final int contentHeight;

	private ScheduledFuture<?> hideTask;
	private static final long serialVersionUID = 1L;

	private boolean dismissed = false;

	/**
	 * Constructs a new PopupWindow object
	 * @param theme
	 * @param spec
	 */
	public PopupWindow(ButtonStyle theme, PopupSpec spec) {
		ColorScheme colors = theme.getColors(spec.getAnchor());

		if (colors == null)
		{
			throw new IllegalArgumentException(LogMessages.decode("") + spec.getAnchor());
		}

		JLabel label = spec.getLabel();
		OptionalValue<Font> font = OptionalValue.ofNullable(spec.getFont());

		label.setFont(font.isPresent() ? font.get() : theme.getFont());
		label.setForeground(colors.getForeground());

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));

		panel.setBackground(colors.getBackground());
		theme.decorate(panel);

		panel.add(label);
		add(panel);

		Dimension d = panel.getPreferredSize();

		contentWidth = Math.max(d.width, 300);
		contentHeight = Math.max(d.height, 64);

		setAlwaysOnTop(true);
		setPreferredSize(new Dimension(contentWidth, contentHeight));

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		AWTUtilities.setWindowShape(this, new RoundRectangle2D.Double(0, 0, contentWidth, contentHeight, 4, 4));
	}

	/**
	 * Sets the task to hide after the delay
	 * @param hideTask
	 */
	public void setHideTask(ScheduledFuture<?> hideTask) {
		this.hideTask = hideTask;
	}
	
	/**
	 * @return Whether this popup has been dismissed from the screen
	 */
	public boolean isDismissed() {
		return dismissed;
	}
}

package net.zenverix.client;

import java.applet.Applet;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The game shell: an applet that keeps the mouse's position and its last click, and draws on its
 * game component.
 */
@SuppressWarnings({ "deprecation", "serial" })
public class RenderTarget extends Applet implements MouseListener, MouseMotionListener {

	public int mouseX = -1;

	public int mouseY = -1;

	/**
	 * The button of the click that has not been handled yet: 1 left, 2 right, 0 none.
	 */
	public int mouseClick;

	RenderWindow window;

	public Component getGameComponent() {
		return window != null ? window : this;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		mouseClick = e.isMetaDown() ? 2 : 1;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		mouseX = -1;
		mouseY = -1;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}
}

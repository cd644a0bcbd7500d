/*
 * Runs the game loop on its own thread and tracks the mouse for it. init registers the mouse
 * listeners on the game component and starts the thread; run then calls startUp once, alternates
 * tick and drawFrame every 20 ms while running holds, and calls shutDown. The mouse fields are
 * written by AWT's event callbacks and read by the loop.
 */
package net.zenverix.client;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The game shell: an applet that keeps the mouse's position and its last click, and runs the
 * game's thread, which starts up, then ticks and draws a frame every 20 ms on its game component
 * until destroyed.
 */
@SuppressWarnings({ "deprecation", "serial" })
public abstract class RenderTarget extends Applet implements Runnable, MouseListener, MouseMotionListener {

	// -1 until the mouse first moves or is pressed, and again after it leaves.
	public int mouseX = -1;

	public int mouseY = -1;

	/**
	 * The button of the click that has not been handled yet: 1 left, 2 right, 0 none.
	 */
	public int mouseClick;

	RenderWindow window;

	// Volatile, so that destroy, called from another thread, is seen by the loop.
	private volatile boolean running;

	public Component getGameComponent() {
		// With a window of its own, the window is the game component; otherwise the applet itself
		// is.
		return window != null ? window : this;
	}

	/**
	 * Starts the shell on its own, in a plain window of the given size.
	 */
	public void startWindow(int width, int height) {
		window = new RenderWindow(this, width, height, false, false);
		init();
	}

	/**
	 * Listens to the game component's mouse and starts the game's thread.
	 */
	@Override
	public void init() {
		getGameComponent().addMouseListener(this);
		getGameComponent().addMouseMotionListener(this);
		running = true;
		// startUp and the loop run on this new thread, not on the caller's.
		new Thread(this).start();
	}

	@Override
	public void destroy() {
		running = false;
	}

	@Override
	public void run() {
		startUp();
		while (running) {
			tick();
			drawFrame();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the loop just as destroy does, and shutDown still runs.
				break;
			}
		}
		shutDown();
	}

	abstract void startUp();

	abstract void tick();

	abstract void drawFrame();

	abstract void shutDown();

	@Override
	public void update(Graphics g) {
		// Paints directly, skipping the background clear that the default update does first.
		paint(g);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		// The right button gives 2; left, middle and any other button all give 1.
		mouseClick = e.getButton() == MouseEvent.BUTTON3 ? 2 : 1;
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
		// -1 makes position checks against areas at non-negative coordinates fail once the mouse
		// is gone.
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

package net.zenverix.client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import net.zenverix.client.login.StringDecoder;
import net.zenverix.client.midi.MidiPlayerBase;

/**
 * A class extending the JFrame class which handles drawing.
 */
final class RenderWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	private final RenderTarget renderer;

	public RenderWindow(RenderTarget renderer, int width, int height, boolean undecorated, boolean resizable) {
		this.renderer = renderer;
		setTitle(StringDecoder.decode(""));
		setFocusTraversalKeysEnabled(false);
		setUndecorated(undecorated);
		JMenuBar menu = new JMenuBar();
		add(MidiPlayerBase.unscramble(""), menu);
		setResizable(resizable);
		setVisible(true);
		Insets insets = getInsets();
		setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
		setLocationRelativeTo(null);
		requestFocus();
		toFront();
		setBackground(Color.BLACK);
		Image icon = ImageResources.loadImage(StringDecoder.decode(""));
		if (icon != null)
			setIconImage(icon);
	}

	/**
	 * Called directly by the AWT-thread to update the window, passes the update on to the render target.
	 */
	public void update(Graphics g) {
		renderer.update(g);
	}

	/**
	 * Called by the {@link JFrame} paint event. Passes the painting on to the render target.
	 */
	public void paint(Graphics g) {
		renderer.paint(g);
	}

	@Override
	public Graphics getGraphics() {
		Graphics g = super.getGraphics();
		Insets insets = getInsets();
		g.translate(insets.left, insets.top);
		return g;
	}
}

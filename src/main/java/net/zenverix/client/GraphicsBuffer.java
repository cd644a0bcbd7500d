/*
 * Wraps an RGB image whose int pixels can be drawn into directly, and blits that image onto a
 * component or a Graphics. bind, prepare and restore all hand off to Drawable's render, and every
 * paint goes through paintLayer, which takes y before x.
 */
package net.zenverix.client;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * A pixel area of the screen: bound, it is Canvas's raster; drawn, its pixels are copied to a
 * Graphics.
 */
public final class GraphicsBuffer extends Drawable {

	public GraphicsBuffer(int width, int height) {
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image = bufferedImage;
		// pixels is the image's own backing array, so writes to it show in the image with no copy.
		pixels = ((DataBufferInt) bufferedImage.getRaster().getDataBuffer()).getData();
		this.width = width;
		this.height = height;
		// Each new buffer binds itself as soon as it is made.
		bind();
	}

	public void bind() {
		render();
	}

	public void prepare() {
		render();
	}

	public void restore() {
		render();
	}

	public void drawGraphics(int y, Graphics graphics, int x) {
		paintLayer(y, graphics, x);
	}

	@Override
	void drawOnto(Component component, int x, int y, boolean flag) {
		Graphics graphics = component.getGraphics();
		if (graphics != null) {
			paintLayer(y, graphics, x);
			// getGraphics hands out a new context each time, so it is disposed here; it is null
			// while the component cannot be drawn, and then nothing is painted.
			graphics.dispose();
		}
	}

	@Override
	public void paintLayer(int y, Graphics graphics, int x) {
		graphics.drawImage(image, x, y, null);
	}
}

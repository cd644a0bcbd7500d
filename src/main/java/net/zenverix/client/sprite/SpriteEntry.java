/*
 * Decodes image bytes with ImageIO into ARGB pixels and blits them into the raster that Canvas
 * shares. The draw variants all go through drawTranslucent, either with -1 (copy as is) or with
 * 256 (each pixel's own alpha), clipping to the Canvas clip rectangle. drawRotated instead samples
 * the sprite through a fixed-point rotation, row span by row span. blend mixes a front colour over
 * a back colour with 8-bit alpha, and its result has no alpha byte.
 */
package net.zenverix.client.sprite;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.zenverix.client.cache.FileUtil;

/**
 * An image sprite: ARGB pixels decoded from image file bytes, drawn into the Canvas raster.
 */
public class SpriteEntry {

	public int[] pixels;

	public int width;

	public int height;

	public int offsetX;

	public int offsetY;

	public SpriteEntry(byte[] data) {
		// Bytes that cannot be decoded leave an empty 0 x 0 sprite instead of throwing.
		// ImageIO.read returns null when no reader accepts the data, and the NullPointerException
		// that follows is caught by the RuntimeException branch.
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			width = image.getWidth();
			height = image.getHeight();
			// With a null array, getRGB allocates width * height ints in row order with stride
			// width, alpha in the top byte and colour in the low 24 bits.
			pixels = image.getRGB(0, 0, width, height, null, 0, width);
		} catch (IOException | RuntimeException e) {
			width = 0;
			height = 0;
			pixels = new int[0];
		}
	}

	/**
	 * Reads the sprite named name (a PNG file) from the folder dir, null where there is none.
	 */
	public static SpriteEntry load(String dir, String name) {
		byte[] data = FileUtil.readFile(dir + File.separator + name + ".png");
		// Only a null read gives null. Bytes that are present but are not an image still give a
		// non-null, empty sprite.
		return data == null ? null : new SpriteEntry(data);
	}

	public void draw(int x, int y) {
		drawSprite(x, y);
	}

	/**
	 * Copies the sprite's pixels as they are, skipping only the fully transparent ones.
	 */
	public void drawSprite(int x, int y) {
		drawTranslucent(x, y, -1);
	}

	/**
	 * Blends each pixel by its own alpha.
	 */
	public void drawBlended(int x, int y) {
		drawTranslucent(x, y, 256);
	}

	public void drawOverlay(int x, int y) {
		drawTranslucent(x, y, 256);
	}

	public void drawTransparent(int x, int y, int alpha) {
		drawTranslucent(x, y, alpha);
	}

	/**
	 * Draws at x, y plus the sprite's offsets, each pixel's own alpha scaled by alpha (256 is
	 * opaque; below 0 copies the pixels whole); fully transparent pixels are skipped.
	 */
	public void drawTranslucent(int x, int y, int alpha) {
		// The sprite's offsets shift the whole drawing before any clipping is done.
		x += offsetX;
		y += offsetY;
		// The row count is capped by the pixels actually present, so an empty sprite draws
		// nothing. Math.max keeps a zero width from dividing by zero.
		int rows = Math.min(height, pixels.length / Math.max(width, 1));
		// The start row skips whatever lies above clipTop: y -5 with clipTop 0 starts at row 5.
		// The bounds test stops at clipBottom, and columns are trimmed the same way against
		// clipLeft and clipRight.
		for (int row = Math.max(0, Canvas.clipTop - y); row < rows && y + row < Canvas.clipBottom; row++) {
			for (int column = Math.max(0, Canvas.clipLeft - x); column < width && x + column < Canvas.clipRight; column++) {
				int source = pixels[column + row * width];
				// Pixels with zero alpha are skipped outright and never touch the raster.
				if (source >>> 24 != 0) {
					int index = x + column + (y + row) * Canvas.width;
					// Alpha below 0 forces 255, a plain copy. Otherwise a pixel alpha of 255 with
					// alpha 256 gives 255*256>>8 = 255 (opaque), and with alpha 128 it gives 127.
					Canvas.pixels[index] = blend(Canvas.pixels[index], source, alpha < 0 ? 255 : (source >>> 24) * alpha >> 8);
				}
			}
		}
	}

	/**
	 * Draws a width x height area at x, y from this sprite turned by angle (2048 for a full turn)
	 * around centerX, centerY and zoomed by zoom / 256; row r covers lineWidths[r] pixels from
	 * lineStarts[r].
	 */
	public void drawRotated(int height, int angle, int[] lineStarts, int zoom, int[] lineWidths, int centerY,
			int y, int x, int width, int centerX) {
		// 2048 units make a full turn, so 512 is a quarter turn (PI/2 radians).
		double radians = angle * Math.PI / 1024.0;
		// Sine and cosine in 16.16 fixed point, divided by zoom/256, so zoom must not be 0. Zoom
		// 256 keeps scale 1. Zoom 512 halves the step, so 10 destination pixels cover 5 source
		// pixels and the sprite shows twice as large.
		int sin = (int) (Math.sin(radians) * 65536.0) * 256 / zoom;
		int cos = (int) (Math.cos(radians) * 65536.0) * 256 / zoom;
		for (int row = 0; row < height; row++) {
			int destY = y + row;
			if (destY < Canvas.clipTop || destY >= Canvas.clipBottom) {
				continue;
			}
			// Offsets are measured from the middle of the destination area, which maps onto
			// centerX, centerY in the sprite.
			int dy = row - height / 2;
			// lineStarts and lineWidths need at least height entries. Each row fills only its own
			// span, which gives the drawn area its shape.
			for (int column = lineStarts[row]; column < lineStarts[row] + lineWidths[row]; column++) {
				int destX = x + column;
				if (destX < Canvas.clipLeft || destX >= Canvas.clipRight) {
					continue;
				}
				int dx = column - width / 2;
				int sourceX = centerX + (dx * cos + dy * sin >> 16);
				int sourceY = centerY + (dy * cos - dx * sin >> 16);
				// Samples that fall outside the sprite leave the raster pixel as it was.
				if (sourceX >= 0 && sourceX < this.width && sourceY >= 0 && sourceY < this.height) {
					int source = pixels[sourceX + sourceY * this.width];
					if (source >>> 24 != 0) {
						// Any non-zero alpha is copied fully opaque, with the alpha byte cleared.
						// This path does no blending.
						Canvas.pixels[destX + destY * Canvas.width] = source & 0xffffff;
					}
				}
			}
		}
	}

	private static int blend(int back, int front, int alpha) {
		// 255 or more returns the front colour outright, without its alpha.
		if (alpha >= 255) {
			return front & 0xffffff;
		}
		// Red and blue share one multiply and green gets another. Each 8-bit channel times at most
		// 256 fits in 16 bits without reaching the next channel, and the masks keep each sum's
		// high byte before the shift by 8. Example: 0xff0000 over black at 128 gives 0x7f800000,
		// which masks to 0x7f000000 and shifts to 0x7f0000.
		int inverse = 256 - alpha;
		return ((front & 0xff00ff) * alpha + (back & 0xff00ff) * inverse & 0xff00ff00)
				+ ((front & 0xff00) * alpha + (back & 0xff00) * inverse & 0xff0000) >>> 8;
	}
}

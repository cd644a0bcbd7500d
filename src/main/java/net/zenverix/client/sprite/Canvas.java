/*
 * Shared static raster state and solid rectangle fills. setRaster binds a pixel array and resets
 * the clip to the whole of it. setClip narrows drawing to a rectangle kept inside the raster, and
 * fillRect and drawHorizontalLine write one colour within that clip. setRaster must run first,
 * because setClip clamps against width and height and fillRect writes into pixels.
 */
package net.zenverix.client.sprite;

/**
 * The raster everything is drawn into: the bound pixel array, its size and the clip rectangle
 * (right and bottom exclusive).
 */
public class Canvas {

	public static int[] pixels;

	public static int width;

	public static int height;

	public static int clipTop;

	public static int clipBottom;

	public static int clipLeft;

	public static int clipRight;

	/**
	 * Binds a pixel array as the raster and clips to all of it. The depth values are not used by
	 * the 2D raster.
	 */
	public static void setRaster(int height, int width, int[] pixels, float[] depth) {
		Canvas.pixels = pixels;
		Canvas.width = width;
		Canvas.height = height;
		// Must follow the size assignments, since setClip clamps against the new width and height.
		setClip(0, 0, width, height);
	}

	public static void setClip(int left, int top, int right, int bottom) {
		// Only raises left and top to 0 and lowers right and bottom to the raster size. A left at
		// or past right leaves an empty clip, and fills then draw nothing.
		clipLeft = Math.max(left, 0);
		clipTop = Math.max(top, 0);
		clipRight = Math.min(right, width);
		clipBottom = Math.min(bottom, height);
	}

	public static void drawHorizontalLine(int y, int colour, int length, int x) {
		// A line is a one-row rectangle. Note that fillRect takes its arguments in a different
		// order from this method.
		fillRect(1, y, x, colour, length);
	}

	/**
	 * Fills the rectangle of the given height and width at x, y within the clip.
	 */
	public static void fillRect(int height, int y, int x, int colour, int width) {
		// Example: x 30 with width 20 and clipRight 40 fills columns 30 to 39. A width of zero or
		// less makes right no greater than left, so nothing is written.
		int left = Math.max(x, clipLeft);
		int right = Math.min(x + width, clipRight);
		for (int row = Math.max(y, clipTop); row < Math.min(y + height, clipBottom); row++) {
			for (int column = left; column < right; column++) {
				// The stride is Canvas.width, the raster's width, which the width parameter would
				// shadow without the class prefix.
				pixels[column + row * Canvas.width] = colour;
			}
		}
	}
}

/*
 * Writes small PNGs with ImageIO and checks how SpriteEntry loads them and draws them into the
 * shared Canvas raster: plain, translucent, clipped with an offset, and through drawRotated with
 * its per-row tables.
 */
package net.zenverix.client.sprite;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpriteEntryTest {

	/** A PNG of width x height holding the given ARGB pixels, row by row. */
	static byte[] png(int width, int height, int... argb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, argb, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * setRaster takes the height before the width.
	 */
	static int[] raster(int width, int height) {
		int[] pixels = new int[width * height];
		Canvas.setRaster(height, width, pixels, null);
		return pixels;
	}

	@Test
	void drawsAPngFilePlainTranslucentAndWithinTheClip(@TempDir Path dir) throws IOException {
		Files.write(dir.resolve("7.png"), png(3, 2, 0xffff0000, 0x00ffffff, 0x800000ff, 0xff00ff00, 0xff00ff00, 0xff00ff00));
		SpriteEntry sprite = SpriteEntry.load(dir.toString(), "7");
		int[] pixels = raster(4, 3);
		pixels[1] = 0x123456;
		sprite.drawSprite(0, 0);
		// The alpha-0 white leaves the preset 0x123456 untouched, while the half-alpha blue lands
		// at full strength; no alpha is kept in the raster.
		assertArrayEquals(new int[] { 0xff0000, 0x123456, 0x0000ff, 0, 0xff00, 0xff00, 0xff00, 0, 0, 0, 0, 0 }, pixels);

		pixels = raster(4, 3);
		sprite.drawTranslucent(1, 1, 128);
		// At 128, opaque red becomes 0x7e and the half-alpha blue 0x3f, half of that again, so the
		// pixel's own alpha scales it too.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0x7e0000, 0, 0x3f, 0, 0x7e00, 0x7e00, 0x7e00 }, pixels);

		pixels = raster(4, 3);
		Canvas.setClip(2, 1, 9, 2);
		sprite.offsetX = 1;
		sprite.draw(0, 0);
		// The clip keeps x from 2 and y from 1, and offsetX moves the sprite to x 1, so only two
		// green pixels of its second row remain.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 0xff00, 0xff00, 0, 0, 0, 0 }, pixels);
		assertNull(SpriteEntry.load(dir.toString(), "8"));
	}

	@Test
	void drawsRotatedRowsFromTheLineTables() throws IOException {
		SpriteEntry sprite = new SpriteEntry(png(3, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9));
		for (int i = 0; i < 9; i++) {
			// The values 1 to 9 were written with alpha 0, so alpha is set on each to make it
			// opaque.
			sprite.pixels[i] |= 0xff000000;
		}
		int[] pixels = raster(4, 3);
		sprite.drawRotated(3, 0, new int[] { 0, 1, 0 }, 256, new int[] { 3, 1, 0 }, 1, 0, 1, 3, 1);
		// With turn 0 and scale 256, the sprite's top row fills x 1 to 3 of row 0, row 1 takes
		// only the centre 5, and row 2 stays empty.
		assertArrayEquals(new int[] { 0, 1, 2, 3, 0, 0, 5, 0, 0, 0, 0, 0 }, pixels);
		// a quarter turn: row r of the area is column r of the sprite, read bottom up
		pixels = raster(3, 3);
		sprite.drawRotated(3, 512, new int[3], 256, new int[] { 3, 3, 3 }, 1, 0, 0, 3, 1);
		assertArrayEquals(new int[] { 7, 4, 1, 8, 5, 2, 9, 6, 3 }, pixels);
		// zoomed in twice: the middle of the sprite spreads over the area
		pixels = raster(2, 2);
		sprite.drawRotated(2, 0, new int[2], 512, new int[] { 2, 2 }, 1, 0, 0, 2, 1);
		assertArrayEquals(new int[] { 1, 2, 4, 5 }, pixels);
	}
}

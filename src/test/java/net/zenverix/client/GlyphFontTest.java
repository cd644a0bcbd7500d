/*
 * Tests GlyphFont built from an AWT font. draw paints "Hg" in red at 4, 20 into a 40 x 30 Canvas
 * raster. The tests compare that output after saving and loading the font and under a lower clip,
 * check that each glyph's bitmap is trimmed to its outermost ink columns, and round-trip
 * writeCompactInt and readCompactInt.
 */
package net.zenverix.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Panel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zenverix.client.sprite.Canvas;

class GlyphFontTest {

	static int[] draw(GlyphFont font, int clipBottom) {
		int[] pixels = new int[40 * 30];
		// setRaster resets the clip to the full 40 x 30, so setClip must follow it to lower only
		// the bottom.
		Canvas.setRaster(30, 40, pixels, null);
		Canvas.setClip(0, 0, 40, clipBottom);
		font.drawString("Hg", 4, 20, 0xff0000);
		return pixels;
	}

	@Test
	void drawsAnAwtFontAndLoadsItBackSaved(@TempDir File dir) throws Exception {
		GlyphFont font = new GlyphFont(new Panel(), Font.DIALOG, Font.PLAIN, 14, false);
		int[] pixels = draw(font, 30);
		int first = 0;
		// Row-major scan for the first non-zero pixel, which is the topmost ink pixel and the
		// leftmost one in its row.
		while (pixels[first] == 0) {
			first++;
		}
		assertEquals(0xff0000, pixels[first]);
		// first / 40 is that pixel's row. It must equal the baseline 20 moved by getTopOffset, and
		// the offset is asserted to be non-zero.
		assertEquals(20 + font.getTopOffset("Hg"), first / 40);
		assertNotEquals(0, font.getTopOffset("Hg"));

		File saved = new File(dir, "font.gz");
		font.save(saved);
		GlyphFont loaded = new GlyphFont(saved);
		// The loaded font must draw pixel for pixel what the AWT-built font drew.
		assertArrayEquals(pixels, draw(loaded, 30));
		assertEquals(font.getStringWidth("Hg"), loaded.getStringWidth("Hg"));

		int[] clipped = draw(loaded, 18);
		// With the clip bottom at 18, the result must be the full drawing with rows 18 and below
		// blank. Filling from 18 * 40 clears those rows in the expected copy.
		Arrays.fill(pixels, 18 * 40, pixels.length, 0);
		assertArrayEquals(pixels, clipped);
	}

	@Test
	void eachGlyphsBitmapEndsAtItsOuterPixels() throws Exception {
		GlyphFont font = new GlyphFont(new Panel(), Font.DIALOG, Font.PLAIN, 14, false);
		// '|' and '.' have one pixel in each row, and the tip of 'A' has one
		for (char ch : "|.A".toCharArray()) {
			Glyph glyph = font.getGlyph(ch);
			int width = glyph.bitmapWidth;
			boolean left = false, right = false;
			for (int row = 0; row < glyph.bitmapHeight; row++) {
				// Column 0 and column width - 1 of each row. The glyph counts as trimmed only if
				// both edge columns have ink in some row.
				left |= glyph.pixels[row * width] != 0;
				right |= glyph.pixels[row * width + width - 1] != 0;
			}
			assertTrue(left && right, ch + " is " + width + " wide");
		}
	}

	@Test
	void readsBackEveryCompactInt() throws IOException {
		// Values on both sides of 127/128 and 255/256, plus two large powers of two.
		int[] values = { 0, 127, 128, 255, 256, 300, 1 << 20, 1 << 30 };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int value : values) {
			// Each value gets a fresh DataOutputStream over the same buffer, so the encodings
			// simply follow one another.
			GlyphFont.writeCompactInt(new DataOutputStream(out), value);
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		for (int value : values) {
			assertEquals(value, GlyphFont.readCompactInt(in));
		}
	}
}

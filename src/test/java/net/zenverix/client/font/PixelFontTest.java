/*
 * Builds a small font's data and index files, packs them into an archive, and draws text from it
 * into a 16 by 8 raster through Canvas. The raster is then compared as rows of characters. It is
 * filled with grey first, so any pixel left untouched shows as '.'.
 */
package net.zenverix.client.font;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import net.zenverix.client.archive.ArchiveIndexTest;
import net.zenverix.client.sprite.Canvas;

public class PixelFontTest {

	/**
	 * A font named "p11" whose glyphs are all empty but 'A' (3 x 5, full), 'B' (2 x 5, stored
	 * column by column, its left column set) and 'i' (1 x 5); the index file's name is emptied.
	 */
	static PixelFont font() throws IOException {
		byte[][] files = files();
		return new PixelFont(false, "p11", ArchiveIndexTest.archive(new String[] { "p11", "" }, files[0], files[1]));
	}

	/** The font's data and index files. */
	public static byte[][] files() {
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		index.writeBytes(new byte[] { 0, 0, 0, 0, 1 });
		data.writeBytes(new byte[] { 0, 0 });
		for (int c = 0; c < 256; c++) {
			int width = c == 'A' ? 3 : c == 'B' ? 2 : c == 'i' ? 1 : 0;
			// Each character takes seven index bytes: width in the fourth, height 5 in the sixth,
			// and 1 in the seventh for 'B' only. Empty glyphs take no data.
			index.writeBytes(new byte[] { 0, 0, 0, (byte) width, 0, (byte) (width > 0 ? 5 : 0), (byte) (c == 'B' ? 1 : 0) });
			for (int i = 0; i < width * 5; i++) {
				// A glyph takes width * 5 data bytes, and for 'B' only the first five are set.
				data.write(c != 'B' || i < 5 ? 1 : 0);
			}
		}
		return new byte[][] { data.toByteArray(), index.toByteArray() };
	}

	/** The raster as rows: '#' the text colour, 's' shadow, '-' the strikethrough, '.' the rest. */
	static String picture(int[] pixels, int width) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < pixels.length; i++) {
			rows.append(pixels[i] == 0xff ? '#' : pixels[i] == 0 ? 's' : pixels[i] == 0x800000 ? '-' : '.');
			// A newline after every width pixels turns the flat array into rows.
			rows.append(i % width == width - 1 ? "\n" : "");
		}
		return rows.toString();
	}

	static int[] raster() {
		int[] pixels = new int[16 * 8];
		Arrays.fill(pixels, 0x555555);
		Canvas.setRaster(8, 16, pixels, null);
		return pixels;
	}

	@Test
	void drawsPlainTextFromAnArchiveFontWithinTheClip() throws IOException {
		PixelFont font = font();
		int[] pixels = raster();
		font.drawString(0xff, "A iB", 6, 0);
		String glyphs = ".###.....#..#...\n";
		assertEquals("................\n" + glyphs.repeat(5) + "................\n".repeat(2), picture(pixels, 16));
		assertEquals(14, font.measureString("A iB"));

		pixels = raster();
		// The clip keeps columns 2 to 11 and rows from 2, so 'A' loses its first column and its
		// top row, and 'B' at column 12 vanishes.
		Canvas.setClip(2, 2, 12, 8);
		font.drawString(0xff, "A iB", 6, 0);
		assertEquals("................\n".repeat(2) + "..##.....#......\n".repeat(4) + "................\n".repeat(2), picture(pixels, 16));
	}

	@Test
	void drawsCentredTaggedTextWithShadowAndStrikethrough() throws IOException {
		PixelFont font = font();
		int[] pixels = raster();
		// colour tags are skipped; their names are emptied, so the colour stays
		font.drawCentered(0xff, 8, "@red@@str@AA", 6, true);
		assertEquals(10, font.measureTagged("@red@@str@AA"));
		String glyphs = "....###s.###s...\n";
		// The strikethrough spans columns 3 to 12, which is the measured width of 10 centred on 8.
		// The shadow sits one pixel right of and below each glyph pixel.
		assertEquals("................\n....###..###....\n" + glyphs.repeat(2) + "...----------...\n" + glyphs
				+ ".....sss..sss...\n................\n", picture(pixels, 16));
	}
}

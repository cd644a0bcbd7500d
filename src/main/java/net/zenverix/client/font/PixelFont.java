/*
 * Loads a bitmap font from an archive and draws strings into the inherited Canvas pixel buffer.
 * The constructor fills parallel per-glyph arrays (pixels, size, offsets, advance) indexed
 * directly by char value. Each draw method walks the string, advances x by charAdvance, and hands
 * each non-space glyph to drawGlyphRaster (solid) or drawGlyphClipped (blended); these clip to the
 * canvas bounds and call blitOpaque or blitAlpha. The tagged variants read @xxx@ colour tags
 * through colorForTag, which can also set the shared strikethrough flag for the current draw call.
 */
package net.zenverix.client.font;

import app.notify.Theme;
import java.util.Random;
import net.zenverix.client.archive.ArchiveIndex;
import net.zenverix.client.login.TextLookup;
import net.zenverix.client.crypto.Buffer;
import net.zenverix.client.sprite.Canvas;

public final class PixelFont extends Canvas {
	/**
	 * Pixels to move right after each glyph; measureString and measureTagged sum these same
	 * values, so centring matches drawing.
	 */
	private int[] charAdvance;
	private int[] yOffsets;
	private int[] glyphWidths;
	private int[] xOffsets;
	/**
	 * One byte per pixel, row-major with glyphWidths[c] bytes per row; any nonzero byte is drawn,
	 * zero is left transparent.
	 */
	private byte[][] glyphPixels;
	/**
	 * Reseeded on each drawJittered call, so the same seed always gives the same alpha and
	 * spacing.
	 */
	private Random random;
	private int[] glyphHeights;
	/**
	 * Height of the tallest glyph below index 128; draw methods subtract it from y, so the y they
	 * receive is the bottom of the text line.
	 */
	public int maxGlyphHeight;
	private boolean strikethrough;

	public void drawCentered(final int color, final int centerX, final String text, final int y,
			final boolean shadow) {
		// measureTagged skips tags, so the width excludes them just as drawTagged skips them when
		// drawing.
		final int start = centerX - measureTagged(text) / 2;
		drawTagged(shadow, start, color, text, y);
	}

	public void drawWaveFaded(int fade, String string, int offset, int y, int centerX, int colour) {
		if (string == null) {
			return;
		}

		// Larger fade flattens the wave, e.g. fade 16 gives amplitude 5; at 56 and above it clamps
		// to 0 and the text is drawn flat.
		double amplitude = 7.0 - (double) fade / 8.0;
		if (amplitude < 0.0) {
			amplitude = 0.0;
		}

		int start = centerX - measureString(string) / 2;
		y -= maxGlyphHeight;

		for (int i = 0; i < string.length(); i++) {
			final char c = string.charAt(i);

			if (c != ' ') {
				drawGlyphRaster(glyphPixels[c], start + xOffsets[c],
						y + yOffsets[c] + (int) (Math.sin((double) i / 1.5D + (double) offset) * amplitude),
						glyphWidths[c], glyphHeights[c], colour);
			}

			start += charAdvance[c];
		}
	}

	public void drawWave(final int centerX, final String string, final int offset, int y, final int color) {
		if (string == null) {
			return;
		}

		int start = centerX - measureString(string) / 2;
		y -= maxGlyphHeight;

		for (int i = 0; i < string.length(); i++) {
			final char c = string.charAt(i);

			if (c != ' ') {
				// Both x and y follow sine curves at different frequencies, each up to 5 pixels,
				// so glyphs wobble diagonally as offset changes.
				drawGlyphRaster(glyphPixels[c], start + xOffsets[c]
						+ (int) (Math.sin((double) i / 5.0D + (double) offset / 5.0D) * 5.0D), y + yOffsets[c]
								+ (int) (Math.sin((double) i / 3.0D + (double) offset / 5.0D) * 5.0D),
						glyphWidths[c], glyphHeights[c], color);
			}

			start += charAdvance[c];
		}
	}

	public void drawShadowed(final boolean shadow, int x, final int color, final String string, int y) {
		// Reset here and never set again in this method, so the line below is only drawn if the
		// flag changes during the loop.
		strikethrough = false;
		final int startX = x;

		if (string == null) {
			return;
		}

		y -= maxGlyphHeight;

		for (int i = 0; i < string.length(); i++) {
			final char c = string.charAt(i);

			if (c != ' ') {
				if (shadow) {
					drawGlyphRaster(glyphPixels[c], x + xOffsets[c] + 1, y + yOffsets[c] + 1, glyphWidths[c],
							glyphHeights[c], 0);
				}

				drawGlyphRaster(glyphPixels[c], x + xOffsets[c], y + yOffsets[c], glyphWidths[c], glyphHeights[c],
						color);
			}

			x += charAdvance[c];
		}

		if (strikethrough) {
			// With maxGlyphHeight 12 the line sits 8 pixels below the shifted y, spanning every
			// pixel advanced from startX.
			Canvas.drawHorizontalLine(y + (int) ((double) maxGlyphHeight * 0.7D), 8388608, x - startX, startX);
		}
	}

	/**
	 * Same clipping as drawGlyphRaster, but pixels are blended with the existing canvas at the
	 * given alpha instead of overwritten.
	 */
	private void drawGlyphClipped(int alpha, int dstXOff, byte[] data, int dstWidth, int dstYOff,
			int glyphHeight, int colour) {
		int dstPos = dstXOff + dstYOff * width;
		int dstNext = width - dstWidth;
		int srcNext = 0;
		int srcPos = 0;

		if (dstYOff < clipTop) {
			final int clipped = clipTop - dstYOff;
			glyphHeight -= clipped;
			dstYOff = clipTop;
			srcPos += clipped * dstWidth;
			dstPos += clipped * width;
		}

		if (dstYOff + glyphHeight >= clipBottom) {
			glyphHeight -= dstYOff + glyphHeight - clipBottom;
		}

		if (dstXOff < clipLeft) {
			final int clipped = clipLeft - dstXOff;
			dstWidth -= clipped;
			dstXOff = clipLeft;
			srcPos += clipped;
			dstPos += clipped;
			srcNext += clipped;
			dstNext += clipped;
		}

		if (dstXOff + dstWidth >= clipRight) {
			final int clipped = dstXOff + dstWidth - clipRight;
			dstWidth -= clipped;
			srcNext += clipped;
			dstNext += clipped;
		}

		if (dstWidth <= 0 || glyphHeight <= 0) {
		} else {
			blitAlpha(data, glyphHeight, dstPos, pixels, srcPos, dstWidth, srcNext, dstNext, colour, alpha);
		}
	}

	/**
	 * Width of the string, skipping five-character colour tags of the form @xxx@.
	 */
	public int measureTagged(final String string) {
		if (string == null) {
			return 0;
		} else {
			int width = 0;

			for (int i = 0; i < string.length(); i++) {
				// Any @xxx@ group is skipped whether or not colorForTag recognises it, matching
				// drawTagged so widths and drawing agree.
				if (string.charAt(i) == '@' && i + 4 < string.length() && string.charAt(i + 4) == '@') {
					i += 4;
				} else {
					width += charAdvance[string.charAt(i)];
				}
			}

			return width;
		}
	}

	public void drawTagged(final boolean shadow, int x, int color, final String string, int y) {
		strikethrough = false;
		final int startX = x;

		if (string == null) {
			return;
		}

		y -= maxGlyphHeight;

		for (int i = 0; i < string.length(); i++) {
			// A tag needs '@' at both i and i+4; a lone '@' or one too near the end is drawn as an
			// ordinary glyph.
			if (string.charAt(i) == '@' && i + 4 < string.length() && string.charAt(i + 4) == '@') {
				final int newColor = colorForTag(string.substring(i + 1, i + 4));

				// Unknown tags leave the colour unchanged but are still consumed by the i += 4
				// below.
				if (newColor != -1) {
					color = newColor;
				}

				i += 4;
			} else {
				final char c = string.charAt(i);

				if (c != ' ') {
					if (shadow) {
						drawGlyphRaster(glyphPixels[c], x + xOffsets[c] + 1, y + yOffsets[c] + 1, glyphWidths[c],
								glyphHeights[c], 0);
					}

					drawGlyphRaster(glyphPixels[c], x + xOffsets[c], y + yOffsets[c], glyphWidths[c],
							glyphHeights[c], color);
				}

				x += charAdvance[c];
			}
		}

		// Set only if a tag handled by colorForTag switched it on; the line then covers the whole
		// string, not just the text after the tag.
		if (strikethrough) {
			Canvas.drawHorizontalLine(y + (int) ((double) maxGlyphHeight * 0.7D), 8388608, x - startX,
					startX);
		}
	}

	/**
	 * Returns the colour for a three-character tag, or -1 if the tag sets no colour.
	 * The "str" tag switches the strikethrough on.
	 */
	private int colorForTag(final String tag) {
		// Each tag is checked in turn and the first match returns; the strikethrough checks come
		// last and still return -1, so the caller keeps its colour.
		if (tag.equals(TextLookup.decode(""))) {
			return 3368601;
		}

		if (tag.equals(Theme.decodeString(""))) {
			return 65408;
		}

		if (tag.equals(TextLookup.decode(""))) {
			return 16711680;
		}

		if (tag.equals(Theme.decodeString(""))) {
			return 65280;
		}

		if (tag.equals(TextLookup.decode(""))) {
			return 255;
		}

		if (tag.equals(Theme.decodeString(""))) {
			return 16776960;
		}

		if (tag.equals(TextLookup.decode(""))) {
			return 65535;
		}

		if (tag.equals(Theme.decodeString(""))) {
			return 16711935;
		}

		if (tag.equals(TextLookup.decode(""))) {
			return 16777215;
		}

		if (tag.equals(Theme.decodeString(""))) {
			return 0;
		}

		if (tag.equals(TextLookup.decode(""))) {
			return 16748608;
		}

		if (tag.equals(Theme.decodeString(""))) {
			return 8388608;
		}

		if (tag.equals(TextLookup.decode(""))) {
			return 128;
		}

		if (tag.equals(Theme.decodeString(""))) {
			return 16756736;
		}

		if (tag.equals(TextLookup.decode(""))) {
			return 16740352;
		}

		if (tag.equals(Theme.decodeString(""))) {
			return 16723968;
		}

		if (tag.equals(TextLookup.decode(""))) {
			return 12648192;
		}

		if (tag.equals(Theme.decodeString(""))) {
			return 8453888;
		}

		if (tag.equals(TextLookup.decode(""))) {
			return 4259584;
		}

		if (tag.equals("str")) {
			strikethrough = true;
		}

		if (tag.equals(Theme.decodeString(""))) {
			strikethrough = false;
		}

		return -1;
	}

	public PixelFont(final boolean large, final String name, final ArchiveIndex fileArchive) {
		try {
			int glyphCount = name.equals(TextLookup.decode(""))
					|| name.equals(Theme.decodeString(""))
							? 58
							: 256;
			glyphPixels = new byte[glyphCount][];
			glyphWidths = new int[glyphCount];
			glyphHeights = new int[glyphCount];
			xOffsets = new int[glyphCount];
			yOffsets = new int[glyphCount];
			charAdvance = new int[glyphCount];
			random = new Random();
			strikethrough = false;
			// The pixel data and the shared index file are read separately; the position stored at
			// the start of the data file selects where this font's entries begin in the index.
			final Buffer dat = new Buffer(fileArchive.readFile(name + TextLookup.decode("")));
			final Buffer glyphIndex = new Buffer(fileArchive.readFile(Theme.decodeString("")));
			glyphIndex.position = dat.readUnsignedShort() + 4;
			// The palette entries are skipped without being read; only the count matters so the
			// glyph records after it line up.
			final int paletteSize = glyphIndex.readUnsignedByte();

			if (paletteSize > 0) {
				glyphIndex.position += 3 * (paletteSize - 1);
			}

			for (int glyphNum = 0; glyphNum < glyphCount; glyphNum++) {
				// Read to advance past the stored offset; the value is replaced further down by 0
				// or 1.
				xOffsets[glyphNum] = glyphIndex.readUnsignedByte();
				yOffsets[glyphNum] = glyphIndex.readUnsignedByte();

				final int glyphWidth = glyphWidths[glyphNum] = glyphIndex.readUnsignedShort();
				final int glyphHeight = glyphHeights[glyphNum] = glyphIndex.readUnsignedShort();
				final int subImageType = glyphIndex.readUnsignedByte();
				final int imageSize = glyphWidth * glyphHeight;
				glyphPixels[glyphNum] = new byte[imageSize];

				// Type 0 stores rows in order; other type values leave the glyph all zero and read
				// no pixel bytes.
				if (subImageType == 0) {
					for (int px = 0; px < imageSize; px++) {
						glyphPixels[glyphNum][px] = dat.readByte();
					}
				} else if (subImageType == 1) {
					// pixels stored column by column
					for (int x = 0; x < glyphWidth; x++) {
						for (int y = 0; y < glyphHeight; y++) {
							glyphPixels[glyphNum][x + y * glyphWidth] = dat.readByte();
						}
					}
				}

				if (glyphHeight > maxGlyphHeight && glyphNum < 128) {
					maxGlyphHeight = glyphHeight;
				}

				// narrow the advance when the leftmost or rightmost column is nearly empty
				xOffsets[glyphNum] = 1;
				charAdvance[glyphNum] = glyphWidth + 2;
				int total = 0;

				// Sums the leftmost column from row height/7 down, e.g. height 14 sums rows 2 to
				// 13 and compares against 2, ignoring the top rows.
				for (int y = glyphHeight / 7; y < glyphHeight; y++) {
					total += glyphPixels[glyphNum][y * glyphWidth];
				}

				if (total <= glyphHeight / 7) {
					charAdvance[glyphNum]--;
					xOffsets[glyphNum] = 0;
				}

				total = 0;

				// Same check on the rightmost column; a sparse right edge removes one more pixel
				// of advance without moving the glyph.
				for (int y = glyphHeight / 7; y < glyphHeight; y++) {
					total += glyphPixels[glyphNum][glyphWidth - 1 + y * glyphWidth];
				}

				if (total <= glyphHeight / 7) {
					charAdvance[glyphNum]--;
				}
			}

			// a font of 58 glyphs has no 73 or 105 and keeps its own space advance
			if (glyphCount == 256) {
				if (large) {
					charAdvance[32] = charAdvance[73];
				} else {
					charAdvance[32] = charAdvance[105];
				}
			}
		} catch (final Exception e) {
		}

	}

	/**
	 * Clips the glyph rectangle to clipTop, clipBottom, clipLeft and clipRight. E.g. width 8 at x
	 * -3 with clipLeft 0: three source bytes and three canvas pixels are skipped per row, 5
	 * columns are drawn, and both row strides grow by 3.
	 */
	private void drawGlyphRaster(byte[] data, int dstXOff, int dstYOff, int dstWidth,
			int srcHeight, int colour) {
		int dstPos = dstXOff + dstYOff * width;
		int dstNext = width - dstWidth;
		int srcNext = 0;
		int srcPos = 0;

		if (dstYOff < clipTop) {
			final int clipped = clipTop - dstYOff;
			srcHeight -= clipped;
			dstYOff = clipTop;
			srcPos += clipped * dstWidth;
			dstPos += clipped * width;
		}

		if (dstYOff + srcHeight >= clipBottom) {
			srcHeight -= dstYOff + srcHeight - clipBottom;
		}

		if (dstXOff < clipLeft) {
			final int clipped = clipLeft - dstXOff;
			dstWidth -= clipped;
			dstXOff = clipLeft;
			srcPos += clipped;
			dstPos += clipped;
			srcNext += clipped;
			dstNext += clipped;
		}

		if (dstXOff + dstWidth >= clipRight) {
			final int clipped = dstXOff + dstWidth - clipRight;
			dstWidth -= clipped;
			srcNext += clipped;
			dstNext += clipped;
		}

		// A glyph entirely outside the clip area ends up with zero or negative size and nothing is
		// drawn.
		if (dstWidth <= 0 || srcHeight <= 0) {
		} else {
			blitOpaque(pixels, data, colour, srcPos, dstPos, dstWidth, srcHeight, dstNext, srcNext);
		}
	}

	public int measureString(final String string) {
		if (string == null) {
			return 0;
		} else {
			int width = 0;

			for (int i = 0; i < string.length(); i++) {
				// No tag parsing: every character, including '@', counts toward the width.
				width += charAdvance[string.charAt(i)];
			}

			return width;
		}
	}

	private void blitOpaque(int dst[], byte src[], int colour, int srcPos, int dstPos,
			int dstWidth, int dstHeight, int dstNext, int srcNext) {
		// Draws four pixels per inner pass, then the remainder: width 10 gives two passes of four
		// and two single pixels. Counters run from negative up to zero.
		final int widthLoops = -(dstWidth >> 2);
		dstWidth = -(dstWidth & 3);

		for (int dstY = -dstHeight; dstY < 0; dstY++) {
			for (int dstX = widthLoops; dstX < 0; dstX++) {
				if (src[srcPos++] != 0) {
					dst[dstPos++] = colour;
				} else {
					dstPos++;
				}

				if (src[srcPos++] != 0) {
					dst[dstPos++] = colour;
				} else {
					dstPos++;
				}

				if (src[srcPos++] != 0) {
					dst[dstPos++] = colour;
				} else {
					dstPos++;
				}

				if (src[srcPos++] != 0) {
					dst[dstPos++] = colour;
				} else {
					dstPos++;
				}
			}

			for (int dstX = dstWidth; dstX < 0; dstX++) {
				if (src[srcPos++] != 0) {
					dst[dstPos++] = colour;
				} else {
					dstPos++;
				}
			}

			dstPos += dstNext;
			srcPos += srcNext;
		}
	}

	public void drawJittered(int x, int color, final String string, final int seed, int y) {
		if (string == null) {
			return;
		}

		random.setSeed(seed);
		// Alpha falls in 192 to 223 and is shared by every glyph of this call.
		final int alpha = 192 + (random.nextInt() & 31);
		y -= maxGlyphHeight;

		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) == '@' && i + 4 < string.length() && string.charAt(i + 4) == '@') {
				final int newColor = colorForTag(string.substring(i + 1, i + 4));

				if (newColor != -1) {
					color = newColor;
				}

				i += 4;
			} else {
				final char c = string.charAt(i);

				if (c != ' ') {
					// The black shadow is drawn one pixel down-right at fixed alpha 192 before the
					// coloured glyph.
					drawGlyphClipped(192, x + xOffsets[c] + 1, glyphPixels[c], glyphWidths[c],
							y + yOffsets[c] + 1, glyphHeights[c], 0);
					drawGlyphClipped(alpha, x + xOffsets[c], glyphPixels[c], glyphWidths[c],
							y + yOffsets[c], glyphHeights[c], color);
				}

				x += charAdvance[c];

				// About one glyph in four gets an extra pixel of space, so the text spacing
				// wobbles.
				if ((random.nextInt() & 3) == 0) {
					x++;
				}
			}
		}
	}

	public void drawString(final int color, final String string, int y, int x) {
		if (string == null) {
			return;
		}

		y -= maxGlyphHeight;

		for (int i = 0; i < string.length(); i++) {
			final char c = string.charAt(i);

			if (c != ' ') {
				drawGlyphRaster(glyphPixels[c], x + xOffsets[c], y + yOffsets[c], glyphWidths[c],
						glyphHeights[c], color);
			}

			x += charAdvance[c];
		}
	}

	private void blitAlpha(byte src[], int rows, int dstPos, int dst[], int srcPos, final int cols,
			final int srcNext, final int dstNext, int colour, final int alpha) {
		// pre-multiply the colour by alpha, then blend each set pixel with the inverse alpha
		colour = ((colour & 16711935) * alpha & -16711936) + ((colour & 65280) * alpha & 16711680) >> 8;
		final int invAlpha = 256 - alpha;

		for (int dstY = -rows; dstY < 0; dstY++) {
			for (int dstX = -cols; dstX < 0; dstX++) {
				if (src[srcPos++] != 0) {
					final int rgb = dst[dstPos];
					// The existing pixel is scaled by 256 - alpha and added; because the two
					// weights total 256, no channel overflows into its neighbour. With alpha 192,
					// 150 plus a canvas value of 100 times 64/256 gives 175.
					dst[dstPos++] = (((rgb & 16711935) * invAlpha & -16711936)
							+ ((rgb & 65280) * invAlpha & 16711680) >> 8)
							+ colour;
				} else {
					dstPos++;
				}
			}

			dstPos += dstNext;
			srcPos += srcNext;
		}
	}

	public void drawStringCentered(final int color, final String string, final int y,
			final int centerX) {
		// Centres on the untagged width, so this suits plain strings; tagged text should go
		// through drawCentered.
		final int start = centerX - measureString(string) / 2;
		drawString(color, string, y, start);
	}

	public void drawWavyCentered(final int color, final String string, final int centerX,
			final int offset, int y) {
		if (string == null) {
			return;
		}

		int start = centerX - measureString(string) / 2;
		y -= maxGlyphHeight;

		for (int i = 0; i < string.length(); i++) {
			final char c = string.charAt(i);

			if (c != ' ') {
				// Only y follows the sine curve, up to 5 pixels; each character is phase-shifted
				// by i/2 so the wave travels along the string as offset grows.
				drawGlyphRaster(glyphPixels[c], start + xOffsets[c],
						y + yOffsets[c] + (int) (Math.sin((double) i / 2.0D + (double) offset / 5.0D) * 5.0D),
						glyphWidths[c], glyphHeights[c], color);
			}

			start += charAdvance[c];
		}
	}
}

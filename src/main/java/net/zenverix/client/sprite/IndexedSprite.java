/*
 * Loads one frame of a palette-indexed image from an archive, using two files: a data file of raw
 * palette indices, and a shared index file that holds the canvas size, the palette and a header
 * for each frame. Pixels are bytes that index a palette of 24-bit RGB values. Palette slot 0 is
 * never filled, so it stays 0 and is the transparent entry. tint changes the palette in place,
 * while halve and resize move the trimmed frame into a buffer the size of the canvas and clear the
 * offsets. draw clips the frame against the static Canvas bounds and writes into Canvas.pixels.
 */
package net.zenverix.client.sprite;

import net.zenverix.client.DataFileNames;
import net.zenverix.client.archive.ArchiveIndex;
import net.zenverix.client.login.StringDecoder;
import net.zenverix.client.crypto.Buffer;

public final class IndexedSprite extends Canvas {

	public byte[] pixels;
	public final int[] palette;
	public int width;
	public int height;
	private int offsetX;
	private int offsetY;
	public int canvasWidth;
	private int canvasHeight;

	public IndexedSprite(ArchiveIndex archive, String name, int frame) {
		Buffer sprite = new Buffer(archive.readFile(name + StringDecoder.decode("")));
		Buffer index = new Buffer(archive.readFile(DataFileNames.decode("")));
		// The data file starts with an unsigned short that gives where this image's header begins
		// in the index file.
		index.position = sprite.readUnsignedShort();
		canvasWidth = index.readUnsignedShort();
		canvasHeight = index.readUnsignedShort();
		int paletteSize = index.readUnsignedByte();
		palette = new int[paletteSize];
		// Reading starts at slot 1, so slot 0 keeps its default of 0. For example, with
		// paletteSize 3, two colours are read into slots 1 and 2.
		for (int i = 0; i < paletteSize - 1; i++) {
			palette[i + 1] = index.readUnsignedMedium();
		}
		// skip the headers and pixel data of the preceding frames
		for (int i = 0; i < frame; i++) {
			// Each frame header is 7 bytes: offsetX and offsetY (1 byte each), then width and
			// height (2 bytes each), then an order byte. Here the 2 offset bytes are skipped,
			// width and height are read to step the data file past that frame's pixels, and the
			// order byte is skipped.
			index.position += 2;
			sprite.position += index.readUnsignedShort() * index.readUnsignedShort();
			index.position++;
		}
		offsetX = index.readUnsignedByte();
		offsetY = index.readUnsignedByte();
		width = index.readUnsignedShort();
		height = index.readUnsignedShort();
		int order = index.readUnsignedByte();
		int pixelCount = width * height;
		pixels = new byte[pixelCount];
		// With order 0 the bytes are stored row by row, and with order 1 column by column. Both
		// are written into a row-major array. Any other order leaves every pixel 0, which draws as
		// transparent.
		if (order == 0) {
			for (int i = 0; i < pixelCount; i++) {
				pixels[i] = sprite.readByte();
			}
		} else if (order == 1) {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					pixels[x + y * width] = sprite.readByte();
				}
			}
		}
	}
	
	/**
	 * The same delta is added to every palette entry, and each channel is clamped to 0..255. For
	 * example, a red of 250 tinted by +10 becomes 255.
	 */
	public void tint(int r, int g, int b) {
		for (int i = 0; i < palette.length; i++) {
			int rr = palette[i] >> 16 & 0xff;
			rr += r;
			if (rr < 0) {
				rr = 0;
			} else if (rr > 255) {
				rr = 255;
			}
			int gg = palette[i] >> 8 & 0xff;
			gg += g;
			if (gg < 0) {
				gg = 0;
			} else if (gg > 255) {
				gg = 255;
			}
			int bb = palette[i] & 0xff;
			bb += b;
			if (bb < 0) {
				bb = 0;
			} else if (bb > 255) {
				bb = 255;
			}
			palette[i] = (rr << 16) + (gg << 8) + bb;
		}
	}

	/**
	 * The canvas size is halved with integer division, and each pixel goes to half its canvas
	 * coordinate. For example, a pixel at canvas (5,3) lands at (2,1). Up to four source pixels
	 * map to one target, and the last one written in row order wins.
	 */
	public void halve() {
		canvasWidth /= 2;
		canvasHeight /= 2;
		byte halved[] = new byte[canvasWidth * canvasHeight];
		int source = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				halved[(x + offsetX >> 1) + (y + offsetY >> 1) * canvasWidth] = pixels[source++];
			}
		}
		pixels = halved;
		width = canvasWidth;
		height = canvasHeight;
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * Places the trimmed frame at its offset inside a zeroed canvas-sized buffer, so the padding
	 * is transparent. It returns early when the frame already fills the canvas.
	 */
	public void resize() {
		if (width == canvasWidth && height == canvasHeight) {
			return;
		}
		byte padded[] = new byte[canvasWidth * canvasHeight];
		int source = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				padded[x + offsetX + (y + offsetY) * canvasWidth] = pixels[source++];
			}
		}
		pixels = padded;
		width = canvasWidth;
		height = canvasHeight;
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * x and y give the canvas origin, and the offsets move to where the trimmed frame starts.
	 * destStep and sourceStep are the amounts skipped at the end of each row. Clipping the top
	 * drops leading rows. Clipping the left moves both start offsets and adds to both steps, while
	 * clipping the right only adds to the steps. For example, with 10 columns, x = -3 and clipLeft
	 * 0, 7 columns are drawn starting 3 pixels into each source row.
	 */
	public void draw(int x, int y) {
		x += offsetX;
		y += offsetY;
		int destOffset = x + y * Canvas.width;
		int sourceOffset = 0;
		int rows = height;
		int columns = width;
		int destStep = Canvas.width - columns;
		int sourceStep = 0;
		if (y < Canvas.clipTop) {
			int clipped = Canvas.clipTop - y;
			rows -= clipped;
			y = Canvas.clipTop;
			sourceOffset += clipped * columns;
			destOffset += clipped * Canvas.width;
		}
		if (y + rows > Canvas.clipBottom) {
			rows -= (y + rows) - Canvas.clipBottom;
		}
		if (x < Canvas.clipLeft) {
			int clipped = Canvas.clipLeft - x;
			columns -= clipped;
			x = Canvas.clipLeft;
			sourceOffset += clipped;
			destOffset += clipped;
			sourceStep += clipped;
			destStep += clipped;
		}
		if (x + columns > Canvas.clipRight) {
			int clipped = (x + columns) - Canvas.clipRight;
			columns -= clipped;
			sourceStep += clipped;
			destStep += clipped;
		}
		if (columns <= 0 || rows <= 0) {
			return;
		} else {
			drawPixels(rows, Canvas.pixels, pixels, destStep, destOffset, columns, sourceOffset, palette, sourceStep);
			return;
		}
	}

	// palette index 0 is transparent; rows are copied four pixels at a time
	private void drawPixels(int rows, int dest[], byte source[], int destStep, int destOffset, int columns, int sourceOffset, int colours[], int sourceStep) {
		// Both counters are negative and count up to zero. For example, 10 columns gives blocks -2
		// (two groups of four) and columns -2 (two leftover pixels).
		int blocks = -(columns >> 2);
		columns = -(columns & 3);
		for (int row = -rows; row < 0; row++) {
			for (int block = blocks; block < 0; block++) {
				byte value = source[sourceOffset++];
				if (value != 0) {
					dest[destOffset++] = colours[value & 0xff];
				} else {
					destOffset++;
				}
				value = source[sourceOffset++];
				if (value != 0) {
					dest[destOffset++] = colours[value & 0xff];
				} else {
					destOffset++;
				}
				value = source[sourceOffset++];
				if (value != 0) {
					dest[destOffset++] = colours[value & 0xff];
				} else {
					destOffset++;
				}
				value = source[sourceOffset++];
				if (value != 0) {
					dest[destOffset++] = colours[value & 0xff];
				} else {
					destOffset++;
				}
			}
			for (int rest = columns; rest < 0; rest++) {
				byte value = source[sourceOffset++];
				if (value != 0) {
					dest[destOffset++] = colours[value & 0xff];
				} else {
					destOffset++;
				}
			}
			// These jumps move past the clipped or off-frame pixels to the first drawn pixel of
			// the next row.
			destOffset += destStep;
			sourceOffset += sourceStep;
		}
	}
}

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

	public IndexedSprite(ArchiveIndex archive, String s, int i) {
		Buffer sprite = new Buffer(archive.readFile(s + StringDecoder.decode("")));
		Buffer index = new Buffer(archive.readFile(DataFileNames.decode("")));
		index.position = sprite.readUnsignedShort();
		canvasWidth = index.readUnsignedShort();
		canvasHeight = index.readUnsignedShort();
		int j = index.readUnsignedByte();
		palette = new int[j];
		for (int k = 0; k < j - 1; k++) {
			palette[k + 1] = index.readUnsignedMedium();
		}
		// skip the headers and pixel data of the preceding frames
		for (int l = 0; l < i; l++) {
			index.position += 2;
			sprite.position += index.readUnsignedShort() * index.readUnsignedShort();
			index.position++;
		}
		offsetX = index.readUnsignedByte();
		offsetY = index.readUnsignedByte();
		width = index.readUnsignedShort();
		height = index.readUnsignedShort();
		int i1 = index.readUnsignedByte();
		int j1 = width * height;
		pixels = new byte[j1];
		if (i1 == 0) {
			for (int k1 = 0; k1 < j1; k1++) {
				pixels[k1] = sprite.readByte();
			}
		} else if (i1 == 1) {
			for (int l1 = 0; l1 < width; l1++) {
				for (int i2 = 0; i2 < height; i2++) {
					pixels[l1 + i2 * width] = sprite.readByte();
				}
			}
		}
	}
	
	public void tint(int r, int gg, int b) {
		for (int i = 0; i < palette.length; i++) {
			int rr = palette[i] >> 16 & 0xff;
			rr += r;
			if (rr < 0) {
				rr = 0;
			} else if (rr > 255) {
				rr = 255;
			}
			int gg2 = palette[i] >> 8 & 0xff;
			gg2 += gg;
			if (gg2 < 0) {
				gg2 = 0;
			} else if (gg2 > 255) {
				gg2 = 255;
			}
			int bb = palette[i] & 0xff;
			bb += b;
			if (bb < 0) {
				bb = 0;
			} else if (bb > 255) {
				bb = 255;
			}
			palette[i] = (rr << 16) + (gg2 << 8) + bb;
		}
	}

	public void halve() {
		canvasWidth /= 2;
		canvasHeight /= 2;
		byte abyte0[] = new byte[canvasWidth * canvasHeight];
		int k = 0;
		for (int l = 0; l < height; l++) {
			for (int i1 = 0; i1 < width; i1++) {
				abyte0[(i1 + offsetX >> 1) + (l + offsetY >> 1) * canvasWidth] = pixels[k++];
			}
		}
		pixels = abyte0;
		width = canvasWidth;
		height = canvasHeight;
		offsetX = 0;
		offsetY = 0;
	}

	public void resize() {
		if (width == canvasWidth && height == canvasHeight) {
			return;
		}
		byte abyte0[] = new byte[canvasWidth * canvasHeight];
		int j = 0;
		for (int k = 0; k < height; k++) {
			for (int l = 0; l < width; l++) {
				abyte0[l + offsetX + (k + offsetY) * canvasWidth] = pixels[j++];
			}
		}
		pixels = abyte0;
		width = canvasWidth;
		height = canvasHeight;
		offsetX = 0;
		offsetY = 0;
	}

	public void draw(int x, int y) {
		x += offsetX;
		y += offsetY;
		int l = x + y * Canvas.width;
		int i1 = 0;
		int j1 = height;
		int k1 = width;
		int l1 = Canvas.width - k1;
		int i2 = 0;
		if (y < Canvas.clipTop) {
			int j2 = Canvas.clipTop - y;
			j1 -= j2;
			y = Canvas.clipTop;
			i1 += j2 * k1;
			l += j2 * Canvas.width;
		}
		if (y + j1 > Canvas.clipBottom) {
			j1 -= (y + j1) - Canvas.clipBottom;
		}
		if (x < Canvas.clipLeft) {
			int k2 = Canvas.clipLeft - x;
			k1 -= k2;
			x = Canvas.clipLeft;
			i1 += k2;
			l += k2;
			i2 += k2;
			l1 += k2;
		}
		if (x + k1 > Canvas.clipRight) {
			int l2 = (x + k1) - Canvas.clipRight;
			k1 -= l2;
			i2 += l2;
			l1 += l2;
		}
		if (k1 <= 0 || j1 <= 0) {
			return;
		} else {
			drawPixels(j1, Canvas.pixels, pixels, l1, l, k1, i1, palette, i2);
			return;
		}
	}

	// palette index 0 is transparent; rows are copied four pixels at a time
	private void drawPixels(int i, int ai[], byte abyte0[], int j, int k, int l, int i1, int ai1[], int j1) {
		int k1 = -(l >> 2);
		l = -(l & 3);
		for (int l1 = -i; l1 < 0; l1++) {
			for (int i2 = k1; i2 < 0; i2++) {
				byte value = abyte0[i1++];
				if (value != 0) {
					ai[k++] = ai1[value & 0xff];
				} else {
					k++;
				}
				value = abyte0[i1++];
				if (value != 0) {
					ai[k++] = ai1[value & 0xff];
				} else {
					k++;
				}
				value = abyte0[i1++];
				if (value != 0) {
					ai[k++] = ai1[value & 0xff];
				} else {
					k++;
				}
				value = abyte0[i1++];
				if (value != 0) {
					ai[k++] = ai1[value & 0xff];
				} else {
					k++;
				}
			}
			for (int j2 = l; j2 < 0; j2++) {
				byte value = abyte0[i1++];
				if (value != 0) {
					ai[k++] = ai1[value & 0xff];
				} else {
					k++;
				}
			}
			k += j;
			i1 += j1;
		}
	}
}

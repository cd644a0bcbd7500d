/*
 * Builds a small indexed sprite from in-memory archive bytes and draws it through the shared
 * Canvas raster, checking placement, clipping, clamped tinting and the resize and halve
 * transforms.
 */
package net.zenverix.client.sprite;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import net.zenverix.client.archive.ArchiveIndexTest;

public class IndexedSpriteTest {

	static final int A = 0x102030, B = 0xf0e0d0;

	/**
	 * Frame 1 of the sprite "tab" (index file name emptied): a 4 x 4 canvas, palette A and B,
	 * 2 x 2 pixels at offset 1, 1 stored column by column, behind a 2 x 1 frame 0.
	 */
	public static IndexedSprite sprite() throws IOException {
		byte[] index = { 0, 4, 0, 4, 3, 0x10, 0x20, 0x30, (byte) 0xf0, (byte) 0xe0, (byte) 0xd0,
				0, 0, 0, 2, 0, 1, 0, 1, 1, 0, 2, 0, 2, 1 };
		byte[] data = { 0, 0, 2, 2, 1, 0, 2, 1 };
		return new IndexedSprite(ArchiveIndexTest.archive(new String[] { "tab", "" }, data, index), "tab", 1);
	}

	/**
	 * setRaster takes the height first, so the raster is 5 wide and 4 high; index 6 is x 1, y 1.
	 */
	static int[] draw(IndexedSprite sprite, int x, int y) {
		int[] pixels = new int[5 * 4];
		Canvas.setRaster(4, 5, pixels, null);
		sprite.draw(x, y);
		return pixels;
	}

	@Test
	void drawsAFrameFromAnArchiveWithinTheClip() throws IOException {
		IndexedSprite sprite = sprite();
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, A, B, 0, 0, 0, 0, A, 0, 0, 0, 0, 0, 0, 0 }, draw(sprite, 0, 0));
		// Drawn at -2, 2, only B lands, at x 0, y 3; its A neighbours fall left of and below the
		// raster.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, B, 0, 0, 0, 0 }, draw(sprite, -2, 2));
	}

	@Test
	void tintsClampedAndKeepsItsPlaceWhenResizedOrHalved() throws IOException {
		IndexedSprite sprite = sprite();
		// Channels add and clamp to 0..0xff: A's green 0x20 - 0x30 becomes 0, and B's red 0xf0 +
		// 0x10 and blue 0xd0 + 0x40 become 0xff.
		sprite.tint(0x10, -0x30, 0x40);
		int a = 0x200070, b = 0xffb0ff;
		int[] drawn = { 0, 0, 0, 0, 0, 0, a, b, 0, 0, 0, 0, a, 0, 0, 0, 0, 0, 0, 0 };
		sprite.resize();
		assertArrayEquals(drawn, draw(sprite, 0, 0));
		sprite = sprite();
		sprite.halve();
		// Halved, the same pixels land one column left and one row up.
		assertArrayEquals(new int[] { A, B, 0, 0, 0, 0, A, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, draw(sprite, 0, 0));
	}
}

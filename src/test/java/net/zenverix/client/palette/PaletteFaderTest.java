/*
 * Checks that fillGreyscale turns light values into grey ARGB entries, that applyFade then pulls
 * each entry toward one target colour by its light, and that blendColors mixes each channel.
 */
package net.zenverix.client.palette;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PaletteFaderTest {

	@Test
	void greyscaleFadesTowardTheTargetAcrossTheLightRange() {
		float[] light = { -100, 1750, 2700, 3500, 9000 };
		int[] palette = new int[light.length];
		new ColorPalette().fillGreyscale(palette, light);
		assertArrayEquals(new int[] { 0xff000000, 0xff808080, 0xffc5c5c5, 0xffffffff, 0xffffffff }, palette);

		new PaletteFader().applyFade(palette, light);
		// below 2400 unchanged; 2700 is halfway to 0xc8c0a9; from 3000 the target
		int[] expected = { 0x000000, 0x808080, 0xc6c2b7, 0xc8c0a9, 0xc8c0a9 };
		for (int i = 0; i < palette.length; i++) {
			// The mask drops alpha, so only RGB is compared. At 2700 the fade is half: red (0xc5 +
			// 0xc8) / 2 = 198.5 gives 0xc6.
			assertEquals(expected[i], palette[i] & 0xffffff);
		}
	}

	@Test
	void blendRunsEachChannelBothWays() {
		// Red rises from 0 to 0x80 and green from 0x80 to 0xff while blue falls from 0x40 to 0.
		// Half therefore gives 0x40, 0xbf (191.5 cut down) and 0x20, and factors outside 0..1 give
		// the nearer end unchanged.
		assertEquals(0x40bf20, ColorPalette.blendColors(0x008040, 0x80ff00, 0.5f));
		assertEquals(0x102030, ColorPalette.blendColors(0x102030, 0x80ff00, -1));
		assertEquals(0x80ff00, ColorPalette.blendColors(0x102030, 0x80ff00, 2));
	}
}

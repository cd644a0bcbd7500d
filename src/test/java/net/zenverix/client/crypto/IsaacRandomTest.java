/*
 * Checks IsaacRandom against an ISAAC implementation written here, over 1000 outputs from a seed
 * that mixes signs and extremes. It also checks the known output of an all-zero seed.
 */
package net.zenverix.client.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class IsaacRandomTest {

	/** ISAAC as Bob Jenkins published it: randinit with flag set, results taken from the top down. */
	private static final class Reference {
		private final int[] rsl = new int[256], mem = new int[256];
		private int aa, bb, cc, count = 256;

		/**
		 * Seed words fill the start of rsl and the rest stay zero. After four mixes of the
		 * golden-ratio constant, rsl and then mem are folded into mem eight words at a time, and
		 * one round fills the first batch.
		 */
		Reference(int[] seed) {
			System.arraycopy(seed, 0, rsl, 0, seed.length);
			int[] s = new int[8];
			Arrays.fill(s, 0x9e3779b9);
			for (int i = 0; i < 4; i++) {
				mix(s);
			}
			for (int[] from : new int[][] { rsl, mem }) {
				for (int i = 0; i < 256; i += 8) {
					for (int j = 0; j < 8; j++) {
						s[j] += from[i + j];
					}
					mix(s);
					System.arraycopy(s, 0, mem, i, 8);
				}
			}
			isaac();
		}

		/** a..h are s[0..7]; a positive shift is left, a negative one unsigned right. */
		private static void mix(int[] s) {
			int[] shifts = { 11, -2, 8, -16, 10, -4, 8, -9 };
			// Each step is one line of the a..h cascade: xor in the shifted next word, add it into
			// the word three on, then add the word two on into the next.
			for (int i = 0; i < 8; i++) {
				int next = s[(i + 1) % 8];
				s[i] ^= shifts[i] > 0 ? next << shifts[i] : next >>> -shifts[i];
				s[(i + 3) % 8] += s[i];
				s[(i + 1) % 8] += s[(i + 2) % 8];
			}
		}

		private void isaac() {
			bb += ++cc;
			for (int i = 0; i < 256; i++) {
				int x = mem[i];
				switch (i & 3) {
				case 0 -> aa ^= aa << 13;
				case 1 -> aa ^= aa >>> 6;
				case 2 -> aa ^= aa << 2;
				default -> aa ^= aa >>> 16;
				}
				aa += mem[(i + 128) & 255];
				int y = mem[i] = mem[(x >>> 2) & 255] + aa + bb;
				rsl[i] = bb = mem[(y >>> 10) & 255] + x;
			}
		}

		/**
		 * Results are read from index 255 downward, and a new round runs only once all 256 are
		 * used. count starts at 256 because the constructor already ran the first round.
		 */
		int next() {
			if (count == 0) {
				isaac();
				count = 256;
			}
			return rsl[--count];
		}
	}

	@Test
	void streamFromASeedFollowsTheAlgorithm() {
		int[] seed = { 0x12345678, -7, 0, 65535, 0x7fffffff, Integer.MIN_VALUE };
		IsaacRandom random = new IsaacRandom(seed);
		Reference reference = new Reference(seed);
		for (int i = 0; i < 1000; i++) {
			assertEquals(reference.next(), random.nextInt(), "value " + i);
		}
	}

	/** Published vector: an all-zero seed's second batch begins f650e4c8 e448e96d, read top down. */
	@Test
	void zeroSeedGivesThePublishedVector() {
		IsaacRandom random = new IsaacRandom(new int[256]);
		// Calls 0 to 255 use the first batch, so call 510 reads the second batch's rsl[1] and call
		// 511 its rsl[0].
		for (int i = 0; i < 510; i++) {
			random.nextInt();
		}
		assertEquals(0xe448e96d, random.nextInt());
		assertEquals(0xf650e4c8, random.nextInt());
	}
}

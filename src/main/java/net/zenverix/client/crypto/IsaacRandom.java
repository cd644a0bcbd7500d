/*
 * Produces pseudo-random ints from an integer seed. The constructor places the seed in output, and
 * initialize mixes it in two passes into mixTable. generate then refills all 256 entries of
 * output, and nextInt hands them out from the last entry down to the first, refilling only when a
 * batch is used up.
 */
package net.zenverix.client.crypto;

public final class IsaacRandom {

    /**
     * A seed shorter than 256 leaves the remaining entries zero, and a longer one throws
     * ArrayIndexOutOfBoundsException.
     */
    public IsaacRandom(int[] seed) {
        for (int i = 0; i < seed.length; i++) {
            output[i] = seed[i];
        }
        initialize();
    }

    public int nextInt() {
        // Post-decrement: after initialize sets remaining to 256, the first call returns
        // output[255] and the 256th returns output[0]. The 257th call sees 0, regenerates and
        // returns the new output[255].
        if (remaining-- == 0) {
            generate();
            remaining = 255;
        }
        return output[remaining];
    }

    // scrambles the seed held in output into mixTable, then fills output with the first batch
    private void initialize() {
        int a, b, c, d, e, f, g, h;
        a = b = c = d = e = f = g = h = -0x61c88647;
        for (int j = 0; j < 4; j++) {
            a ^= b << 11;
            d += a;
            b += c;
            b ^= c >>> 2;
            e += b;
            c += d;
            c ^= d << 8;
            f += c;
            d += e;
            d ^= e >>> 16;
            g += d;
            e += f;
            e ^= f << 10;
            h += e;
            f += g;
            f ^= g >>> 4;
            a += f;
            g += h;
            g ^= h << 8;
            b += g;
            h += a;
            h ^= a >>> 9;
            c += h;
            a += b;
        }

        int j;
        for (j = 0; j < 256; j += 8) {
            a += output[j];
            b += output[j + 1];
            c += output[j + 2];
            d += output[j + 3];
            e += output[j + 4];
            f += output[j + 5];
            g += output[j + 6];
            h += output[j + 7];
            a ^= b << 11;
            d += a;
            b += c;
            b ^= c >>> 2;
            e += b;
            c += d;
            c ^= d << 8;
            f += c;
            d += e;
            d ^= e >>> 16;
            g += d;
            e += f;
            e ^= f << 10;
            h += e;
            f += g;
            f ^= g >>> 4;
            a += f;
            g += h;
            g ^= h << 8;
            b += g;
            h += a;
            h ^= a >>> 9;
            c += h;
            a += b;
            mixTable[j] = a;
            mixTable[j + 1] = b;
            mixTable[j + 2] = c;
            mixTable[j + 3] = d;
            mixTable[j + 4] = e;
            mixTable[j + 5] = f;
            mixTable[j + 6] = g;
            mixTable[j + 7] = h;
        }

        // The second pass feeds the first pass's results back in, with a to h carried over, so
        // later seed words also reach the early entries of mixTable.
        for (j = 0; j < 256; j += 8) {
            a += mixTable[j];
            b += mixTable[j + 1];
            c += mixTable[j + 2];
            d += mixTable[j + 3];
            e += mixTable[j + 4];
            f += mixTable[j + 5];
            g += mixTable[j + 6];
            h += mixTable[j + 7];
            a ^= b << 11;
            d += a;
            b += c;
            b ^= c >>> 2;
            e += b;
            c += d;
            c ^= d << 8;
            f += c;
            d += e;
            d ^= e >>> 16;
            g += d;
            e += f;
            e ^= f << 10;
            h += e;
            f += g;
            f ^= g >>> 4;
            a += f;
            g += h;
            g ^= h << 8;
            b += g;
            h += a;
            h ^= a >>> 9;
            c += h;
            a += b;
            mixTable[j] = a;
            mixTable[j + 1] = b;
            mixTable[j + 2] = c;
            mixTable[j + 3] = d;
            mixTable[j + 4] = e;
            mixTable[j + 5] = f;
            mixTable[j + 6] = g;
            mixTable[j + 7] = h;
        }

        generate();
        remaining = 256;
    }

    // produces the next 256 values into output
    private void generate() {
        // Carries over from the last output of the previous batch, plus a count that rises once
        // per batch.
        accumulator += ++generation;
        int k = 0;
        do {
            if (k >= 256) break;
            int x = mixTable[k];
            // The shift applied to state cycles with k: left 13, right 6, left 2, right 16, and
            // then repeats.
            if ((k & 3) == 0) state ^= state << 13;
            else if ((k & 3) == 1) state ^= state >>> 6;
            else if ((k & 3) == 2) state ^= state << 2;
            else if ((k & 3) == 3) state ^= state >>> 16;
            // Operator precedence makes this (k + 128) & 0xff, the entry half the table away, so k
            // = 200 reads entry 72.
            state += mixTable[k + 128 & 0xff];
            int y;
            // (x & 0x3fc) >> 2 keeps bits 2 to 9 of x as an index from 0 to 255, so x = 0x3fc
            // gives 255. The next line picks bits 10 to 17 of y the same way.
            mixTable[k] = y = mixTable[(x & 0x3fc) >> 2] + state + accumulator;
            output[k] = accumulator = mixTable[(y >> 8 & 0x3fc) >> 2] + x;
            k++;
        } while (true);
    }

    private final int[] mixTable = new int[256];
    /**
     * Entries of output not yet returned, counted down by nextInt.
     */
    private int remaining;
    private int accumulator;
    private final int[] output = new int[256];
    private int state;
    private int generation;
}

/*
 * Holds all working state of the BZip2 decoder so one instance can be shared under a lock: bit
 * reader position, Huffman tables for up to six groups, move-to-front storage, counts for the
 * inverse transform, and output progress saved between flushes.
 */
package net.zenverix.client.compression;

// Decompressor state holder
final class DecodeState {
    final int[] unzftab = new int[256];
    final int[] cftab = new int[257];
    final boolean[] usedFlags = new boolean[256];
    final boolean[] inUse16 = new boolean[16];
    final byte[] seqToUnseq = new byte[256];
    final byte[] mtfBuffer = new byte[4096]; // MTF stack for up to 16 groups of 16 items
    final int[] blockStarts = new int[16];   // Start indices in mtfBuffer for each group
    /**
     * Sized for up to 18002 selectors; the count read from the stream goes unchecked against this
     * size.
     */
    final byte[] selectorList = new byte[18002]; // Selector for each run of 50 symbols, after MTF decoding
    final byte[] selectors = new byte[18002];    // MTF-coded selector values as read
    /**
     * Six groups at most, each over an alphabet of up to 258 symbols: 256 bytes plus RUNA and
     * RUNB.
     */
    final byte[][] codeLengths = new byte[6][258];
    final int[][] limits = new int[6][258];
    final int[][] bases = new int[6][258];
    final int[][] perms = new int[6][258];
    final int[] minLengths = new int[6];
    byte[] input;
    byte lastSymbol;
    byte[] output;
    int blocksRead, numUsed;
    int tPos, origPointer;
    int inputCount;
    int blockCount; // multiplier for the size of tt (x100000)
    int outputCount, inputCountHigh;
    int inputPos, outPos, outTotal;
    int remainingIn;
    int blockPos, runLength, lastByte, outputCountHigh;
    int bitCount, bitBuffer;
    /**
     * Static, so every instance shares one link array; decodeBlocks allocates it on first use.
     */
    public static int[] tt;
    int blockLength;
}

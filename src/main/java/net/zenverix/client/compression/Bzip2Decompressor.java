/*
 * Decompresses BZip2 block data from a byte array into a caller-supplied output array, using one
 * shared DecodeState guarded by a lock. decompress resets the bit reader and counters, then
 * decodeBlocks reads each block's header, selectors and Huffman tables. It decodes the symbols
 * through move-to-front and zero-run expansion into the static tt array and builds the inverse
 * Burrows-Wheeler links in place. flushOutput then walks those links, expands the four-byte run
 * encoding and writes to the output, saving its position so the loop can stop when the output is
 * full. Reading starts straight at a block header at inPos.
 */
package net.zenverix.client.compression;

// BZip2 decompressor
public final class Bzip2Decompressor {

    /**
     * Builds canonical Huffman decode tables for one group. perm lists symbols by code length,
     * then symbol order; limit[len] is the largest code value of that length; base[len] is the
     * offset that turns a code into a perm index. Example: lengths A=1, B=2, C=2 give perm
     * [A,B,C], limit[1]=0, limit[2]=3, base[1]=0, base[2]=1, so code 0 gives A, 10 (2) gives
     * perm[1]=B and 11 (3) gives C.
     */
    private static void buildHuffmanTable(int[] limit, int[] base, int[] perm, byte[] length, int minLen, int maxLen, int count) {
        int permIdx = 0;
        for (int len = minLen; len <= maxLen; len++) {
            for (int sym = 0; sym < count; sym++) {
                if (length[sym] == len) {
                    perm[permIdx++] = sym;
                }
            }
        }

        // Only the first 23 entries are used, because code lengths index base up to length+1 and
        // the prefix sums run to index 22.
        for (int i = 0; i < 23; i++) {
            base[i] = 0;
        }

        // Counts go one slot up, so after the prefix sum base[len] is the number of symbols
        // shorter than len.
        for (int sym = 0; sym < count; sym++) {
            base[length[sym] + 1]++;
        }

        for (int b = 1; b < 23; b++) {
            base[b] += base[b - 1];
        }

        for (int i = 0; i < 23; i++) {
            limit[i] = 0;
        }

        // vec tracks the next canonical code value; adding the count of codes of this length and
        // subtracting one gives the last code of that length, and the shift makes room for one
        // more bit.
        int vec = 0;
        for (int len = minLen; len <= maxLen; len++) {
            vec += base[len + 1] - base[len];
            limit[len] = vec - 1;
            vec <<= 1;
        }

        // Turns the count into a subtraction offset: the first code of length len is
        // (limit[len-1]+1)<<1, and it must map to perm index base[len].
        for (int len = minLen + 1; len <= maxLen; len++) {
            base[len] = (limit[len - 1] + 1 << 1) - base[len];
        }
    }

    /**
     * Packs the byte values flagged in usedFlags into seqToUnseq in ascending order, so decoded
     * symbol k maps to the k-th used byte; numUsed ends as the count.
     */
    private static void collectUsedSymbols(DecodeState state) {
        state.numUsed = 0;
        for (int sym = 0; sym < 256; sym++) {
            if (state.usedFlags[sym]) {
                state.seqToUnseq[state.numUsed] = (byte) sym;
                state.numUsed++;
            }
        }
    }

    /**
     * Decodes blocks one at a time and flushes each through flushOutput before reading the next. A
     * first byte of 23 ends the stream.
     */
    private static void decodeBlocks(DecodeState state) {
        state.blockCount = 1;
        // tt is static and allocated only once, with room for 100000 entries, and all later calls
        // reuse it.
        if (DecodeState.tt == null) {
            DecodeState.tt = new int[state.blockCount * 100000];
        }

        boolean moreBlocks;
        // Another block is read only when flushOutput used every entry of the current one and has
        // no run pending; if the output filled first, decoding stops.
        for (moreBlocks = true; moreBlocks; moreBlocks = state.blockPos == state.blockLength + 1 && state.runLength == 0) {
            byte marker = readByte(state);
            if (marker == 23) {
                return; // end of stream
            }

            // The other five header bytes, a four-byte field and one flag bit are read and
            // ignored.
            readByte(state);
            readByte(state);
            readByte(state);
            readByte(state);
            readByte(state);
            state.blocksRead++;
            readByte(state);
            readByte(state);
            readByte(state);
            readByte(state);
            readBit(state);
            // The start row for the inverse transform is a 24-bit value read as three big-endian
            // bytes.
            state.origPointer = 0;
            byte b0 = readByte(state);
            state.origPointer = state.origPointer << 8 | b0 & 255;
            b0 = readByte(state);
            state.origPointer = state.origPointer << 8 | b0 & 255;
            b0 = readByte(state);
            state.origPointer = state.origPointer << 8 | b0 & 255;
            // Used bytes are sent as a two-level bitmap: 16 bits mark which ranges of 16 values
            // are present, then 16 bits follow only for those ranges.
            for (int i = 0; i < 16; i++) {
                state.inUse16[i] = readBit(state) == 1;
            }
            for (int i = 0; i < 256; i++) {
                state.usedFlags[i] = false;
            }
            for (int i = 0; i < 16; i++) {
                if (state.inUse16[i]) {
                    for (int j = 0; j < 16; j++) {
                        if (readBit(state) == 1) {
                            state.usedFlags[i * 16 + j] = true;
                        }
                    }
                }
            }
            collectUsedSymbols(state);
            // Adds two for the RUNA/RUNB zero-run symbols; the end-of-block symbol takes the last
            // slot, numUsed+1.
            int alpha = state.numUsed + 2;
            int groupCount = readBits(3, state);
            int selectorCount = readBits(15, state);
            // Each selector is coded in unary: the count of 1 bits before a 0 is its move-to-front
            // index.
            for (int i = 0; i < selectorCount; i++) {
                int j = 0;
                for (byte bit = readBit(state); bit != 0; bit = readBit(state)) {
                    j++;
                }
                state.selectors[i] = (byte) j;
            }
            // Undoes move-to-front on the selectors. Example with three groups: pos starts
            // [0,1,2]; index 2 picks group 2 and pos becomes [2,0,1], so a following index 0 picks
            // group 2 again.
            byte[] pos = new byte[6];
            byte a;
            byte v;
            for (v = 0; v < groupCount; v++) {
                pos[v] = v;
            }
            for (int i = 0; i < selectorCount; i++) {
                a = state.selectors[i];
                v = pos[a];
                for (; a > 0; a--) {
                    pos[a] = pos[a - 1];
                }
                pos[0] = v;
                state.selectorList[i] = v;
            }
            for (int i = 0; i < groupCount; i++) {
                // Lengths are delta-coded from a 5-bit start: each 1 bit is followed by 0 to add
                // one or 1 to subtract one, and a 0 bit ends the current symbol's length.
                int currentLen = readBits(5, state);
                for (int j = 0; j < alpha; j++) {
                    while (true) {
                        byte bit = readBit(state);
                        if (bit == 0) {
                            break;
                        }
                        bit = readBit(state);
                        if (bit == 0) {
                            currentLen++;
                        } else {
                            currentLen--;
                        }
                    }
                    state.codeLengths[i][j] = (byte) currentLen;
                }
            }
            for (int j = 0; j < groupCount; j++) {
                // minL starts at 32 so that any real length lowers it; minLengths keeps it for the
                // first read of each code.
                byte minL = 32;
                byte maxL = 0;
                for (int k = 0; k < alpha; k++) {
                    if (state.codeLengths[j][k] > maxL) {
                        maxL = state.codeLengths[j][k];
                    }
                    if (state.codeLengths[j][k] < minL) {
                        minL = state.codeLengths[j][k];
                    }
                }
                buildHuffmanTable(state.limits[j], state.bases[j], state.perms[j], state.codeLengths[j], minL, maxL, alpha);
                state.minLengths[j] = minL;
            }
            int eob = state.numUsed + 1; // end of block marker
            int groupIdx = -1;
            int groupPos = 0;
            for (int j = 0; j <= 255; j++) {
                state.unzftab[j] = 0;
            }
            // Starts move-to-front with byte indices 0 to 255 packed at the top of the 4096-byte
            // buffer as 16 groups of 16; blockStarts[i] points at group i. The free space below
            // lets the front move left many times before a repack.
            int pipeLen = 4095;
            for (int i = 15; i >= 0; i--) {
                for (int j = 15; j >= 0; j--) {
                    state.mtfBuffer[pipeLen] = (byte) (i * 16 + j);
                    pipeLen--;
                }

                state.blockStarts[i] = pipeLen + 1;
            }
            int blockLength = 0;
            int curGroup;
            int curMinLen = 0;
            int codeLen;
            int[] curLimit = null;
            int[] curPerm = null;
            int[] curBase = null;
            // This is always true on the first symbol; the selector table changes every 50
            // symbols.
            if (groupPos == 0) {
                groupIdx++;
                groupPos = 50;
                curGroup = state.selectorList[groupIdx];
                curMinLen = state.minLengths[curGroup];
                curLimit = state.limits[curGroup];
                curPerm = state.perms[curGroup];
                curBase = state.bases[curGroup];
            }
            groupPos--;
            codeLen = curMinLen;

            int nextSym;
            int zvec;
            // Reads the shortest code length first, then adds one bit at a time while the value
            // exceeds that length's limit; the perm index is the value minus base.
            for (zvec = readBits(curMinLen, state); zvec > curLimit[codeLen]; zvec = zvec << 1 | readBit(state)) {
                codeLen++;
            }
            nextSym = curPerm[zvec - curBase[codeLen]];
            while (nextSym != eob) {
                // Runs of the front byte are written in bijective base 2: RUNA adds n, RUNB adds
                // 2n and n doubles each time. Example: RUNA then RUNB gives s = -1+1+4 = 4, then 5
                // after the increment.
                if (nextSym == 0 || nextSym == 1) {
                    int s = -1;
                    int n = 1;
                    do {
                        if (nextSym == 0) {
                            s += n;
                        } else if (nextSym == 1) {
                            s += 2 * n;
                        }
                        n *= 2;
                        if (groupPos == 0) {
                            groupIdx++;
                            groupPos = 50;
                            curGroup = state.selectorList[groupIdx];
                            curMinLen = state.minLengths[curGroup];
                            curLimit = state.limits[curGroup];
                            curPerm = state.perms[curGroup];
                            curBase = state.bases[curGroup];
                        }
                        groupPos--;
                        codeLen = curMinLen;
                        for (zvec = readBits(codeLen, state); zvec > curLimit[codeLen]; zvec = zvec << 1 | readBit(state)) {
                            codeLen++;
                        }
                    } while ((nextSym = curPerm[zvec - curBase[codeLen]]) == 0 || nextSym == 1);
                    s++;
                    // A run always repeats the byte now at the front of move-to-front, and a run
                    // does not change the order.
                    byte ch = state.seqToUnseq[state.mtfBuffer[state.blockStarts[0]] & 255];
                    state.unzftab[ch & 255] += s;
                    while (s > 0) {
                        DecodeState.tt[blockLength] = ch & 255;
                        blockLength++;
                        s--;
                    }
                    continue;
                }

                int uc;
                byte b;
                // Index 0 to 15 lies inside group 0, which is contiguous from blockStarts[0], so
                // the entry is shifted to the front in place, four slots per step where possible.
                if ((uc = nextSym - 1) < 16) {
                    int pp = state.blockStarts[0];
                    b = state.mtfBuffer[pp + uc];
                    int p = uc;
                    for (; p > 3; p -= 4) {
                        int k = pp + p;
                        state.mtfBuffer[k] = state.mtfBuffer[k - 1];
                        state.mtfBuffer[k - 1] = state.mtfBuffer[k - 2];
                        state.mtfBuffer[k - 2] = state.mtfBuffer[k - 3];
                        state.mtfBuffer[k - 3] = state.mtfBuffer[k - 4];
                    }
                    for (; p > 0; p--) {
                        state.mtfBuffer[pp + p] = state.mtfBuffer[pp + p - 1];
                    }
                    state.mtfBuffer[pp] = b;
                } else {
                    // For a deeper index, the entry moves to the front of its group; each earlier
                    // group then passes its last item to the next group's front, and group 0 grows
                    // one slot left to take the byte.
                    int mtfGroup = uc / 16;
                    int mtfOffset = uc % 16;
                    int pp = state.blockStarts[mtfGroup] + mtfOffset;
                    b = state.mtfBuffer[pp];
                    for (; pp > state.blockStarts[mtfGroup]; pp--) {
                        state.mtfBuffer[pp] = state.mtfBuffer[pp - 1];
                    }
                    state.blockStarts[mtfGroup]++;
                    while (mtfGroup > 0) {
                        state.blockStarts[mtfGroup]--;
                        state.mtfBuffer[state.blockStarts[mtfGroup]] = state.mtfBuffer[state.blockStarts[mtfGroup - 1] + 16 - 1];
                        mtfGroup--;
                    }
                    state.blockStarts[0]--;
                    state.mtfBuffer[state.blockStarts[0]] = b;
                    // When group 0 reaches slot 0, every group is copied back to the top of the
                    // buffer so there is room again.
                    if (state.blockStarts[0] == 0) {
                        pipeLen = 4095;
                        for (int i = 15; i >= 0; i--) {
                            for (int j = 15; j >= 0; j--) {
                                state.mtfBuffer[pipeLen] = state.mtfBuffer[state.blockStarts[i] + j];
                                pipeLen--;
                            }
                            state.blockStarts[i] = pipeLen + 1;
                        }
                    }
                }
                // unzftab counts each output byte; these counts build cftab for the inverse
                // transform.
                state.unzftab[state.seqToUnseq[b & 255] & 255]++;
                DecodeState.tt[blockLength] = state.seqToUnseq[b & 255] & 255;
                blockLength++;
                if (groupPos == 0) {
                    groupIdx++;
                    groupPos = 50;
                    curGroup = state.selectorList[groupIdx];
                    curMinLen = state.minLengths[curGroup];
                    curLimit = state.limits[curGroup];
                    curPerm = state.perms[curGroup];
                    curBase = state.bases[curGroup];
                }
                groupPos--;
                codeLen = curMinLen;
                for (zvec = readBits(codeLen, state); zvec > curLimit[codeLen]; zvec = zvec << 1 | readBit(state)) {
                    codeLen++;
                }
                nextSym = curPerm[zvec - curBase[codeLen]];
            }
            state.runLength = 0;
            state.lastSymbol = 0;
            // cftab[b] becomes the number of bytes smaller than b, which is where the first b sits
            // in sorted order.
            state.cftab[0] = 0;
            for (int i = 1; i <= 256; i++) {
                state.cftab[i] = state.unzftab[i - 1];
            }
            for (int i = 1; i <= 256; i++) {
                state.cftab[i] += state.cftab[i - 1];
            }
            // Puts the position i in the upper 24 bits of the sorted slot for its byte, leaving
            // that slot's own byte in the low 8 bits, so every entry holds a byte and the next
            // link.
            for (int i = 0; i < blockLength; i++) {
                byte b = (byte) (DecodeState.tt[i] & 255);
                DecodeState.tt[state.cftab[b & 255]] |= i << 8;
                state.cftab[b & 255]++;
            }
            // Follows the link from the start row once, so lastByte holds the first output byte
            // and tPos the next link; blockPos counts entries used, up to blockLength+1.
            state.tPos = DecodeState.tt[state.origPointer] >> 8;
            state.blockPos = 0;
            state.tPos = DecodeState.tt[state.tPos];
            state.lastByte = (byte) (state.tPos & 255);
            state.tPos >>= 8;
            state.blockPos++;
            state.blockLength = blockLength;
            flushOutput(state);
        }
    }

    private static byte readBit(DecodeState state) {
        return (byte) readBits(1, state);
    }

    /**
     * Reads n bits MSB-first from a buffer filled a byte at a time; n may be up to 24 here without
     * losing bits.
     */
    private static int readBits(int n, DecodeState state) {
        for (; state.bitCount < n; state.bitCount += 8) {
            state.bitBuffer = state.bitBuffer << 8 | state.input[state.inputPos] & 255;
            state.inputPos++;
            state.remainingIn--;
            state.inputCount++;
            // inputCount wraps to zero on overflow, so inputCountHigh carries the high part of a
            // 64-bit byte count.
            if (state.inputCount == 0) {
                state.inputCountHigh++;
            }
        }
        // Shifts off the bits still unread and masks to n bits; the extra bits above stay in
        // bitBuffer and are masked off later.
        int value = state.bitBuffer >> state.bitCount - n & (1 << n) - 1;
        state.bitCount -= n;
        return value;
    }

    private static byte readByte(DecodeState state) {
        return (byte) readBits(8, state);
    }

    /**
     * The single state object is reused across calls and its large arrays are allocated only once.
     */
    private final static DecodeState decoder = new DecodeState();

    // decompress a stream (output, output length, input, input length, input offset); returns the bytes written
    public static int decompress(byte[] output, int outLength, byte[] input, int inLength, int inPos) {
        int trueLength;
        synchronized (decoder) { // all callers share one decoder state
            decoder.input = input;
            decoder.inputPos = inPos;
            decoder.output = output;
            decoder.remainingIn = inLength;
            decoder.outPos = 0;
            decoder.outTotal = outLength;
            decoder.bitCount = 0;
            decoder.bitBuffer = 0;
            decoder.inputCount = 0;
            decoder.inputCountHigh = 0;
            decoder.outputCount = 0;
            decoder.outputCountHigh = 0;
            decoder.blocksRead = 0;
            decodeBlocks(decoder);
            // outTotal is the space left, so the difference is the number of bytes written.
            outLength -= decoder.outTotal;
            trueLength = outLength;
        }
        return trueLength;
    }

    // undoes the initial run-length encoding and writes the block to the output
    private static void flushOutput(DecodeState state) {
        // Works on local copies of the state and writes them back at the end, so output can stop
        // when full and resume on the next call.
        byte out_ch = state.lastSymbol;
        int out_len = state.runLength;
        int nblock_used = state.blockPos;
        int prevByte = state.lastByte;
        int[] tt = DecodeState.tt;
        int tPos = state.tPos;
        byte[] output = state.output;
        int outPos = state.outPos;
        int outTotal = state.outTotal;
        int startTotal = outTotal;
        int nblock_MAX = state.blockLength + 1;
        label0:
        while (true) {
            // First finishes a pending run of out_ch; if the output fills, the remaining count
            // stays in out_len.
            if (out_len > 0) {
                do {
                    if (outTotal == 0) {
                        break label0;
                    }
                    if (out_len == 1) {
                        break;
                    }
                    output[outPos] = out_ch;
                    out_len--;
                    outPos++;
                    outTotal--;
                } while (true);
                if (outTotal != 0) {
                    out_len = 1;
                    output[outPos] = out_ch;
                    outPos++;
                    outTotal--;
                } else {
                    out_len = 1;
                    break label0;
                }
            }
            boolean repeated = false;
            while (true) {
                // After two equal bytes, a third and then a fourth are checked; four equal bytes
                // are followed by a count byte of extra copies.
                if (repeated) {
                    // the byte repeats: read up to two more, then a run count
                    out_len = 2;
                    int entry = tt[tPos];
                    int next = (byte) (entry & 255);
                    tPos = entry >> 8;
                    nblock_used++;
                    if (nblock_used != nblock_MAX) {
                        if (next != prevByte) {
                            prevByte = next;
                            continue label0;
                        }
                        out_len = 3;
                        entry = tt[tPos];
                        next = (byte) (entry & 255);
                        tPos = entry >> 8;
                        nblock_used++;
                        if (nblock_used != nblock_MAX) {
                            if (next != prevByte) {
                                prevByte = next;
                                continue label0;
                            }
                            entry = tt[tPos];
                            int count = (byte) (entry & 255);
                            tPos = entry >> 8;
                            nblock_used++;
                            // Example: A A A A 3 B gives out_len 3+4 = 7 copies of A, with B read
                            // ahead as prevByte.
                            out_len = (count & 255) + 4;
                            entry = tt[tPos];
                            prevByte = (byte) (entry & 255);
                            tPos = entry >> 8;
                            nblock_used++;
                        }
                    }
                    continue label0;
                }
                // Entry blockLength+1 means the block is used up; out_len 0 tells decodeBlocks no
                // run is pending.
                if (nblock_used == nblock_MAX) {
                    out_len = 0;
                    break label0;
                }
                out_ch = (byte) prevByte;
                int entry = tt[tPos];
                int next = (byte) (entry & 255);
                tPos = entry >> 8;
                nblock_used++;
                // A byte that differs from the next is written once at once; out_len 1 on a full
                // output means this one copy is still pending.
                if (next != prevByte) {
                    prevByte = next;
                    if (outTotal == 0) {
                        out_len = 1;
                        break label0;
                    }
                    output[outPos++] = out_ch;
                    outTotal--;
                } else {
                    if (nblock_used != nblock_MAX) {
                        repeated = true;
                        continue;
                    }
                    if (outTotal == 0) {
                        out_len = 1;
                        break label0;
                    }
                    output[outPos++] = out_ch;
                    outTotal--;
                }
            }
        }
        DecodeState.tt = tt;
        // An unsigned overflow is seen as the sum dropping below its old value, which carries into
        // outputCountHigh.
        int previousTotal = state.outputCount;
        state.outputCount += startTotal - outTotal;
        if (state.outputCount < previousTotal) {
            state.outputCountHigh++;
        }
        state.lastSymbol = out_ch;
        state.runLength = out_len;
        state.blockPos = nblock_used;
        state.lastByte = prevByte;
        state.tPos = tPos;
        state.output = output;
        state.outPos = outPos;
        state.outTotal = outTotal;
    }
}

/*
 * Turns queued voices into mu-law bytes on demand. play adds a voice to a list shared by every
 * stream. Each bulk read locks the stream and then the list, renders every voice into mix, drops
 * the voices that have finished, and encodes the scaled sum byte by byte.
 */
package net.zenverix.client.a.a;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The byte stream AudioOutput plays, 8-bit mu-law mono at Client.sampleRate (8 kHz). Each read
 * mixes the voices handed to play into an int buffer, where a voice at volume 256 adds its 8-bit
 * samples shifted left by 16, and gives the sum out as mu-law bytes; voices that have played out
 * are dropped. The voices are shared, as there is one output. stopped is read and written while
 * holding the stream's own monitor; once set, the stream ends.
 */
public final class PcmStream extends InputStream {
    private static final List<VoiceBase> voices = new ArrayList<>();

    boolean stopped;

    private int[] mix = new int[0];

    /**
     * Mixes voice into the output from the next read on, until it has played out.
     */
    public static void play(VoiceBase voice) {
        synchronized (voices) {
            voices.add(voice);
        }
    }

    @Override
    public final int read() {
        byte[] one = new byte[1];
        // The byte is masked to 0 to 255 so that it cannot be mistaken for -1, the end of the
        // stream.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public final synchronized int read(byte[] buffer, int offset, int length) {
        // A range outside buffer throws IndexOutOfBoundsException.
        Objects.checkFromIndexSize(offset, length, buffer.length);
        if (length == 0) {
            // A zero-length read returns 0 even after the stream has stopped, as InputStream
            // requires.
            return 0;
        }
        if (stopped) {
            return -1;
        }
        if (mix.length < length) {
            // mix only ever grows, and only its first length slots are cleared.
            mix = new int[length];
        }
        Arrays.fill(mix, 0, length, 0);
        // play waits for the lock while a read is mixing.
        synchronized (voices) {
            for (Iterator<VoiceBase> it = voices.iterator(); it.hasNext(); ) {
                VoiceBase voice = it.next();
                voice.render(mix, 0, length);
                // finished is checked after rendering, so a voice stopped between reads is mixed
                // once more before it is dropped.
                if (voice.finished) {
                    it.remove();
                }
            }
        }
        for (int i = 0; i < length; i++) {
            // A voice at volume 256 adds sample << 16, and >> 8 brings that to 16 bits: a sample
            // of 127 becomes 32512.
            buffer[offset + i] = toMuLaw(mix[i] >> 8);
        }
        return length;
    }

    /**
     * G.711 mu-law of a 16-bit sample; louder values are clipped. 0 gives 0xFF.
     */
    private static byte toMuLaw(int pcm) {
        int sign = pcm < 0 ? 0x80 : 0;
        // Clipping keeps the sum with the 0x84 bias within 15 bits: 32635 + 132 = 32767.
        pcm = Math.min(Math.abs(pcm), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        // A sample of 0 gives 132, exponent 0 and mantissa 0, and ~0 gives 0xFF. A sample of 32512
        // gives 32644, exponent 7 and mantissa 15, and ~0x7F gives 0x80.
        return (byte) ~(sign | exponent << 4 | (pcm >> (exponent + 3)) & 0x0F);
    }
}

package net.zenverix.client.a.a;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Objects;

/**
 * The byte stream AudioOutput plays, 8 kHz 8-bit mu-law mono. For now it gives out silence (0xFF
 * in mu-law) until stopped, and end of stream after that; mixing of voices comes later. stopped is
 * read and written while holding the stream's own monitor.
 */
public final class PcmStream extends InputStream {
    private static final byte SILENCE = (byte) 0xFF;

    boolean stopped;

    @Override
    public final synchronized int read() {
        return stopped ? -1 : SILENCE & 0xFF;
    }

    @Override
    public final synchronized int read(byte[] buffer, int offset, int length) {
        Objects.checkFromIndexSize(offset, length, buffer.length);
        if (length == 0) {
            return 0;
        }
        if (stopped) {
            return -1;
        }
        Arrays.fill(buffer, offset, offset + length, SILENCE);
        return length;
    }
}

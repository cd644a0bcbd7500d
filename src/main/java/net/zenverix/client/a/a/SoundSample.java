/*
 * Plain data for a voice: signed 8-bit samples, their rate, and loop bounds, read within the
 * package.
 */
package net.zenverix.client.a.a;

/**
 * Sample data for SampleVoice. samples holds signed 8-bit values played at sampleRate Hz, and
 * loopStart and loopEnd are sample indices, with loopEnd exclusive. A loop region that is empty
 * or inverted means no loop.
 */
public final class SoundSample {
    byte[] samples;
    int sampleRate;
    int loopStart;
    int loopEnd;
}

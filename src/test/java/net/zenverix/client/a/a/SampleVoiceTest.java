/*
 * Checks that SampleVoice adds its samples, shifted up 8 bits, into an int mix at a pace set by
 * its rate and repeats a loop range, and that AudioOutput plays the voices queued on PcmStream
 * into a device. The device writes a WAV file to the path in the "stub.audio.wav" property, which
 * must be set before AudioOutput is built. The file is then read back and judged by its RMS level
 * over fixed sample ranges.
 */
package net.zenverix.client.a.a;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SampleVoiceTest {

    /** Client.sampleRate is 8000, so rate 100 steps one sample and rate 200 two. */
    private static SoundSample sample(byte[] samples, int loopStart, int loopEnd) {
        SoundSample sample = new SoundSample();
        sample.samples = samples;
        sample.sampleRate = 8000;
        sample.loopStart = loopStart;
        sample.loopEnd = loopEnd;
        return sample;
    }

    @Test
    void mixesVoicesAtTheirRatesAndLoops() {
        // At rate 200 and volume 2 the fast voice takes every other byte and doubles it, giving
        // 20, 60, 100 and 140. It then ends inside the first five-sample buffer, so it is never
        // rendered a second time.
        SoundSample ramp = sample(new byte[] {10, 20, 30, 40, 50, 60, 70, 80}, 0, 0);
        SampleVoice plain = SampleVoice.create(ramp, 100, 1);
        SampleVoice fast = SampleVoice.create(ramp, 200, 2);
        // Loop 1 to 3 with an endless loop count plays 1, then 2, 3, 2, 3 without end.
        SampleVoice looped = SampleVoice.create(sample(new byte[] {1, 2, 3, 4}, 1, 3), 100, 1);
        looped.setLoopCount(-1);
        int[] mix = new int[12];
        // Two buffers, dropping a voice once it has played out, as PcmStream does.
        for (VoiceBase voice : new VoiceBase[] {plain, fast, looped}) {
            voice.render(mix, 0, 5);
            if (!voice.finished) {
                voice.render(mix, 5, 7);
            }
        }
        // Index 0 is 10 + 20 + 1 = 31 and index 3 is 40 + 140 + 2 = 182; after index 7 only the
        // loop's 3, 2 remains.
        int[] expected = {31, 82, 133, 182, 53, 62, 73, 82, 3, 2, 3, 2};
        for (int i = 0; i < expected.length; i++) {
            expected[i] <<= 8;
        }
        assertArrayEquals(expected, mix);
        assertTrue(plain.finished && fast.finished);
        assertFalse(looped.finished);
    }

    /** A 400 Hz and, at rate 200, an 800 Hz voice play through the stand-in device until closed. */
    @Test
    void outputPlaysTheMixIntoTheDeviceUntilClosed(@TempDir Path dir) throws Exception {
        File wav = dir.resolve("out.wav").toFile();
        System.setProperty("stub.audio.wav", wav.getPath());
        // This is half a second of a 400 Hz sine peaking at 60; at rate 200 it plays in a quarter
        // second at 800 Hz.
        byte[] tone = new byte[4000];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (byte) Math.round(60 * Math.sin(2 * Math.PI * 400 * i / 8000));
        }
        SoundSample sample = sample(tone, 0, 0);
        PcmStream.play(SampleVoice.create(sample, 100, 256));
        PcmStream.play(SampleVoice.create(sample, 200, 256));
        AudioOutput output;
        try {
            output = new AudioOutput();
            Thread.sleep(900);
            output.close();
        } finally {
            System.clearProperty("stub.audio.wav");
        }
        long length = wav.length();
        // Any write to the device after close would make the file grow during this wait.
        Thread.sleep(200);
        assertEquals(length, wav.length());

        short[] pcm;
        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
            assertEquals(8000f, in.getFormat().getSampleRate());
            pcm = new short[(int) in.getFrameLength()];
            ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        }
        assertTrue(pcm.length >= 5000, "samples: " + pcm.length);
        // Both tones at 60 << 8 make an rms of 15360; the slow one alone 10860; then silence.
        assertEquals(15360, rms(pcm, 0, 2000), 300);
        // One sine's RMS is its peak over root two, 15360 / 1.414 or about 10861, and sines of
        // different pitch add their mean squares, so the two together reach 15360 until the fast
        // one ends at sample 2000.
        assertEquals(10860, rms(pcm, 2000, 4000), 300);
        assertEquals(0, rms(pcm, 4000, pcm.length), 0.5);
    }

    private static double rms(short[] pcm, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += pcm[i] * (double) pcm[i];
        }
        return Math.sqrt(sum / (to - from));
    }
}

/*
 * Plays a generated MIDI song through MidiPlayer, with the device writing a WAV file to the path
 * in the "stub.audio.wav" property. It compares the level at full volume, after a volume change
 * and after stop. The property is only needed while MidiPlayer is built, so it is cleared right
 * after. A player built without it and then released leaves music turned off.
 */
package net.zenverix.client.midi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zenverix.client.Client;

class MidiPlayerTest {

    /** Four seconds of an organ chord on channel 0 at full channel volume, 500 ticks a second. */
    private static byte[] song() throws Exception {
        // 250 ticks a quarter note at the default tempo of 120 beats a minute gives 500 ticks a
        // second, so tick 2000 ends the chord at four seconds.
        Sequence sequence = new Sequence(Sequence.PPQ, 250);
        Track track = sequence.createTrack();
        track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 19, 0), 0));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 7, 127), 0));
        for (int note : new int[] {60, 64, 67}) {
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 100), 1));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0), 2000));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MidiSystem.write(sequence, 0, out);
        return out.toByteArray();
    }

    @Test
    void playsThroughTheDeviceAtTheMusicVolumeUntilStopped(@TempDir Path dir) throws Exception {
        File wav = dir.resolve("music.wav").toFile();
        System.setProperty("stub.audio.wav", wav.getPath());
        MidiPlayer player;
        try {
            player = new MidiPlayer();
        } finally {
            System.clearProperty("stub.audio.wav");
        }
        assertTrue(Client.musicEnabled);
        player.play(256, song(), 0, false);
        Thread.sleep(1200);
        player.controlChange(64, 0);
        Thread.sleep(1200);
        player.stop();
        Thread.sleep(1200);
        player.release();

        float[] level;
        try (AudioInputStream in = AudioSystem.getAudioInputStream(wav)) {
            float rate = in.getFormat().getFrameRate();
            int channels = in.getFormat().getChannels();
            short[] pcm = new short[(int) in.getFrameLength() * channels];
            ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            int onset = 0;
            // The onset is the first sample of size 100 or more, so the windows below count from
            // when sound starts rather than from the start of the file.
            while (onset < pcm.length && Math.abs(pcm[onset]) < 100) {
                onset++;
            }
            // second counts the interleaved samples in one second. The windows cover 0.2 to 0.8 s
            // at full volume, 1.4 to 2.0 s after the change at 1.2 s, and 2.7 to 2.9 s after the
            // stop at 2.4 s.
            int second = (int) rate * channels;
            level = new float[] {rms(pcm, onset + second / 5, second * 3 / 5), rms(pcm, onset + second * 7 / 5, second * 3 / 5),
                    rms(pcm, onset + second * 27 / 10, second / 5)};
        }
        // Volume 64 of 256 halves the channel volume sent (127 to 63), which the synthesizer
        // squares; after stop only the reverb's tail is left.
        assertTrue(level[0] > 3000, "level before: " + level[0]);
        // 63 / 127 squared is about 0.246.
        assertEquals(0.25, level[1] / level[0], 0.08);
        assertTrue(level[2] < level[1] / 10, "level after stop: " + level[2]);
    }

    @Test
    void turnsTheMusicOffWithoutADevice() {
        // The flag is static, so it is set first to show that the constructor and release clear
        // it.
        Client.musicEnabled = true;
        new MidiPlayer().release();
        assertFalse(Client.musicEnabled);
    }

    private static float rms(short[] pcm, int from, int length) {
        double sum = 0;
        for (int i = from; i < from + length; i++) {
            sum += pcm[i] * (double) pcm[i];
        }
        return (float) Math.sqrt(sum / length);
    }
}

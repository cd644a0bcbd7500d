/*
 * Stand-in for the JDK-internal class sun.audio.AudioPlayer, which was
 * removed in JDK 17. Only the members used by this project are provided.
 * Each started stream is played as 8 kHz 8-bit mu-law mono through
 * javax.sound.sampled, on a daemon thread of its own, until it ends or is
 * stopped.
 */
package sun.audio;

import java.io.InputStream;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public final class AudioPlayer {
    public static final AudioPlayer player = new AudioPlayer();

    private static final AudioFormat FORMAT = new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1,
            8000f, false);

    /**
     * Bytes handed to the line per write, 64 ms at 8 kHz.
     */
    private static final int CHUNK = 512;

    /**
     * How long stop waits for a playback thread to end.
     */
    private static final long STOP_WAIT_MILLIS = 2000L;

    private final Map<InputStream, Playback> playing = new IdentityHashMap<>();

    private AudioPlayer() {
    }

    /**
     * Starts playing in on a thread of its own. A stream that is already playing is left alone.
     */
    public synchronized void start(InputStream in) {
        if (in == null || playing.containsKey(in)) {
            return;
        }
        Playback playback = new Playback(in);
        playing.put(in, playback);
        playback.start();
    }

    /**
     * Stops playing in: its thread ends and closes its line. Waits a short while for that, but
     * does not close in itself.
     */
    public void stop(InputStream in) {
        Playback playback;
        synchronized (this) {
            playback = playing.remove(in);
        }
        if (playback == null) {
            return;
        }
        playback.stopped = true;
        if (playback != Thread.currentThread()) {
            try {
                playback.join(STOP_WAIT_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized void finished(Playback playback) {
        if (playing.get(playback.in) == playback) {
            playing.remove(playback.in);
        }
    }

    private final class Playback extends Thread {
        final InputStream in;
        volatile boolean stopped;

        Playback(InputStream in) {
            super("AudioPlayer");
            this.in = in;
            setDaemon(true);
        }

        @Override
        public void run() {
            SourceDataLine line = null;
            try {
                AudioInputStream source = new AudioInputStream(in, FORMAT, AudioSystem.NOT_SPECIFIED);
                // Where the mixer takes no mu-law, let Java Sound decode it to linear PCM.
                if (!AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, FORMAT))) {
                    source = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, source);
                }
                AudioFormat format = source.getFormat();
                line = AudioSystem.getSourceDataLine(format);
                line.open(format, CHUNK * 4 * format.getFrameSize());
                line.start();
                byte[] buffer = new byte[CHUNK * format.getFrameSize()];
                int n;
                // The line is never stopped while writing, so each write returns within about one
                // chunk and the flag is seen soon after stop.
                while (!stopped && (n = source.read(buffer, 0, buffer.length)) >= 0) {
                    if (n > 0) {
                        line.write(buffer, 0, n);
                    }
                }
                if (!stopped) {
                    line.drain();
                }
            } catch (Exception e) {
                if (!stopped) {
                    System.err.println(e.getMessage() != null ? e.getMessage() : e.toString());
                }
            } finally {
                if (line != null) {
                    line.stop();
                    line.flush();
                    line.close();
                }
                finished(this);
            }
        }
    }
}

/*
 * Stand-in for a sound device, for machines that have none. A javax.sound.sampled mixer provider,
 * registered in META-INF/services, that offers one mixer only while the system property
 * "stub.audio.wav" names a file. The mixer's SourceDataLine takes 16-bit signed PCM at any rate and
 * channel count and writes what it is given to that WAV file, at the pace a device would play it.
 * A line opened while another is still open writes to the name with "-2", "-3", ... before ".wav".
 */
package wavdevice;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class WavMixerProvider extends MixerProvider {
    public static final String PROPERTY = "stub.audio.wav";

    private static final Mixer.Info INFO = new Mixer.Info("WAV file", "stubs", "Writes to a WAV file", "1") {
    };

    private static final WavMixer MIXER = new WavMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return System.getProperty(PROPERTY) == null ? new Mixer.Info[0] : new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO || System.getProperty(PROPERTY) == null) {
            throw new IllegalArgumentException("no such mixer");
        }
        return MIXER;
    }

    private static AudioFormat pcm16(boolean bigEndian) {
        int any = AudioSystem.NOT_SPECIFIED;
        return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, any, 16, any, any, any, bigEndian);
    }

    private static final class WavMixer implements Mixer {
        private final DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class,
                new AudioFormat[] {pcm16(false), pcm16(true)}, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

        /** Lines open now, which picks the next line's file name. */
        int openLines;

        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {lineInfo}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo(); }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info.matches(lineInfo); }
        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        /**
         * Always empty, even while lines are open, whereas the Mixer contract lists the source
         * lines currently open.
         */
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        /**
         * The mixer counts as open at all times, and open and close do nothing, whereas a Java
         * Sound mixer tracks whether it has been opened.
         */
        public void open() { }
        public void close() { }
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners on the mixer are dropped, so no LineEvents reach them.
         */
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("not supported: " + info);
            }
            AudioFormat[] formats = ((DataLine.Info) info).getFormats();
            AudioFormat format = formats.length > 0 && formats[0].getSampleRate() > 0 && formats[0].getChannels() > 0
                    ? formats[0] : new AudioFormat(44100f, 16, 2, true, false);
            return new WavLine(this, format);
        }
    }

    /**
     * Writes go to the file at once; the line's clock, running while started, counts what a device
     * would have played, and write blocks while more than a buffer's worth is ahead of it.
     */
    private static final class WavLine implements SourceDataLine {
        private final WavMixer mixer;
        private final AudioFormat defaultFormat;
        private AudioFormat format;
        private RandomAccessFile file;
        private int bufferFrames;
        private long framesWritten;
        /** Frames played before the clock last started, and when it started (0 while stopped). */
        private long framesPlayedBefore;
        private long startNanos;
        /** Counts flushes, stops and closes, which end a blocked write or drain. */
        private long interruptions;

        WavLine(WavMixer mixer, AudioFormat format) {
            this.mixer = mixer;
            this.defaultFormat = format;
        }

        public void open() throws LineUnavailableException { open(defaultFormat); }
        public void open(AudioFormat format) throws LineUnavailableException { open(format, AudioSystem.NOT_SPECIFIED); }

        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            synchronized (mixer) {
                if (file != null) {
                    return;
                }
                if (!new DataLine.Info(SourceDataLine.class, format).matches(mixer.lineInfo)) {
                    throw new IllegalArgumentException("not supported: " + format);
                }
                String name = System.getProperty(PROPERTY);
                if (mixer.openLines > 0) {
                    name = name.replaceFirst("(\\.wav)?$", "-" + (mixer.openLines + 1) + "$1");
                }
                try {
                    file = new RandomAccessFile(new File(name), "rw");
                    file.setLength(0);
                    file.write(new byte[44]);
                } catch (IOException e) {
                    file = null;
                    throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
                }
                mixer.openLines++;
            }
            synchronized (this) {
                this.format = format;
                int frameSize = format.getFrameSize();
                bufferFrames = bufferSize > 0 ? Math.max(1, bufferSize / frameSize) : (int) format.getFrameRate() / 2;
                framesWritten = 0;
                framesPlayedBefore = 0;
                startNanos = 0;
                writeHeader();
            }
        }

        /** The canonical 44-byte header, with the sizes of what is written so far. */
        private void writeHeader() {
            int frameSize = format.getFrameSize();
            int dataSize = (int) (framesWritten * frameSize);
            int rate = (int) format.getSampleRate();
            int[] fields = {0x46464952, 36 + dataSize, 0x45564157, 0x20746d66, 16,
                    1 | format.getChannels() << 16, rate, rate * frameSize, frameSize | 16 << 16, 0x61746164, dataSize};
            byte[] header = new byte[44];
            for (int i = 0; i < fields.length; i++) {
                for (int b = 0; b < 4; b++) {
                    header[i * 4 + b] = (byte) (fields[i] >>> (8 * b));
                }
            }
            try {
                file.seek(0);
                file.write(header);
                file.seek(file.length());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private long framesPlayed() {
            long played = framesPlayedBefore;
            if (startNanos != 0) {
                played += (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9);
            }
            return Math.min(played, framesWritten);
        }

        public synchronized int write(byte[] b, int off, int len) {
            if (file == null) {
                return 0;
            }
            // A length that is not a whole number of frames is cut down and written, whereas
            // SourceDataLine.write throws IllegalArgumentException for it.
            len -= len % format.getFrameSize();
            byte[] data = b;
            if (format.isBigEndian()) {
                data = new byte[len];
                for (int i = 0; i < len; i += 2) {
                    data[i] = b[off + i + 1];
                    data[i + 1] = b[off + i];
                }
                off = 0;
            }
            try {
                file.write(data, off, len);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            framesWritten += len / format.getFrameSize();
            writeHeader();
            waitWhile(() -> framesWritten - framesPlayed() > bufferFrames, true);
            return len;
        }

        /**
         * Waits while the condition holds and the line is open. A flush, stop or close ends the
         * wait, and a write also waits while the line is stopped, as a device's does.
         */
        private void waitWhile(java.util.function.BooleanSupplier condition, boolean whileStopped) {
            long seen = interruptions;
            while (file != null && seen == interruptions && (whileStopped || startNanos != 0)
                    && condition.getAsBoolean()) {
                try {
                    wait(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        public synchronized void drain() { waitWhile(() -> framesPlayed() < framesWritten, false); }

        public synchronized void flush() {
            framesPlayedBefore = framesWritten;
            if (startNanos != 0) {
                startNanos = System.nanoTime();
            }
            interruptions++;
            notifyAll();
        }

        public synchronized void start() {
            if (file != null && startNanos == 0) {
                startNanos = System.nanoTime();
            }
        }

        public synchronized void stop() {
            if (startNanos != 0) {
                framesPlayedBefore = framesPlayed();
                startNanos = 0;
                interruptions++;
                notifyAll();
            }
        }

        public void close() {
            synchronized (this) {
                if (file == null) {
                    return;
                }
                try {
                    file.close();
                } catch (IOException e) {
                    // What was written stays, with its header.
                }
                file = null;
                startNanos = 0;
                interruptions++;
                notifyAll();
            }
            synchronized (mixer) {
                mixer.openLines--;
            }
        }

        public synchronized boolean isRunning() { return startNanos != 0; }
        public synchronized boolean isActive() { return startNanos != 0 && framesPlayed() < framesWritten; }
        public synchronized boolean isOpen() { return file != null; }
        public synchronized AudioFormat getFormat() { return format != null ? format : defaultFormat; }
        public synchronized int getBufferSize() { return bufferFrames * getFormat().getFrameSize(); }
        public synchronized int available() {
            return file == null ? 0 : (int) Math.max(0, bufferFrames - (framesWritten - framesPlayed())) * format.getFrameSize();
        }
        public synchronized int getFramePosition() { return (int) getLongFramePosition(); }
        public synchronized long getLongFramePosition() { return file == null ? 0 : framesPlayed(); }
        public synchronized long getMicrosecondPosition() {
            return (long) (getLongFramePosition() * 1e6 / getFormat().getFrameRate());
        }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return mixer.lineInfo; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are dropped, so no OPEN, START, STOP or CLOSE events are sent, as the Line
         * contract would send to registered listeners.
         */
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }
}

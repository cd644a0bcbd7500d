/*
 * Holds a fixed sample rate and gives callers outside the package close, which runs the subclass's
 * stop.
 */
package net.zenverix.client.a.a;

/**
 * Base of an audio output running at a fixed sample rate in Hz.
 */
public abstract class AudioBase {
    final int sampleRate;

    AudioBase(int rate) {
        sampleRate = rate;
    }

    /**
     * Stops the output for good.
     */
    abstract void stop();

    /**
     * Stops the output for good, for callers outside this package.
     */
    public final void close() {
        stop();
    }
}

/*
 * Sets the contract that PcmStream mixes against: render adds the voice's samples into a shared
 * int buffer, and finished tells the mixer to drop the voice.
 */
package net.zenverix.client.a.a;

/**
 * Base of a voice that is mixed into the output. Lengths and offsets count output samples.
 */
public abstract class VoiceBase {
    SoundSample sample;

    /**
     * Set once the voice has played out, so a mixer can drop it.
     */
    volatile boolean finished;

    /**
     * Rough loudness of what is left to play, from 0 to 255.
     */
    abstract int getLoudness();

    /**
     * Moves the voice on by length output samples without mixing anything.
     */
    public abstract void advance(int length);

    /**
     * Adds length output samples of this voice to samples, starting at offset. Returns 0 when
     * nothing was mixed and the voice only advanced, otherwise 1.
     */
    public abstract int render(int[] samples, int offset, int length);

    /**
     * The finished flag is volatile, so a mixer on another thread sees the stop.
     */
    final void stop() {
        finished = true;
    }
}

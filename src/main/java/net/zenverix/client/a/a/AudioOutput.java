/*
 * Plays mixed audio through the sun.audio AudioPlayer, which is handed a PcmStream on
 * construction; stop() detaches that stream and sets its stopped flag while holding the stream's
 * lock.
 */
package net.zenverix.client.a.a;

import net.zenverix.client.Client;
import sun.audio.AudioPlayer;

public final class AudioOutput extends AudioBase {
    private final PcmStream stream;

    public AudioOutput() {
        super(Client.sampleRate);

        stream = new PcmStream();

        AudioPlayer.player.start(stream);
    }

    @Override
    final void stop() {
        AudioPlayer.player.stop(stream);

        synchronized (stream) {
            stream.stopped = true;
        }
    }
}

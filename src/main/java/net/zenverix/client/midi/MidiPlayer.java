/*
 * Plays MIDI songs through the Java Sound sequencer and the default receiver. The sequencer's
 * output is routed through this object so the channel-base logic can rewrite volume controller
 * messages before they reach the device. The sequencer and receiver are static, so every instance
 * shares them and each constructor call replaces them. After release sets them to null, stop,
 * stopAtLevel, play and the two volume methods do nothing.
 */
package net.zenverix.client.midi;

import java.io.ByteArrayInputStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;

import net.zenverix.client.Client;

public final class MidiPlayer extends MidiChannelBase implements Receiver
{
    public MidiPlayer()
    {
        try
        {
            receiver = MidiSystem.getReceiver();
            // false requests a sequencer not tied to the default synthesizer, so its output only
            // goes where setReceiver sends it, which is this object's send.
            sequencer = javax.sound.midi.MidiSystem.getSequencer(false);
            sequencer.getTransmitter().setReceiver(this);
            sequencer.open();
            resetControllers(-1L);
        }
        catch (Exception e)
        {
            // Any failure during setup is only reported to the client.
            Client.onMidiError();
        }
    }
    
    @Override
    public final synchronized void send(MidiMessage message, long timestamp)
    {
        byte[] bytes;
        // Messages shorter than three bytes, and ones handleControlChange does not consume, pass
        // through unchanged. This method is synchronized along with the volume methods because all
        // of them update the shared channel volumes.
        if ((bytes = message.getMessage()).length < 3 || !handleControlChange(bytes[0], bytes[1], bytes[2], timestamp))
        {
            receiver.send(message, timestamp);
        }
    }
    
    @Override
    public final void close()
    {
    }
    
    @Override
    final void sendShortMessage(int status, int data1, int data2, long timestamp)
    {
        try
        {
            ShortMessage message = new ShortMessage();
            message.setMessage(status, data1, data2);
            receiver.send(message, timestamp);
        }
        catch (InvalidMidiDataException e)
        {
            // Invalid messages are dropped.
        }
    }
    
    @Override
    public final void stop()
    {
        if (sequencer != null)
        {
            sequencer.stop();
            resetControllers(-1L);
        }
    }
    
    @Override
    public final synchronized void controlChange(int volume, int attenuation)
    {
        if (sequencer != null)
        {
            applyVolume(attenuation, volume, -1L);
        }
    }
    
    @Override
    public final synchronized void resetChannel(int volume)
    {
        if (sequencer != null)
        {
            setMasterVolume(volume, -1L);
        }
    }
    
    @Override
    public final void release()
    {
        if (sequencer != null)
        {
            sequencer.close();
            sequencer = null;
        }

        if (receiver != null)
        {
            receiver.close();
            receiver = null;
        }
    }
    
    @Override
    public final void stopAtLevel(int fadeSteps)
    {
        // Stops only when fadeSteps is above -90; at -90 or below, playback continues.
        if (fadeSteps > -90)
        {
            stop();
        }
    }
    
    @Override
    public final void play(int volume, byte[] data, int packedInt, boolean option)
    {
        if (sequencer != null)
        {
            try
            {
                Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
                sequencer.setSequence(sequence);
                // Loops 9999 more times when looping music is on, otherwise plays once.
                sequencer.setLoopCount(Client.loopMusic ? 9999 : 0);
                // Volume is applied with zero attenuation before the song starts.
                applyVolume(0, volume, -1L);
                sequencer.start();
            }
            catch (Exception e)
            {
                // Any exception here is ignored, so a failed parse or start goes unreported.
                ;
            }
        }
    }
    
    private static Receiver receiver = null;
    private static Sequencer sequencer = null;
}

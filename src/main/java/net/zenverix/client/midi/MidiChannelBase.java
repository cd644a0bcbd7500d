/*
 * Shared MIDI channel logic. It keeps a 14-bit volume for each of the 16 channels in
 * Client.channelVolumes and a master level in Client.midiVolume, and sends each channel's
 * effective volume as a controller 7 (coarse) plus controller 39 (fine) pair. Subclasses supply
 * sendShortMessage, and handleControlChange lets them intercept a song's volume messages so the
 * stored values, not the raw ones, reach the device.
 */
package net.zenverix.client.midi;

import net.zenverix.client.Client;

abstract class MidiChannelBase extends MidiPlayerBase
{
    abstract void sendShortMessage(int status, int data1, int data2, long timestamp);
    
    /**
     * Silences and resets all 16 channels. Each step goes to every channel before the next step
     * begins: all notes off (123), all sound off (120), reset controllers (121), bank select
     * coarse (0) and fine (32), then program change to program 0.
     */
    final void resetControllers(long delay)
    {
        for (int i = 0; i < 16; i++)
        {
            sendShortMessage(i + 0xb0, 123, 0, delay);
        }

        for (int i = 0; i < 16; i++)
        {
            sendShortMessage(i + 0xb0, 120, 0, delay);
        }

        for (int i = 0; i < 16; i++)
        {
            sendShortMessage(i + 0xb0, 121, 0, delay);
        }

        for (int i = 0; i < 16; i++)
        {
            sendShortMessage(i + 0xb0, 0, 0, delay);
        }

        for (int i = 0; i < 16; i++)
        {
            sendShortMessage(i + 0xb0, 32, 0, delay);
        }

        for (int i = 0; i < 16; i++)
        {
            sendShortMessage(i + 0xc0, 0, 0, delay);
        }
    }
    
    final void setMasterVolume(int volume, long delay)
    {
        Client.midiVolume = volume;
        for (int i = 0; i < 16; i++)
        {
            // 0x3200 is coarse 100 and fine 0 in the 14-bit layout; it is the default written
            // before the master level is applied.
            Client.channelVolumes[i] = 0x3200;
        }

        for (int i = 0; i < 16; i++)
        {
            int scaled = scaleVolume(i);
            sendShortMessage(i + 0xb0, 7, scaled >> 7, delay);
            sendShortMessage(i + 0xb0, 39, scaled & 0x7f, delay);
        }
    }
    
    final void applyVolume(int attenuation, int volume, long delay)
    {
        // Attenuation scales the volume by 10^(-attenuation/2000), rounded; e.g. volume 256 with
        // attenuation 600 gives 128. An unchanged result sends nothing.
        volume = (int) (volume * Math.pow(0.1D, attenuation * 0.0005D) + 0.5D);
        if (volume == Client.midiVolume)
        {
            return;
        }
        Client.midiVolume = volume;
        for (int i = 0; i < 16; i++)
        {
            int newVolume = scaleVolume(i);
            sendShortMessage(i + 0xb0, 7, newVolume >> 7, delay);
            sendShortMessage(i + 0xb0, 39, newVolume & 0x7f, delay);
        }
    }
    
    final boolean handleControlChange(int status, int controller, int value, long delay)
    {
        if ((status & 0xf0) == 0xb0)
        {
            if (controller == 121)
            {
                // The reset is forwarded first. The channel's stored volume then goes back to its
                // default, and the scaled value is sent after it.
                sendShortMessage(status, controller, value, delay);
                int channel = status & 0xf;
                Client.channelVolumes[channel] = 0x3200;
                int volume = scaleVolume(channel);
                sendShortMessage(status, 7, volume >> 7, delay);
                sendShortMessage(status, 39, volume & 0x7f, delay);
                return true;
            }

            if (controller == 7 || controller == 39)
            {
                int channel = status & 0xf;
                if (controller == 7)
                {
                    // Controller 7 replaces bits 7 to 13 and keeps the fine 7 bits; controller 39
                    // keeps bits 7 to 13 (mask 0x3f80) and replaces the fine part.
                    Client.channelVolumes[channel] = (Client.channelVolumes[channel] & 0x7f) + (value << 7);
                }
                else
                {
                    Client.channelVolumes[channel] = (Client.channelVolumes[channel] & 0x3f80) + value;
                }

                int volume = scaleVolume(channel);
                sendShortMessage(status, 7, volume >> 7, delay);
                sendShortMessage(status, 39, volume & 0x7f, delay);
                return true;
            }
        }

        // False tells the caller to forward the message unchanged.
        return false;
    }
    
    /**
     * Returns sqrt(channelVolume * channelVolume * master / 256), so the channel volume scales by
     * the square root of master/256. For example, 0x3200 with master 64 gives scaled 3200 and a
     * result of 6400, sent as coarse 50, fine 0.
     */
    private static final int scaleVolume(int channel)
    {
        int channelVolume = Client.channelVolumes[channel];
        int scaled = channelVolume * Client.midiVolume >> 8;
        return (int) (Math.sqrt(channelVolume * scaled) + 0.5D);
    }
}

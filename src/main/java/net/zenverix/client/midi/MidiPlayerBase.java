/*
 * Declares the playback operations the client calls on a music player, plus a static unscramble
 * helper for strings.
 */
package net.zenverix.client.midi;

public abstract class MidiPlayerBase
{
    public abstract void stopAtLevel(int fadeSteps);
    
    public abstract void stop();
    
    public abstract void resetChannel(int newVolume);
    
    public abstract void release();
    
    public abstract void controlChange(int volume, int attenuation);
    
    public abstract void play(int volume, byte[] data, int packedInt, boolean option);
    
    // Walks the string from its end, XOR-ing characters with two alternating keys.
    public static String unscramble(String encoded)
    {
        int secondKey = (3 ^ 5) << 3 ^ (3 ^ 5);
        int firstKey = 3 << 3 ^ 1;
        int length = encoded.length();
        char[] decoded = new char[length];
        int index;
        // Keys alternate from the end: the last character and every second one before it take
        // firstKey, the rest take secondKey. XOR is its own inverse, so applying the same keys
        // again gives back the input, and an empty string yields an empty string.
        for (index = length - 1; index >= 0; )
        {
            decoded[index] = (char) (encoded.charAt(index) ^ firstKey);
            --index;
            if (index < 0)
            {
                break;
            }

            decoded[index] = (char) (encoded.charAt(index) ^ secondKey);
            --index;
        }

        return new String(decoded);
    }
}

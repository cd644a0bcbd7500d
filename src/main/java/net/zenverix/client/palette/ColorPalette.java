/*
 * Helpers for building int RGB palettes: a clamped greyscale ramp and a per-channel linear blend
 * between two colours.
 */
package net.zenverix.client.palette;

import java.awt.Color;

public class ColorPalette
{


    public void fillGreyscale(int[] palette, float[] brightnessValues)
    {

        for ( int i = 0; i < palette.length; i++ )
        {

            // A value of 3500 maps to white. For example, 1750 gives 0.5, which Color rounds to
            // 128, producing 0xFF808080 with full alpha. brightnessValues must be at least as long
            // as palette.
            float value = brightnessValues[i] / 3500.0f;

            if ( value > 1 )
                value = 1;

            if ( value < 0 )
                value = 0;

            Color color = new Color(value, value, value);
            palette[i] = color.getRGB();

        }

    }


    public static int blendColors(int color1, int color2, float ratio)
    {

        // Ratios outside (0, 1) return one input as it is. Inside that range, each channel is
        // interpolated and truncated, and the result's top byte is 0; e.g. black to 0xC8C0A9 at
        // 0.5 gives 0x646054.
        if ( ratio >= 1 )
            return color2;
        else if ( ratio <= 0 )
            return color1;

        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = (color2) & 0xFF;

        int rr = r2 - r1;
        int gr = g2 - g1;
        int br = b2 - b1;

        int r = (int)(r1 + rr * ratio);
        int g = (int)(g1 + gr * ratio);
        int b = (int)(b1 + br * ratio);
        return (r << 16) + (g << 8) + (b);

    }


}

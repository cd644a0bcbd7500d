/*
 * Fades palette entries toward targetColor using one light value per entry: below minLevel an
 * entry is unchanged, above maxLevel it becomes targetColor, and between the two it is blended
 * linearly.
 */
package net.zenverix.client.palette;

public class PaletteFader
{

    private int minLevel;
    private int maxLevel;
    public int targetColor;


    public PaletteFader()
    {

        minLevel = 2400;
        maxLevel = 3000;
        targetColor = 0xc8c0a9;

    }


    public void applyFade(int[] palette, float[] lightMap)
    {

        float fadeRange = maxLevel - minLevel;
        for ( int i = 0; i < palette.length; i++ )
        {

            // The offset is truncated before dividing; e.g. light 2700 gives 300 / 600 = 0.5.
            int lightLevel = (int)(lightMap[i] - minLevel);
            float blendFactor = lightLevel / fadeRange;

            blendFactor = Math.min(1.0f, Math.max(blendFactor, 0.0f));

            palette[i] = ColorPalette.blendColors(palette[i], targetColor, blendFactor);

        }

    }

}

/*
 * Converts a current and maximum volume into a ratio clamped to 0..1, e.g. 3 of 15 gives 0.2.
 */
package com.iab.omid.library.taboola.devicevolume;

public class a_2
{
    public float a(int currentVolume, int maxVolume)
    {
        // Non-positive inputs give 0, which also avoids dividing by zero.
        if (currentVolume <= 0 || maxVolume <= 0)
        {
            return 0;
        }

        float volumeRatio = (float) currentVolume / maxVolume;

        // the ratio never exceeds 1
        if (volumeRatio > 1)
        {
            volumeRatio = 1;
        }

        return volumeRatio;
    }
}

/*
 * Listener that receives a volume ratio as a float.
 */
package com.iab.omid.library.taboola.devicevolume;

public interface c
{
    void a(float volumeRatio);
}

/*
 * Factory returning a new volume calculator instance on every call.
 */
package com.iab.omid.library.taboola.devicevolume;

public class b
{
    public a_2 a()
    {
        return new a_2();
    }
}

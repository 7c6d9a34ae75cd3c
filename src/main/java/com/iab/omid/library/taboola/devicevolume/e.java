/*
 * Factory that constructs a d from the given handler, context, calculator and listener.
 */
package com.iab.omid.library.taboola.devicevolume;

import android.content.Context;
import android.os.Handler;

public class e
{
    public d a(Handler handler, Context context, a_2 volumeCalculator, c listener)
    {
        return new d(handler, context, volumeCalculator, listener);
    }
}

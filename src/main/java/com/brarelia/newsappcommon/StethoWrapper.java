/*
 * Offers an initialize hook taking a Context that does nothing.
 */
package com.brarelia.newsappcommon;

import android.content.Context;

@SuppressWarnings("unused")
public class StethoWrapper {

    public void initialize(Context context) {}
}

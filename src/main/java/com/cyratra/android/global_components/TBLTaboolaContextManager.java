/*
 * Process-wide holder of the application context. TBLImpl.internalGlobalInit stores it and later
 * calls such as TBLImpl.init read it back, getting null if nothing was stored yet.
 */
package com.cyratra.android.global_components;

import android.content.Context;

/** Holds the application context that the SDK was initialised with. */
public class TBLTaboolaContextManager {
    private static final TBLTaboolaContextManager INSTANCE = new TBLTaboolaContextManager();
    private Context mApplicationContext;

    public static TBLTaboolaContextManager getInstance() {
        return INSTANCE;
    }

    public void setApplicationContext(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}

/*
 * Single hook invoked to trigger a push command after reload.
 */
package com.cyratra.android;

public interface TBLPreloadedWebViewResetCallbacks {
    void triggerPushCommandAfterReload();
}

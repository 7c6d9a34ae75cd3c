package com.cyratra.android.global_components;

/** Told when an asynchronous component (config, plugin, preloader) is ready or failed. */
public interface TBLOnReadyListener {
    void onReady();

    void onError(String error);
}

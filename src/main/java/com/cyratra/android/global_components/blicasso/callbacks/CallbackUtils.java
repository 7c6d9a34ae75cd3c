package com.cyratra.android.global_components.blicasso.callbacks;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class CallbackUtils {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /** Posts success (with the bitmap) or failure (with the message) to the main thread; a null callback is skipped. */
    public static void returnResultOnUIThread(final BlicassoCallback callback, final boolean success, final Bitmap bitmap, final String errorMessage) {
        if (callback == null) return;
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (success) callback.onSuccess(bitmap);
                else callback.onFailure(errorMessage);
            }
        });
    }
}

/*
 * Receives the outcome of a bitmap load: the bitmap, or an error message.
 */
package com.cyratra.android.global_components.blicasso.callbacks;

import android.graphics.Bitmap;

public interface BlicassoCallback {
    void onSuccess(Bitmap bitmap);

    void onFailure(String errorMessage);
}

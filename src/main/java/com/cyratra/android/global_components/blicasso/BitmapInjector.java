/*
 * Puts a decoded Bitmap into an ImageView on the main thread and reports the outcome through the
 * callback, refusing bitmaps at or above the size limit shared with Blicasso. Placeholder requests
 * are passed on to a FallbackImage it owns.
 */
package com.cyratra.android.global_components.blicasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyratra.android.global_components.blicasso.callbacks.BlicassoCallback;
import com.cyratra.android.global_components.blicasso.callbacks.CallbackUtils;
import com.cyratra.android.utils.TBLLogger;

@SuppressWarnings("WeakerAccess")
class BitmapInjector {
    private static final String TAG = Blicasso.class.getSimpleName() + "$" + BitmapInjector.class.getSimpleName();

    private FallbackImage mPlaceHolderHandler = new FallbackImage();

    /**
     * Off the main thread it only logs and returns, so the callback is not invoked in that case.
     * The size check uses the bitmap's allocation bytes; a null bitmap measures 0 and passes it.
     */
    void setBitmapInImageView(Bitmap bitmap, ImageView imageView, BlicassoCallback blicassoCallback) {
        if (!BlicassoUtils.isRunningUIThread()) {
            TBLLogger.e(TAG, "Please use UI Thread to set Bitmap in ImageView.");
            return;
        }

        int expectedMemoryByteSizeOfBitmap = BlicassoUtils.byteSizeOf(bitmap);

        TBLLogger.d(TAG, "setBitmapInImageView() | Expected Bitmap size in memory = " + expectedMemoryByteSizeOfBitmap);

        if (expectedMemoryByteSizeOfBitmap >= Blicasso.MAX_BITMAP_SIZE) {
            CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null,
                "setBitmapInImageView can't set too large bitmap (" + expectedMemoryByteSizeOfBitmap + ").");
            return;
        }

        // Failures from the view, including running out of memory, become a failure callback
        // instead of escaping to the caller.
        try {
            imageView.setImageBitmap(bitmap);
            CallbackUtils.returnResultOnUIThread(blicassoCallback, true, bitmap,null);
        } catch (Exception e) {
            CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null, e.getMessage());
        } catch (OutOfMemoryError e) {
            CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null, e.getMessage());
        }

    }

    /**
     * Placeholder state lives in the FallbackImage, so a default set through setDefaultPlaceHolder
     * applies to every later call.
     */
    public void setPlaceHolderInImageView(ImageView imageView) {
        mPlaceHolderHandler.setPlaceHolderInImageView(imageView);
    }

    public void setDefaultPlaceHolder(Drawable drawable) {
        mPlaceHolderHandler.setDefaultPlaceHolder(drawable);
    }

}

/*
 * Decodes a downloaded image's bytes into a Bitmap shrunk to about the size it will be shown at.
 * The bytes are decoded twice: first with only the bounds read, to learn the source dimensions,
 * then for real with a power-of-two sample size worked out from those dimensions and the target
 * size. When the target has no size yet, the screen dimensions captured at construction are used
 * instead. Any exception during decoding yields null instead of propagating.
 */
package com.cyratra.android.global_components.blicasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSdkDetailsHelper;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

@SuppressWarnings("WeakerAccess")
class BitmapDecoder {

    private static final String TAG = Blicasso.class.getSimpleName() + "$" + BitmapDecoder.class.getSimpleName();

    // A reference to current display width in pixels, in case image needs to be scaled down to full screen size.
    private int mScreenMaxWidth;
    // A reference to current display height in pixels, in case image needs to be scaled down to full screen size.
    private int mScreenMaxHeight;

    /**
     * Screen dimensions are read once here, so a later rotation or resize does not change the
     * fallback target size.
     */
    BitmapDecoder() {
        setApplicationContextDefinitions();
    }

    /**
     * Returns null when the bytes can't be decoded or anything throws, and callers treat null as a
     * decode failure. A null response or byte array ends in a caught NullPointerException and a
     * null result.
     */
    Bitmap getDownSampledBitmap(HttpResponse httpResponse, int targetWidth, int targetHeight) {
        Bitmap downSampledBitmap; // The down-sampled bitmap to be cached.

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options = setBitmapDimensionsInOptions(options, httpResponse);

            // Check if the ImageView is not laid out yet. If height == 0 || width == 0 default assumption is that it will
            // need to be scaled down to full screen size. Note: This is relevant when a user asks to load a bitmap
            // into a non-existing ImageView.
            if (targetWidth == 0 || targetHeight == 0) {
                TBLLogger.d(TAG, "getDownSampledBitmap() | Target dimensions require scaling down to full screen.");
                targetWidth = mScreenMaxWidth;
                targetHeight = mScreenMaxHeight;
            } else {
                TBLLogger.d(TAG, "getDownSampledBitmap() | Target ImageView width = " + targetWidth + ", height = " + targetHeight);
            }

            // Comes after the zero check, so calculateInSampleSize always receives either the
            // laid-out view size or the screen size.
            options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
            // Turning bounds-only mode off makes this second decode allocate pixels; left true,
            // decodeByteArray would return no bitmap and the method would report failure.
            options.inJustDecodeBounds = false;

            downSampledBitmap = BitmapFactory.decodeByteArray(httpResponse.mMessageAsBytes, 0, httpResponse.mMessageAsBytes.length, options);
        } catch (Exception e) {
            TBLLogger.e(TAG, "Could not down sample Bitmap, returning original downloaded size. Exception: " + e.getMessage());
            downSampledBitmap = null;
        }

        return downSampledBitmap;
    }

    /**
     * Example: source 4000x3000 and target 1000x750 give halves of 2000x1500; 2000>=1000 and
     * 1500>=750 so the size becomes 2; 1000>=1000 and 750>=750 so it becomes 4; 500<1000 stops the
     * loop, returning 4 and decoding to 1000x750. A source that already fits the target in both
     * sides returns 1.
     */
    int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        TBLLogger.d(TAG, "calculateInSampleSize() | Dimensions: source(" + width + ", " + height + "), target(" + reqWidth + ", " + reqHeight + ")");

        int inSampleSize = 1;

        // Either side being larger is enough to try sampling, but the loop doubles only while both
        // halved sides still meet the target, so neither decoded side drops below the request.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        TBLLogger.d(TAG, "calculateInSampleSize() | inSampleSize = " + inSampleSize);
        return inSampleSize;
    }

    /**
     * The bounds-only decode fills outWidth and outHeight without allocating pixels; the same
     * Options object is returned so the real decode can reuse it.
     */
    BitmapFactory.Options setBitmapDimensionsInOptions(BitmapFactory.Options options, HttpResponse httpResponse) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(httpResponse.mMessageAsBytes, 0, httpResponse.mMessageAsBytes.length, options);

        TBLLogger.d(TAG, "downloadAndCacheImage() | Got image dimensions (" + options.outWidth + ", " + options.outHeight + ")");
        return options;
    }

    /**
     * Reads the display size through the context manager's application context, so that context
     * must be set before any decoder is built.
     */
    private void setApplicationContextDefinitions() {
        Context context = TBLTaboolaContextManager.getInstance().getApplicationContext();
        mScreenMaxHeight = TBLSdkDetailsHelper.getDisplayHeight(context);
        mScreenMaxWidth = TBLSdkDetailsHelper.getDisplayWidth(context);
    }
}

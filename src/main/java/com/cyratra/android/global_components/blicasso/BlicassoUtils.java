/*
 * Static helpers that the loader's other classes call at each step: the downloader uses them to
 * size its decode target and to check and report oversized results, the injector to insist on the
 * main thread and enforce the memory limit, and FallbackImage to turn a custom Drawable into a
 * Bitmap. They hold no state besides the shared URL length limit.
 */
package com.cyratra.android.global_components.blicasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.network.handlers.TBLKustoHandler;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalExceptionTBLKustoReport;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

@SuppressWarnings("WeakerAccess")
public class BlicassoUtils {

    private static final String TAG = "BlicassoUtils";

    /**
     * Not final, so changing it alters the trimming of every later log line.
     */
    static int MAX_SHORT_URL_LENGTH = 64;

    /**
     * Uses the allocation size, which can be larger than the pixel data when a bitmap reuses a
     * bigger buffer; null counts as 0 bytes, so it never fails a size check.
     */
    public static int byteSizeOf(Bitmap bitmap) {
        return bitmap == null ?
                0 :
                bitmap.getAllocationByteCount();
    }

    /**
     * Example: a 100-character URL yields its first 64 characters, a 40-character URL comes back
     * whole, and null or empty yields an empty string.
     */
    public static String getShortenedUrl(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }

        int length = Math.min(MAX_SHORT_URL_LENGTH, url.length());
        return url.substring(0, length);
    }


    /**
     * Compares threads directly, so it is true only on the process's main thread.
     */
    public static boolean isRunningUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    // Reports a too-large Bitmap to Kusto only in about 10% of calls.
    static void reportTooLargeBitmapToKusto(String imageUrl, int sizeOfLargeBitmap) {
        // Report only when the random draw falls within the lowest tenth of its range.
        if (Math.random() * 10.0 > 1) {
            // Example: a draw of 0.05 becomes 0.5 and goes on to report, while 0.5 becomes 5 and
            // returns here.
            return;
        }

        // The full URL goes into the report, unlike log lines, which use the shortened form.
        Throwable tooLargeImageException = new Throwable("TBLNative got an image that is too large (" + sizeOfLargeBitmap + "b) " +
                "to load from url (" + imageUrl + ").");

        TBLGlobalExceptionTBLKustoReport event = new TBLGlobalExceptionTBLKustoReport(tooLargeImageException);

        // With no handler the report is skipped, and the response or error from sending is only
        // logged.
        TBLKustoHandler kustoHandler = Taboola.getTaboolaImpl().getNetworkManager().getKustoHandler();
        if (kustoHandler != null) {
            kustoHandler.sendEventToKusto(event, new HttpManager.NetworkResponse() {
                @Override
                public void onResponse(HttpResponse response) {
                    TBLLogger.d(TAG, "reportTooLargeBitmapToKusto() | response: " + response);
                }

                @Override
                public void onError(HttpError error) {
                    TBLLogger.d(TAG, "reportTooLargeBitmapToKusto() | response: " + error);
                }
            });
        }
    }


    // Converts a Drawable to a Bitmap.
    public static Bitmap drawableToBitmap(Drawable drawable){
        // Can't convert if drawable is null.
        if (drawable == null) {
            TBLLogger.d(TAG, "drawableToBitmap() | Can't convert Drawable to Bitmap, drawable is null.");
            return null;
        }

        // First check if the drawable is actually a bitmap, in which case it should be returned instead of created.
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned as is, so the caller shares it with the
            // drawable; a BitmapDrawable with no bitmap falls through to drawing.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Bitmap must have non-zero dimensions.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            TBLLogger.d(TAG, "drawableToBitmap() | Can't convert Drawable to Bitmap, drawable dimensions are 0 or not set.");
            return null;
        }

        // Draws onto a new ARGB_8888 bitmap at the intrinsic size, and setBounds replaces any
        // bounds the drawable had. Example: 48x48 gives 48 * 48 * 4 = 9,216 bytes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    // Returns the dimensions of an Image View, or [0,0] if null was supplied.
    public static Pair<Integer,Integer> getImageViewDimensions(ImageView imageView) {
        if (imageView == null) {
            return new Pair<>(0,0);
        }

        // Measured sizes are 0 before the first measure pass, which makes the decoder fall back to
        // the screen size.
        int width = imageView.getMeasuredWidth();
        int height = imageView.getMeasuredHeight();

        return new Pair<>(width, height);
    }
}

/*
 * Downloads an image on a background executor, decodes it to fit the target view and delivers the
 * Bitmap or an error message through the callback. A request moves from getBitmapFromUrl onto the
 * executor, into the network handler, then back onto the executor for decoding, so the network
 * callback is not held up by decoding. Network errors are retried once by calling downloadBitmap
 * again with a higher attempt number; decode failures and oversized bitmaps are not retried.
 */
package com.cyratra.android.global_components.blicasso;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.blicasso.callbacks.BlicassoCallback;
import com.cyratra.android.global_components.blicasso.callbacks.CallbackUtils;
import com.cyratra.android.global_components.network.handlers.TBLBlicassoHandler;
import com.cyratra.android.threading.TBLParallelExecutor;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.lightnetwork.protocols.http.HttpError;
import com.cyratra.lightnetwork.protocols.http.HttpManager;
import com.cyratra.lightnetwork.protocols.http.HttpResponse;

@SuppressWarnings("WeakerAccess")
class ImageDownloader {

    private static final String TAG = "ImageDownloader";

    private TBLParallelExecutor mTBLParallelExecutor;
    private TBLBlicassoHandler mTBLBlicassoHandler;
    private BitmapDecoder mBitmapDecoder;

    ImageDownloader() {
        mTBLParallelExecutor = new TBLParallelExecutor();
        // Taken from the network manager once at construction, and every download from this
        // instance goes through it.
        mTBLBlicassoHandler = Taboola.getTaboolaImpl().getNetworkManager().getBlicassoHandler();
        mBitmapDecoder = new BitmapDecoder();
    }

    /**
     * A null or empty URL fails at once without touching the network; otherwise the method returns
     * straight away and the result arrives later through the callback.
     */
    public void getBitmapFromUrl(final String imageUrl, final ImageView imageView, final BlicassoCallback blicassoCallback){
        if (TextUtils.isEmpty(imageUrl)) {
            TBLLogger.d(TAG, "downloadImage() | imageUrl is null or empty.");
            CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null, "downloadImage() | imageUrl is null or empty.");
            return;
        }

        mTBLParallelExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Attempts are counted from 0, and that first attempt is compared with
                // MAX_DOWNLOAD_RETRIES like any later one.
                downloadBitmap(imageUrl, 0, imageView, blicassoCallback);
            }
        });
    }

    private void downloadBitmap(final String imageUrl, final int attemptNumber, final ImageView imageView, final BlicassoCallback blicassoCallback) {
        TBLLogger.d(TAG, "downloadAndCacheImage() | Downloading image [Shortened url=" + BlicassoUtils.getShortenedUrl(imageUrl) + ", attempt#" + attemptNumber + "]");

        // Notify network to download the image. Use anonymous response for actions on the response.
        mTBLBlicassoHandler.getImage(imageUrl, new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(final HttpResponse response) {
                // Validate that response is not null
                if (response == null || response.mMessageAsBytes == null) {
                    CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null, "Could not decode response as Bitmap. Server response is null.");
                    return;
                }

                mTBLParallelExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A null view or one with no measured size gives 0x0, which the
                            // decoder replaces with the screen size.
                            final Pair<Integer, Integer> imageViewDimensions = BlicassoUtils.getImageViewDimensions(imageView);

                            // Down sample the bitmap to fit view height and width. If null is received, the server response could not be parsed to a valid bitmap.
                            final Bitmap downSampledBitmap = mBitmapDecoder.getDownSampledBitmap(response, imageViewDimensions.first, imageViewDimensions.second);
                            if (downSampledBitmap == null) {
                                CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null, "Could not decode response as Bitmap.");
                                return;
                            }

                            // Check the size of the bitmap does not exceed limits, or an OOM exception might occur.
                            int sizeOfDownSampledBitmap = BlicassoUtils.byteSizeOf(downSampledBitmap);
                            // Example: at 4 bytes per pixel, 5000x5000 is 100,000,000 bytes, under
                            // the 104,857,600 limit, and passes; 5200x5200 is 108,160,000 bytes
                            // and is rejected.
                            if (sizeOfDownSampledBitmap >= Blicasso.MAX_BITMAP_SIZE) {
                                BlicassoUtils.reportTooLargeBitmapToKusto(imageUrl, sizeOfDownSampledBitmap);
                                CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null, "Server returned a too large Bitmap.");
                                return;
                            }

                            CallbackUtils.returnResultOnUIThread(blicassoCallback, true, downSampledBitmap, null);

                        } catch (Exception e) {
                            CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null, e.getMessage());
                        } catch (OutOfMemoryError e) {
                            CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null, e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onError(HttpError error) {
                // Example: attempt 0 fails, 0 < 1, so attempt 1 starts at once with no delay; if
                // that fails too, 1 < 1 is false and the error text goes to the callback.
                if (attemptNumber < Blicasso.MAX_DOWNLOAD_RETRIES) {
                    TBLLogger.d(TAG, "downloadAndCacheImage() | Error: " + error.toString() + " | Retrying..");
                    downloadBitmap(imageUrl, attemptNumber + 1, imageView, blicassoCallback);
                } else {
                    CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null, error.toString());
                }
            }
        });
    }

}

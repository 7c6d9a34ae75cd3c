/*
 * Loads an image from a URL into an ImageView through one shared instance, checking the in-memory
 * cache first and otherwise downloading on a background executor. Each call records its URL as the
 * latest request for that view, and results are applied only while that record still matches, so a
 * view reused for another URL is not overwritten by an older, slower download. Downloaded bitmaps
 * are cached whether or not the view still wants them. On failure the view gets either the
 * caller's fallback resource or a bundled fallback drawable scaled to the view.
 */
package com.cyratra.android.global_components.blicasso;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.cyratra.android.R;
import com.cyratra.android.global_components.blicasso.cache.Blicacho;
import com.cyratra.android.global_components.blicasso.callbacks.BlicassoCallback;
import com.cyratra.android.global_components.blicasso.callbacks.CallbackUtils;

public class Blicasso {

    /**
     * Compared with bitmap allocation bytes: 100 * 1024 * 1024 = 104,857,600 bytes, and anything
     * at or above this is rejected.
     */
    static final int MAX_BITMAP_SIZE = 100 * 1024 * 1024; // 100 MB Max size allowed.
    /**
     * The downloader starts at attempt 0 and retries while the attempt is below 1, so a failed
     * first request leads to exactly one more.
     */
    static final int MAX_DOWNLOAD_RETRIES = 1; // Two total attempts: Initial + 1 retry

    private static Blicasso sInstance;

    private final BitmapInjector mBitmapInjector;
    private final Blicacho mBlicacho;
    private final ImageDownloader mImageDownloader;
    private final ImageRequestHandler mImageRequestHandler;

    private Blicasso() {
        mBitmapInjector = new BitmapInjector();
        mBlicacho = new Blicacho();
        mImageDownloader = new ImageDownloader();
        mImageRequestHandler = new ImageRequestHandler();
    }

    /**
     * Creates the instance on first call; its parts read the application context as they are
     * built, so that context must exist by then.
     */
    public static Blicasso getInstance() {
        if (sInstance == null) {
            sInstance = new Blicasso();
        }

        return sInstance;
    }

    /**
     * Shorthand with no placeholder and no callback.
     */
    public void setUrlInImageView(String imageUrl, ImageView imageView, Integer fallbackThumbnailImage) {
        setUrlInImageView(imageUrl, imageView, false, fallbackThumbnailImage, null);
    }

    public void setUrlInImageView(final String imageUrl, final ImageView imageView, boolean setPlaceHolderImage, final Integer fallbackThumbnailImage,
                                  final BlicassoCallback blicassoCallback) {

        // Recorded before the cache lookup, so an earlier download still running for the same view
        // sees a different URL and drops its result.
        mImageRequestHandler.setRequestForImageView(imageView, imageUrl);

        // Set place holder
        if (setPlaceHolderImage) {
            mBitmapInjector.setPlaceHolderInImageView(imageView);
        }

        // Check if image is already in cache, in which case return that cached image.
        Bitmap bitmap = mBlicacho.loadBitmapFromCache(imageUrl);

        // A cache hit never downloads; if the view has meanwhile been asked for another URL, the
        // cached bitmap is simply not applied.
        if (bitmap != null) {
            // Set bitmap from cache if the image's request is not outdated
            if (mImageRequestHandler.isLastImageRequestForImage(imageView, imageUrl)) {
                mBitmapInjector.setBitmapInImageView(bitmap, imageView, blicassoCallback);
                mImageRequestHandler.removeRequestForImageView(imageView);
            }
            return;
        }

        // Else, attempt to download the requested image,
        mImageDownloader.getBitmapFromUrl(imageUrl, imageView, new BlicassoCallback() {
            @Override
            public void onSuccess(Bitmap downloadedBitmap) {
                // Only the newest request for this view is applied and cleared; an older download
                // still saves its bitmap below, so a later request for that URL hits the cache.
                if (mImageRequestHandler.isLastImageRequestForImage(imageView, imageUrl)) {
                    mBitmapInjector.setBitmapInImageView(downloadedBitmap, imageView, blicassoCallback);
                    mImageRequestHandler.removeRequestForImageView(imageView);
                }
                mBlicacho.saveBitmapInCache(imageUrl, downloadedBitmap);
            }

            @Override
            public void onFailure(String errorMessage) {
                CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null, errorMessage);
                if (!mImageRequestHandler.isLastImageRequestForImage(imageView, imageUrl)) {
                    return;
                }
                mImageRequestHandler.removeRequestForImageView(imageView);
                // Zero counts as no resource, so passing 0 selects the bundled fallback.
                if (fallbackThumbnailImage != null && fallbackThumbnailImage != 0) {
                    imageView.setImageResource(fallbackThumbnailImage);
                } else {
                    setTaboolaFallbackImage(imageView);
                }
            }
        });
    }

    /**
     * Draws the bundled drawable at its intrinsic size, then scales it to the view's current width
     * and height. Nothing is set when the view is not laid out yet (zero width or height) or the
     * drawable can't be loaded.
     */
    private void setTaboolaFallbackImage(ImageView imageView){
        Resources res = imageView.getContext().getResources();
        Drawable drawable = ResourcesCompat.getDrawable(res, R.drawable.taboola_fallback_thubmnail_image, null);
        if (drawable != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageView.getWidth(), imageView.getHeight(), false);
            imageView.setImageBitmap(scaledBitmap);
        }
    }

    /**
     * Prefetches into the cache with no view, so the decoder targets the screen size.
     */
    public void cacheImageFromUrl(final String imageUrl, final BlicassoCallback blicassoCallback) {
        // Attempt to download the requested image and keep it in cache.
        mImageDownloader.getBitmapFromUrl(imageUrl, null, new BlicassoCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                mBlicacho.saveBitmapInCache(imageUrl, bitmap);
                CallbackUtils.returnResultOnUIThread(blicassoCallback, true, bitmap, null);
            }

            @Override
            public void onFailure(String errorMessage) {
                CallbackUtils.returnResultOnUIThread(blicassoCallback, false, null, errorMessage);
            }
        });
    }

    /**
     * Exposes the shared cache so other code can read or save bitmaps directly.
     */
    public Blicacho getBlicacho() {
        return mBlicacho;
    }

    public void setDefaultPlaceHolder(Drawable drawable) {
        mBitmapInjector.setDefaultPlaceHolder(drawable);
    }


}

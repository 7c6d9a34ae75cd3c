/*
 * Keeps decoded bitmaps in an LruCache under their url, evicting the least recently used ones once
 * their summed KB sizes pass the limit.
 */
package com.cyratra.android.global_components.blicasso.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.cyratra.android.global_components.CacheSize;

/** In-memory bitmap cache of Blicasso, keyed by image url and sized in KB. */
public class Blicacho {
    private static final float MEMORY_PERCENTAGE = .125f;
    /**
     * Max with 1 keeps the limit positive, which LruCache requires.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(Math.max(1, CacheSize.getOptimalCacheSize(MEMORY_PERCENTAGE))) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Integer KB, at least 1: a 100×100 ARGB_8888 bitmap of 40000 bytes counts as 39.
            return Math.max(1, bitmap.getByteCount() / 1024);
        }
    };

    public void saveBitmapInCache(String imageUrl, Bitmap bitmap) {
        if (imageUrl != null && bitmap != null) mCache.put(imageUrl, bitmap);
    }

    public Bitmap loadBitmapFromCache(String imageUrl) {
        return imageUrl == null ? null : mCache.get(imageUrl);
    }

    public boolean isImageCached(String imageUrl) {
        return loadBitmapFromCache(imageUrl) != null;
    }
}

package com.brarelia.newsappcommon.image;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

/**
 * Our Glide disk cache strategy
 */

public class GlideConfiguration extends OkHttpGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Below API 19 the internal cache directory is used; from 19 on the external cache
        // directory. Both use Glide's default size.
        if (Build.VERSION.SDK_INT < 19) {
            builder.setDiskCache(new InternalCacheDiskCacheFactory(context));
        } else {
            builder.setDiskCache(new ExternalCacheDiskCacheFactory(context));
        }
    }
}

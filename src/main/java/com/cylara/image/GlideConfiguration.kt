package com.cylara.image

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GenericLoaderFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.cylara.network.TLSSocketFactory

import java.io.InputStream

import okhttp3.Call
import okhttp3.OkHttpClient

class GlideConfiguration : OkHttpGlideModule() {

    override fun applyOptions(context: Context?, builder: GlideBuilder?) {
        // Images are cached on disk in the app's external cache directory.
        builder?.setDiskCache(ExternalCacheDiskCacheFactory(context))
    }

    override fun registerComponents(context: Context?, glide: Glide) {
        try {
            // Building the shared client can throw when the TLS context cannot be created; then
            // the stock OkHttp loader is registered instead.
            val urlLoaderFactory = TLSFactory()
            glide.register(GlideUrl::class.java, InputStream::class.java, urlLoaderFactory)
        } catch (e: Exception) { // Fall back to the default OkHttp registration
            super.registerComponents(context, glide)
            e.printStackTrace()
        }
    }

    /**
     * By default every factory shares one client, so connection pools are not duplicated.
     */
    class TLSFactory(private val client: Call.Factory? = internalClient) : ModelLoaderFactory<GlideUrl, InputStream> {

        override fun build(context: Context, factories : GenericLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return OkHttpUrlLoader(client)
        }

        override fun teardown() {}

        companion object {

            // Shared client, created lazily, whose sockets enable TLS 1.1 and 1.2
            @Volatile private var internalClient: Call.Factory? = null
                get() {
                    if (field == null) {
                        // Double-checked locking: the second null check stops two threads that
                        // both saw null from each building a client.
                        synchronized(OkHttpUrlLoader.Factory::class.java) {
                            if (field == null) {
                                field = OkHttpClient.Builder()
                                        .sslSocketFactory(TLSSocketFactory())
                                        .build()
                            }
                        }
                    }
                    return field
                }
        }
    }
}

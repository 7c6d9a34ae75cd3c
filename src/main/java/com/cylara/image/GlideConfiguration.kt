/*
 * Glide module that keeps the disk cache in the app's external cache directory. It fetches
 * GlideUrl images through an OkHttp client whose sockets come from TLSSocketFactory and registers
 * NBCImageUrlLoader for ImageDataModel. That client is created once, lazily, and shared by every
 * TLSFactory.
 */
package com.cylara.image

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.cylara.network.TLSSocketFactory

import java.io.InputStream
import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Call
import okhttp3.OkHttpClient

class GlideConfiguration : OkHttpGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(ExternalCacheDiskCacheFactory(context))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        try {
            // The default argument reads internalClient!!, so any error while building the trust
            // manager, the socket factory or the client surfaces here. When it does, the catch
            // falls back to OkHttpGlideModule's own registration.
            val urlLoaderFactory = TLSFactory()
            registry.replace(GlideUrl::class.java, InputStream::class.java, urlLoaderFactory)
        } catch (e: Exception) { // Fall back to the default OkHttp registration
            super.registerComponents(context, glide, registry)
            e.printStackTrace()
        }
        // Runs after either branch, so ImageDataModel loading is registered even when the TLS
        // setup fails.
        registry.append(ImageDataModel::class.java, InputStream::class.java, NBCImageUrlLoader.Factory())
    }

    class TLSFactory(private val client: Call.Factory = internalClient!!) : ModelLoaderFactory<GlideUrl, InputStream> {

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return OkHttpUrlLoader(client)
        }

        /**
         * Has nothing to release, because the client belongs to the shared companion field.
         */
        override fun teardown() {}

        companion object {

            // Shared client, created lazily, whose sockets enable TLS 1.1 and 1.2
            @Volatile private var internalClient: Call.Factory? = null
                get() {
                    // Double-checked locking: the @Volatile field lets threads skip the lock once
                    // it is set, and the second check stops two threads that both saw null from
                    // each building a client.
                    if (field == null) {
                        synchronized(OkHttpUrlLoader.Factory::class.java) {
                            if (field == null) {
                                // the platform's default trust manager, which the TLS context of TLSSocketFactory uses
                                val trustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                                        .apply { init(null as KeyStore?) }.trustManagers[0] as X509TrustManager
                                field = OkHttpClient.Builder()
                                        .sslSocketFactory(TLSSocketFactory(), trustManager)
                                        .build()
                            }
                        }
                    }
                    return field
                }
        }
    }
}

package com.cylara.network

import com.brarelia.newsappcommon.network.EtagInterceptor
import com.cylara.injection.AppModule
import okhttp3.Interceptor

/**
 * Interceptor lists of the app's OkHttp clients: only the etag-managed client sends and stores
 * ETags.
 */
class OkHttpInterceptorProvider {
    val etagManagedClientInterceptors: List<Interceptor> by lazy {
        listOf(EtagInterceptor(AppModule.etagManager, AppModule.etagStore))
    }
    val standardClientInterceptors: List<Interceptor> = emptyList()
}

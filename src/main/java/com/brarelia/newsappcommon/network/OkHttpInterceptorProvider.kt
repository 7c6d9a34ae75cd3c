/*
 * Supplies interceptor lists for OkHttp clients: one holding only the ETag interceptor built from
 * injected dependencies, and one that is empty.
 */
package com.brarelia.newsappcommon.network

import com.brarelia.newsappcommon.injection.D
import okhttp3.Interceptor
import java.util.Collections

class OkHttpInterceptorProvider{

    val etagManagedClientInterceptors: List<Interceptor> = Collections.singletonList(
            EtagInterceptor(D.I().etagManager, D.I().etagStore))
    val standardClientInterceptors: List<Interceptor> = Collections.emptyList()

}

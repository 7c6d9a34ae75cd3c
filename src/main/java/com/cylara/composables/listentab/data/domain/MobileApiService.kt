/*
 * Lazily creates the Retrofit implementation of MobileApiInterface on first access.
 */
package com.cylara.composables.listentab.data.domain

object MobileApiService {
    val service: MobileApiInterface by lazy {
        retrofit.create(MobileApiInterface::class.java)
    }
}

/*
 * Declares the Retrofit endpoints for TuneIn category and media lookups, each taking a full URL.
 * Its companion holds lazily read fallback ids and a lazily created service built from the shared
 * retrofit instance.
 */
package com.cylara.composables.listentab.data.domain

import com.cylara.R
import com.cylara.injection.AppModule
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/** Retrofit API interface for calls to tuneIn services. */
interface TuneInApi {
    @GET
    fun getCategories(@Url url: String): Call<Category>

    @GET
    fun getMedia(@Url url: String): Call<Media>

    companion object {

        // Read from app resources on first access and used only when the app config gives no
        // affiliate id.
        val affiliateId by lazy { AppModule.context.getString(R.string.config_affiliate_id) }

        /** tuneIn partner Id, used for accessing the tuneIn service. */
        val partnerId by lazy { AppModule.context.getString(R.string.config_partner_id) }

        /** API Service instance. */
        val service: TuneInApi by lazy { tuneInRetrofit.create(TuneInApi::class.java) }
    }
}

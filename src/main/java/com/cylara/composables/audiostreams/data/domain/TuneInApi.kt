package com.cylara.composables.audiostreams.data.domain

import com.cylara.R
import com.cylara.application.NBCApplication
import org.koin.core.context.GlobalContext
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Separate REST API for TuneIn categories and media.  The categories are used to determine which streams we filter from the NBC data.
 */
interface TuneInApi {

    @GET
    fun getCategories(@Url url: String): Call<Category>

    @GET
    fun getMedia(@Url url: String): Call<Media>

    companion object {
        // Read from app resources on first access, and only used when the remote config gives no
        // affiliate id.
        val affiliateId: String by lazy {
            GlobalContext.get().get<NBCApplication>()
                .getString(R.string.config_affiliate_id)
        }
        // Resolved the same way, as the fallback when the remote config has no partnerId.
        val partnerId: String by lazy {
            GlobalContext.get().get<NBCApplication>()
                .getString(R.string.config_partner_id)
        }
    }
}

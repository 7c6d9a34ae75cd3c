/*
 * Stores whether an incoming link is a preview and its path, so that a later getPreviewUrl call
 * builds the preview URL once and then resets.
 */
package com.cylara.model.structures

import android.net.Uri
import com.cylara.R
import com.cylara.injection.AppModule

object CuratorPreviewHelper {

    private var isPreview = false
    private var previewQuery: String? = null

    fun getQueryIfPreviewLink(uri: Uri, isTab: Boolean): String? {
        // Preview links carry a "?ts=" query parameter
        isPreview = uri.toString().contains("?ts=")
        val query = (uri.path ?: "").removePrefix("/")
        return (if (isPreview) {
            // For a tab the first path segment is dropped, so path "/a/b" gives "b" rather than
            // "a/b".
            if (isTab) query.substringAfter("/") else query
        } else
            null).also { previewQuery = it }
    }

    fun getPreviewUrl(): String? {
        val previewString = AppModule.modelStore.appConfig.previewUrl ?: AppModule.context.getString(R.string.config_default_mobile_preview_endpoint)
        // Null when no preview path was stored; the state is cleared either way.
        return previewQuery?.let { "$previewString/$it" }.also {
            isPreview = false
            previewQuery = null
        }
    }
}

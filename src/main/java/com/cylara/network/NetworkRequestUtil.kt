package com.cylara.network

import com.cylara.config.AppValues
import okhttp3.Request

/**
 * Headers sent with every content API request.
 */
object NetworkRequestUtil {
    fun addHeaderToBuilder(builder: Request.Builder): Request.Builder =
        builder.header("User-Agent", AppValues.userAgent)
}

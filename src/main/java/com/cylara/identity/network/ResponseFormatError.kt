/*
 * A Response variant that holds only an exception. Its Response<Nothing> type lets it stand in for
 * any Response<T>.
 */
package com.cylara.identity.network

internal data class ResponseFormatError(
    val exception: Exception
) : Response<Nothing>()

package com.cylara.model.api

import kotlinx.serialization.Serializable

/**
 * The request as the geolocation service saw it (the caller's ip address).
 */
@Serializable
data class RequestInfo(val ip: String? = null)

package com.cylara.identity

import kotlinx.serialization.json.Json

/** The JSON settings for IDM answers and the stored profile. */
val format = Json { ignoreUnknownKeys = true; explicitNulls = false }

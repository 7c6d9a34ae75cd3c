package com.cylara.model.structures

/**
 * Current weather for a zip code.
 */
class LocalWeatherResponse : ApiResponse() {
    var temperature: String? = null
        private set
    var description: String? = null
        private set
}

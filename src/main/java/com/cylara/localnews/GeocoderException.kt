/*
 * Builds a prefixed location exception that reports itself as non-fatal when constructed.
 */
package com.cylara.localnews

import com.cylara.injection.AppModule

class GeocoderException(message: String? = "") : LocationException("Geocoder exception: $message") {

    init {
        AppModule.crashManager.reportNonfatal(this, "geocoderError")
    }
}

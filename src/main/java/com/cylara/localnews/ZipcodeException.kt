/*
 * Location exception for a zip code lookup, reported as non-fatal using its message.
 */
package com.cylara.localnews

import com.cylara.injection.AppModule

class ZipcodeException(message: String = "Address by ZIP Code is not found") : LocationException(message) {

    init {
        AppModule.crashManager.reportNonfatal(this, message)
    }
}

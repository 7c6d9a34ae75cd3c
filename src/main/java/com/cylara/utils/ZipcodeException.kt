package com.cylara.utils

import com.cylara.injection.AppModule

/**
 * Exception indicating that no address was found for a ZIP code; reported as a non-fatal
 */
class ZipcodeException(message: String = "Address by ZIP Code is not found") : LocationException(message) {

    init {
        // Every construction is reported as a non-fatal, even if the exception is never thrown.
        AppModule.crashManager.reportNonfatal(this, message)
    }

}

package com.cylara.utils

/**
 * Looks up and stores the reader's zip code for the subscription flow's location step.
 */
interface LocationHandler {
    /**
     * [onSuccess] runs once the zip code is found and stored; [onError] gets the message to show.
     */
    fun submitZipCode(zipCode: String, onSuccess: () -> Unit, onError: (String) -> Unit)
}

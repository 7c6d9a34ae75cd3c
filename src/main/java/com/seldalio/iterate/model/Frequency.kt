/*
 * Gson maps the JSON string "always" to the single frequency value.
 */
package com.seldalio.iterate.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class Frequency(val value: String) {
    @SerializedName("always")
    ALWAYS("always"),
}

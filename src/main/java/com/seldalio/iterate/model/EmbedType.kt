/*
 * Gson maps the JSON string "mobile" to this single embed type.
 */
package com.seldalio.iterate.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class EmbedType(val value: String) {
    @SerializedName("mobile")
    MOBILE("mobile"),
}

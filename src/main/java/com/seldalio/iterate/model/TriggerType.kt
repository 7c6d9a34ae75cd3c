/*
 * Gson maps the JSON strings "exit", "scroll" and "seconds" to these triggers; value holds the
 * same text.
 */
package com.seldalio.iterate.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class TriggerType(val value: String) {
    @SerializedName("exit")
    EXIT("exit"),

    @SerializedName("scroll")
    SCROLL("scroll"),

    @SerializedName("seconds")
    SECONDS("seconds"),
}

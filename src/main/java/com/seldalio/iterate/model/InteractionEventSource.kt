/*
 * Names where an interaction event came from, each with a lowercase value.
 */
package com.seldalio.iterate.model

import androidx.annotation.Keep

@Keep
enum class InteractionEventSource(val value: String) {
    PROMPT("prompt"),
    SURVEY("survey"),
}

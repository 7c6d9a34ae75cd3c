/*
 * An open base class carrying a nullable gating flag, mapped to JSON key isGated, defaulting to
 * false.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonProperty

open class Gateable {
    @JsonProperty("isGated") open var isGated: Boolean? = false
}

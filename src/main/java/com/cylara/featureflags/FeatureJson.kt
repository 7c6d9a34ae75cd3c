package com.cylara.featureflags

/**
 * A JSON flag value, kept as text with the type it deserializes to.
 */
class FeatureJson<T>(val deserializeType: Class<T>, val json: String) {
    override fun toString(): String = json
}

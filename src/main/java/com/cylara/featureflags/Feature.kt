package com.cylara.featureflags

/**
 * A feature flag: its remote [key], a readable [title], and the [fallbackState] used when no
 * source has a value. The fallback's type decides how the value is read.
 */
class Feature<T>(val key: String, val title: String, val fallbackState: T)

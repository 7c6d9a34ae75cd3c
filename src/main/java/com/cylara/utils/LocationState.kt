/*
 * Location permission state, mapped to and from an integer code.
 */
package com.cylara.utils

/**
 * Location permission state
 */
enum class LocationState(val value: Int) {
    GRANTED(0),
    DENIED(-1);

    companion object {
        fun from(value: Int): LocationState = values().first { it.value == value }
    }

}

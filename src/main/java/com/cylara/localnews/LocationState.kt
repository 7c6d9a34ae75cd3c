package com.cylara.localnews

/** Value representing the location permission granted. */
enum class LocationState(val value: Int) {
    /**
     * The values match the platform's granted (0) and denied (-1) permission codes.
     */
    GRANTED(0),
    DENIED(-1);
    companion object {
        /**
         * first throws NoSuchElementException for any value other than 0 or -1.
         */
        fun from(value: Int): LocationState = LocationState.values().first { it.value == value }
    }
}

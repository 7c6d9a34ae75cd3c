package com.cylara.composables.podcast

/**
 * One label/value pair in the podcast metadata list, with the test tag used to find it in UI
 * tests.
 */
data class AudioMetadata(
    val label: String,
    val value: String,
    val tag: String
) {


    /**
     * @param label The label to show for the metadata type
     * @param tag The test tag for the metadata type
     */
    enum class Type(val label: String, val tag: String) {
        DURATION("Duration","podcast-metadata-duration"),
        RELEASE_DATE("Release Date","podcast-metadata-release-date"),
        HOST("Host","podcast-metadata-host"),
        TYPE("Type","podcast-metadata-type"),
        RATING("Rating","podcast-metadata-rating"),
        EPISODES("Number of Episodes","podcast-metadata-episodes"),
        SEASONS("Number of Seasons","podcast-metadata-seasons"),
        LAST_UPDATED("Last Updated","podcast-metadata-last-updated"),
        STARTED("Started","podcast-metadata-started")
    }

    companion object{

        /**
         * Takes the label and test tag from the type, so callers only supply the displayed value.
         */
        fun create(type: Type, value: String): AudioMetadata {
            return AudioMetadata(type.label, value, type.tag)
        }
    }
}

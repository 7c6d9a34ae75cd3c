package com.cylara.fragments

/**
 * A page that can show an embedded live-video tile; MainActivity asks it whether the stream it
 * plays is the one embedded there.
 */
interface LiveEmbedContainingFragment {
    var currentLiveEmbedPid: String?

    fun containsMatchingLiveEmbed(embedPidToCompare: String): Boolean
}

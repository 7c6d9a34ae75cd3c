/*
 * Declares a bare class with no body or members.
 */
package com.cylara.composables.podcast

class PodcastEpisodeItemProvider

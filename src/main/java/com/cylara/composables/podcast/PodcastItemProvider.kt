/*
 * Declares a class private to this file, with no members.
 */
package com.cylara.composables.podcast

private class PodcastItemProvider

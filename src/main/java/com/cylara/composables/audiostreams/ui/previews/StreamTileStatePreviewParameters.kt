/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package com.cylara.composables.audiostreams.ui.previews

class StreamTileStatePreviewParameters

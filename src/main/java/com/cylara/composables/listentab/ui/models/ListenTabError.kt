/*
 * Failures the listen tab can report; only a failed stream load carries its guide id.
 */
package com.cylara.composables.listentab.ui.models

sealed class ListenTabError {
    data class LoadStreamError(val guideId: String) : ListenTabError()
    object NonCastableStreamError : ListenTabError()
    object FetchStreamsError : ListenTabError()
}

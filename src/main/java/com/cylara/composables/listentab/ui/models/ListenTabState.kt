/*
 * Models the listen tab's UI states as a closed hierarchy, where only Completed carries data and
 * the rest are singletons. The base activeStream defaults to null, and only Completed passes its
 * own value up.
 */
package com.cylara.composables.listentab.ui.models

import com.cylara.model.structures.Analytics

sealed class ListenTabState(open val activeStream: Stream? = null) {

    object Init : ListenTabState()

    object Loading : ListenTabState()

    data class Completed(
        val providerLogo: String?,
        val liveSections: List<LiveSection>,
        val analytics: Analytics? = null,
        override val activeStream: Stream? = null,
        private val activeGuideId: String? = null
    ) : ListenTabState(activeStream)

    object EmptyStreams : ListenTabState()

    object Offline : ListenTabState()

    class Error protected constructor() : ListenTabState() {
        private var error: ListenTabError? = null

        /**
         * Two Error instances are equal when their error fields are equal, not only when they are
         * the same instance.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Error) return false
            return error == other.error
        }

        override fun hashCode(): Int = error!!.hashCode()

        override fun toString(): String = "Error(error=$error)"
    }

}

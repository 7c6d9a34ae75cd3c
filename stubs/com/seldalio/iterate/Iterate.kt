// Stand-in for the Iterate surveys SDK (not served by Maven Central): user identity, survey events and the interaction callback.
package com.seldalio.iterate

import androidx.fragment.app.FragmentManager
import com.seldalio.iterate.model.InteractionEventTypes
import com.seldalio.iterate.model.StringToAnyMap

object Iterate {
    fun identify(userProperties: StringToAnyMap) {}

    /** The events sent, oldest first (the survey service picks its surveys by them). */
    val sentEvents = mutableListOf<Pair<String, StringToAnyMap?>>()

    /** Shows no survey: no survey service is reached. */
    fun sendEvent(eventName: String, fragmentManager: FragmentManager, eventProperties: StringToAnyMap? = null) {
        sentEvents.add(eventName to eventProperties)
    }

    fun preview(surveyId: String) {}

    fun onEvent(callback: (InteractionEventTypes, StringToAnyMap?) -> Unit) {}
}

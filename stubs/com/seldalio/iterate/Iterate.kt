// Stand-in for the Iterate surveys SDK (not served by Maven Central): user identity, survey events and the interaction callback.
package com.seldalio.iterate

import androidx.fragment.app.FragmentManager
import com.seldalio.iterate.model.InteractionEventTypes
import com.seldalio.iterate.model.StringToAnyMap

object Iterate {
    fun identify(userProperties: StringToAnyMap) {}

    /** Shows no survey: no survey service is reached. */
    fun sendEvent(eventName: String, fragmentManager: FragmentManager, eventProperties: StringToAnyMap? = null) {}

    fun preview(surveyId: String) {}

    fun onEvent(callback: (InteractionEventTypes, StringToAnyMap?) -> Unit) {}
}

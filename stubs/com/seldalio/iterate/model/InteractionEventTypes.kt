// Stand-in for the Iterate surveys SDK (not served by Maven Central): kinds of survey interaction.
package com.seldalio.iterate.model

enum class InteractionEventTypes { DISPLAYED, DISMISSED, RESPONSE, SURVEY_COMPLETE }

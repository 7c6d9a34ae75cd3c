package com.seldalio.iterate.model

import androidx.annotation.Keep

/**
 * Event data for an interaction.
 */
@Keep
interface InteractionEventData

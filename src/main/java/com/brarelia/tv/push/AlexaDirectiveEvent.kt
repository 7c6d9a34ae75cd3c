/*
 * Carries one Alexa directive and its payload, both starting null.
 */
package com.brarelia.tv.push

/**
 * Alexa directive event.
 */
class AlexaDirectiveEvent {

    /** The directive type, or null. */
    val directive: AlexaDirective? = null

    val payload: HashMap<String, Any>? = null
}

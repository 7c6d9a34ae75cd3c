/*
 * Event object pairing a push tag with a boolean target state for it.
 */
package com.brarelia.newsappui.busevents

class ShowPushSettingsEvent(@JvmField val pushTag: String, @JvmField val enableTarget: Boolean)

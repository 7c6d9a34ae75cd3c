/*
 * Event object carrying a host and a URL as plain Java-visible fields.
 */
package com.brarelia.newsappui.busevents

class ShowMediaItemEvent(@JvmField val host: String, @JvmField val url: String)

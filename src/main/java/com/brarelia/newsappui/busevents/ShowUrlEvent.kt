/*
 * Holds one URL string as the whole payload of an event object.
 */
package com.brarelia.newsappui.busevents

class ShowUrlEvent(val url: String)

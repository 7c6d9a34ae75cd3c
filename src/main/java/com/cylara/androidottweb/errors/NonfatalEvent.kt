/*
 * Holds the throwable, parameter map and message that CrashlyticsObserver records.
 */
package com.cylara.androidottweb.errors

data class NonfatalEvent(val t: Throwable, val map: Map<Any, Any>, val msg: String)

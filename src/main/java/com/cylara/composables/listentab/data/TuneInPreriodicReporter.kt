/*
 * Contract for passing playback events to a reporter and for releasing it.
 */
package com.cylara.composables.listentab.data

interface TuneInPreriodicReporter {

    fun trigger(trigger: ReporterTriggers)

    fun destroy()
}

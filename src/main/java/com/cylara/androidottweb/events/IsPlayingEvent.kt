/*
 * Bus event whose flag MainActivity passes to PlayerUtils.setKeepScreenOn together with the
 * window.
 */
package com.cylara.androidottweb.events

class IsPlayingEvent(val isPlaying: Boolean) : BaseEvent

/*
 * Bus event carrying the limit-ad-tracking setting as a string.
 */
package com.cylara.androidottweb.events

class AdInfoUpdateEvent(val limitAdTracking: String) : BaseEvent

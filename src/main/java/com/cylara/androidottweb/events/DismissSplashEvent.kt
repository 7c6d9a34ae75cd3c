/*
 * Bus event with no payload; MainActivity hides the splash view when it arrives.
 */
package com.cylara.androidottweb.events

class DismissSplashEvent : BaseEvent

/*
 * Bus event with no payload; MainActivity reloads the web app when it arrives.
 */
package com.cylara.androidottweb.events

class DebugRefreshEvent : BaseEvent

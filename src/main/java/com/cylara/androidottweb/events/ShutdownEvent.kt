/*
 * Bus event with no payload; MainActivity finishes itself when it arrives.
 */
package com.cylara.androidottweb.events

class ShutdownEvent : BaseEvent

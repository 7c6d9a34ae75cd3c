/*
 * Marker type for every event sent through RxEventBus; it declares no members.
 */
package com.cylara.androidottweb.events

interface BaseEvent

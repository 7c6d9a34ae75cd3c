/*
 * Bus event with no payload; subscribers match it by type only.
 */
package com.cylara.androidottweb.events

class ConfigReadyEvent : BaseEvent {}

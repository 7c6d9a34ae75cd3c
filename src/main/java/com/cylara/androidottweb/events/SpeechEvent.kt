/*
 * Bus event holding text lines and an append flag for TextToSpeechHelper.speak.
 */
package com.cylara.androidottweb.events

class SpeechEvent(val speechText : List<String>, val append : Boolean) :
    BaseEvent

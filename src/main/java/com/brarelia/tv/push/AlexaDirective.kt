/*
 * Lists the voice-control directives the TV app knows by name, plus the payload keys used to read
 * a directive and its arguments.
 */
package com.brarelia.tv.push

/**
 * Alexa directive.
 */
enum class AlexaDirective{
 FastForward, Rewind, Previous, Next, StartOver, Play, Pause, Stop, AdjustSeekPosition, SearchAndPlay, SearchAndDisplayResults;
 companion object {
  const val DIRECTIVE = "directive"
  const val DELTA_POS = "deltaPositionMilliseconds"
  const val PLAYLIST_ID = "playlistId"

  /**
   * Representation of [AlexaDirective] in [HashSet].
   */
  private val directives: HashSet<String> by lazy {

   HashSet<String>().also {
    AlexaDirective.values().forEach { directive ->
     it.add(directive.name)
    }
   }
  }
 }
}

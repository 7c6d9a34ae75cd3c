/*
 * Runtime exception whose message is the name of the failed YouTube initialization result.
 */
package com.brarelia.newsappui.adapters.component

class YouTubeInitializationException(msg: String) : RuntimeException(msg)

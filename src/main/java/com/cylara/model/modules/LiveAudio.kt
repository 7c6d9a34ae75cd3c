package com.cylara.model.modules

/**
 * The live audio stream of the live page.
 */
class LiveAudio(
    val title: String? = null,
    val streamUrl: String? = null,
    val fullScreenImage: String? = null
)

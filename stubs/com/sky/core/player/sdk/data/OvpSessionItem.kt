// Stand-in for the core player SDK (not served by Maven Central): the item a playout request is made for.
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.ovp.PlaybackType

data class OvpSessionItem(val contentId: String, val assetType: PlaybackType)

class SessionMetadata

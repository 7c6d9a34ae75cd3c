// Stand-in for the core player SDK's ad add-on API (not served by Maven Central): why a view covers the player.
package com.sky.core.player.addon.common.ads

enum class ObstructionViewPurposeType { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }

// Stand-in for the core player SDK's ad add-on API (not served by Maven Central): a view that overlays the player and is not an ad obstruction.
package com.sky.core.player.addon.common.ads

import android.view.View

data class FriendlyObstructionView(val view: View, val purpose: ObstructionViewPurposeType, val detailedReason: String?)

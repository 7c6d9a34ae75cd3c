// Stand-in for the player core's build-property reader (not served by Maven Central): the device model and build id.
package com.sky.core.player.sdk.util

import android.os.Build

object BuildPropProvider {
    val model: String get() = Build.MODEL.orEmpty()
    val id: String get() = Build.ID.orEmpty()
}

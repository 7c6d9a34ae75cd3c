/*
 * Session properties that take the primary URL and apply the user agent at construction.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.velnodex.android.hls.analytic.Session

class VelnoDexSessionProperties(
    primaryUrl: String,
    userAgent: String,
) : Session.SessionProperties(
    primaryUrl,
) {

    init {
        this.userAgent(userAgent)
    }

}

/*
 * Checks userAgent(): a non-empty http.agent property is returned as is, while an empty one yields
 * a string built from the Android release, the default locale in lowercase, the device model and
 * the build id.
 */
package com.sky.core.player.sdk.util

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UserAgentTest {
    @Test fun systemAgentWinsElseOneIsBuiltFromTheDevice() {
        // The property and locale are saved and restored in finally so other tests see them
        // unchanged.
        val saved = System.getProperty("http.agent")
        val locale = Locale.getDefault()
        try {
            System.setProperty("http.agent", "Dalvik/2.1.0")
            assertEquals("Dalvik/2.1.0", userAgent())
            System.setProperty("http.agent", "")
            Locale.setDefault(Locale.UK)
            // Locale.UK appears as en-gb.
            assertEquals("Mozilla/5.0 (Android ${Build.VERSION.RELEASE}; en-gb; ${Build.MODEL} Build/${Build.ID})", userAgent())
        } finally {
            if (saved == null) System.clearProperty("http.agent") else System.setProperty("http.agent", saved)
            Locale.setDefault(locale)
        }
    }
}

/*
 * Opens the splash activity with a VIEW intent carrying a story link and checks three things. It
 * starts the next activity with an action made of the package name plus the activity_intent_suffix
 * string. It passes the link as the id extra. It finishes itself.
 */
package com.renravel.msnbc

import android.content.Intent
import android.net.Uri
import com.brarelia.newsappui.activities.SplashActivity
import com.renravel.msnbc.application.NewsApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = NewsApplication::class)
class SplashTest {
    @Test
    fun splashHandsTheDeepLinkOnToTheMainActivityAndFinishes() {
        val link = "https://news.example/news/story-42"
        // setup() runs create through resume, so the hand-off and finish must happen during
        // start-up.
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(splash.packageName + splash.getString(com.brarelia.newsappui.R.string.activity_intent_suffix), next.action)
        assertEquals(link, next.getStringExtra("id"))
        assertTrue(splash.isFinishing)
    }
}

package com.cylara.audio

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.nio.file.Files
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import start.Device

/**
 * The program's hosts for an audio test: data/main on localhost:18080 (as the app's settings say),
 * its config extended with the radio directory / featured podcast settings given, plus the files a
 * test adds; and feature-flag overrides written before the app reads them; onboarding counts as done.
 */
class AudioTestData(
    private val configExtra: String,
    private val files: Map<String, String> = emptyMap(),
    private val flags: Map<String, Boolean> = emptyMap()
) : ExternalResource() {
    lateinit var server: StandInServer
    /** The served folder: a test may change a file in it between requests. */
    lateinit var dir: File

    override fun before() {
        dir = Files.createTempDirectory("audio").toFile()
        File("data/main").copyRecursively(dir)
        val config = File(dir, CONFIG)
        config.writeText(config.readText().replaceFirst("{", "{$configExtra,"))
        files.forEach { (path, text) -> File(dir, path).apply { parentFile?.mkdirs() }.writeText(text) }
        server = StandInServer(dir, 18080)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // a returning user: the first-run onboarding is done; AppModule's preferences object outlives a test's
        // Application, so what an earlier test stored there is cleared first
        AppModule.sharedPreferences.edit(commit = true) { clear(); putBoolean(context.getString(R.string.pref_key_onboarded), true) }
        flags.forEach { (key, value) -> Device.overrideFlag(context, key, value.toString()) }
    }

    override fun after() = server.close()

    companion object {
        const val HOST = "http://localhost:18080"
        const val CONFIG = "samplemedia/15.0.1/config.json"

        /** The listen page's streams and the radio directory: s1 and s2 listed, only s1 playable. */
        fun listen(configExtra: String = "", files: Map<String, String> = emptyMap(), flags: Map<String, Boolean> = emptyMap()) = AudioTestData(
            """$configExtra"tuneIn":{"partnerId":"p","affiliateId":"a","apiKey":"k","reportApiUrl":"$HOST/",
                "categoryApiUrl":"$HOST/tunein/categories?a=%s&p=%s&v=%s",
                "mediaApiUrl":"$HOST/tunein/%s/media?p=%s&v=%s&s=%s"}""",
            mapOf(
                "api/listen/channel" to """{"liveSections":[{"header":"Live","streams":[
                    {"guideId":"s1","station":"Station One","program":{"title":"Morning Show"}},
                    {"guideId":"s2","station":"Station Two"},
                    {"guideId":"gone","station":"Not Listed"}]}]}""",
                "tunein/categories" to """{"Items":[{"Children":[{"GuideId":"s1"},{"GuideId":"s2"}]}]}""",
                "tunein/s1/media" to """{"Items":[{"Actions":{"Play":{"PlayUrl":"$HOST/audio/s1.mp3"}}}]}"""
            ) + files,
            flags
        )

        /** Opens the listen tab through the bottom navigation's Live item; waits for the listed streams. */
        fun openListenTab(rule: AndroidComposeTestRule<*, MainActivity>) {
            until("config") { AppModule.modelStore.appConfig.tuneIn?.mediaApiUrl != null }
            rule.runOnUiThread {
                rule.activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.bottom_nav_live
            }
            until("streams") { hasNode(rule, "Station One") }
        }

        fun hasNode(rule: AndroidComposeTestRule<*, *>, description: String) =
            rule.onAllNodesWithContentDescription(description, substring = true).fetchSemanticsNodes().isNotEmpty()

        /** Runs the main looper until [done] holds (background fetches finish in between). */
        fun until(what: String, done: () -> Boolean) {
            val end = System.currentTimeMillis() + 15_000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }
}

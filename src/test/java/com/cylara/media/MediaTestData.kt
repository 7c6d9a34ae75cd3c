package com.cylara.media

import android.content.Context
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import com.cylara.featureflags.ConfigManager
import java.io.File
import java.nio.file.Files
import org.junit.rules.ExternalResource
import standin.StandInServer

/**
 * The program's hosts for a test: data/main (the app's config, API and branding, reached on
 * localhost:18080 as the app's settings say) plus the files a test adds, served by the stand-in
 * server; and local overrides of feature flags, written before the app reads them.
 */
class MediaTestData(
    private val files: Map<String, String> = emptyMap(),
    private val flags: Map<String, Boolean> = emptyMap()
) : ExternalResource() {
    private var server: StandInServer? = null

    override fun before() {
        val dir = Files.createTempDirectory("media").toFile()
        File("data/main").copyRecursively(dir)
        files.forEach { (path, text) -> File(dir, path).apply { parentFile?.mkdirs() }.writeText(text) }
        server = StandInServer(dir, 18080)
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences(ConfigManager.OVERRIDES_FILE, Context.MODE_PRIVATE).edit(commit = true) {
            flags.forEach { (key, value) ->
                putBoolean(key + "_override", true)
                putBoolean(key, value)
            }
        }
    }

    override fun after() {
        server?.close()
    }
}

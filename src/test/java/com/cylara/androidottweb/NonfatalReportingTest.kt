package com.cylara.androidottweb

import android.content.ComponentName
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cylara.androidottweb.main.MainActivity
import com.cylara.androidottweb.web.NewsJsInterface
import com.cylara.androidottweb.web.NewsWebView
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.Device
import start.PageWebView
import standin.StandInServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = NewsApplication::class)
class NonfatalReportingTest {
    /** The page's error report and a web app that can't be reached (its client hears of the refused connection). */
    @Test fun pageErrorsAreRecordedAsCrashlyticsNonFatals() {
        // the SDK's own hosts (settings, upload) are fixed: every request goes to an empty stand-in, so nothing leaves the machine
        val server = StandInServer(Files.createTempDirectory("crash").toFile(), 0)
        val defaultSelector = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", server.port)))
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
        try { recordsThePageErrors() } finally { ProxySelector.setDefault(defaultSelector); server.close() }
    }

    private fun recordsThePageErrors() {
        val app = ApplicationProvider.getApplicationContext<NewsApplication>()
        // the sessions SDK's lifecycle service (declared by its AAR's manifest) does not run here
        shadowOf(app).declareComponentUnbindable(ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"))
        // the manifest's firebase provider makes the FirebaseApp from the google-services values, as on a device
        FirebaseApp.clearInstancesForTest() // an earlier test in this JVM may have made one
        Device.printUncaughtExceptions()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = a.findViewById<NewsWebView>(R.id.web_view)
        val js = shadowOf(web).getJavascriptInterface("AndroidJsInterface") as NewsJsInterface
        // Crashlytics writes the log on its disk worker while its common worker reads it to take an event: when the two
        // meet, the SDK drops the event (its log file is read out of bounds). The disk worker is held until the events
        // are taken, so the log is written after them, and a report's code is looked for in the session's log.
        val core = FirebaseCrashlytics::class.java.getDeclaredField("core").apply { isAccessible = true }.get(FirebaseCrashlytics.getInstance())
        val workers = core.javaClass.getDeclaredField("crashlyticsWorkers").apply { isAccessible = true }.get(core) as CrashlyticsWorkers
        val taken = CountDownLatch(1)
        workers.diskWrite.submit(Runnable { taken.await(30, TimeUnit.SECONDS) })
        js.errorMetricsHandler("video failed", true, "404", """{"url":"http://localhost/v.m3u8"}""")
        shadowOf(web).webViewClient.onReceivedError(web, PageWebView.request("http://localhost:18081/"), PageWebView.refused)
        workers.common.submit(Runnable { taken.countDown() })
        val sessions = File(app.filesDir, ".crashlytics.v3")
        val end = System.currentTimeMillis() + 30000
        fun events() = sessions.walk().filter { it.isFile && it.name.startsWith("event") }.map { it.readText() }.toList()
        fun log() = sessions.walk().filter { it.isFile && it.name == "userlog" }.joinToString { it.readText() }
        fun recorded() = events().any { "video failed" in it } && listOf("code: 404", "code: -6", "url: http://localhost:18081/").all { it in log() }
        while (!recorded() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        assertTrue(sessions.walk().joinToString { it.path }, events().any { "video failed" in it } && "code: 404" in log())
        // the failed load's report: its code and address, logged with it in the session's log
        assertTrue(log(), "code: -6" in log() && "url: http://localhost:18081/" in log())
    }
}

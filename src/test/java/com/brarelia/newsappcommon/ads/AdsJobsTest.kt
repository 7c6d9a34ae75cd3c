/*
 * Exercises the older generation's ad and microsite jobs end to end inside Robolectric. A
 * microsite page's bridge call opens the photo chooser, and the page hears the cancel through a
 * javascript: URL. An ad click follows HTTP redirects from a local server to a microsite screen,
 * and the widget receiver turns a tap into a main-screen intent. waitFor polls the main looper,
 * advancing its clock, until a condition holds or the given seconds pass.
 */
package com.brarelia.newsappcommon.ads

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import com.MASTAdView.MASTAdView
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.activities.RenravelMicrositeActivity
import com.brarelia.newsappcommon.commands.ChoosePhoto
import com.brarelia.newsappcommon.receivers.BronzeWidgetBroadcastReceiver
import com.brarelia.newsappcommon.views.MoceanAdView
import com.renravel.zbi.ZBi
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import start.OldPhoneProgramApplication
import java.net.InetSocketAddress
import java.time.Duration

/** The oldest generation's ad and web-player jobs: an ad's click, the microsite page's photo command, the Fire widget's tap. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OldPhoneProgramApplication::class)
class AdsJobsTest {
    private fun waitFor(seconds: Int, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun micrositePageAsksForAPhotoAndHearsTheCancel() {
        val site = Robolectric.buildActivity(RenravelMicrositeActivity::class.java, Intent()
                .putExtra(RenravelMicrositeActivity.EXTRA_URI, Uri.parse("https://ads.example/page"))).setup().get()
        val page = site.findViewById<WebView>(R.id.micrositeWebview)
        // the page is told which bridge and command versions the app offers
        assertEquals("https://ads.example/page?zbi=1.0&adsLib=3.3&oneTouchSocial=1.0&photoUpload=1.1", shadowOf(page).lastLoadedUrl)

        // the page calls the bridge it was given
        (shadowOf(page).getJavascriptInterface(ZBi.Javascript_Interface) as ZBi).execute("PhotoUploadCommand.choosePhoto", "{\"requestId\":7}")
        val chooserIntent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ChoosePhoto.ChooserActivity::class.java.name, chooserIntent.component!!.className)
        // Setting up the chooser activity is what shows its dialog.
        Robolectric.buildActivity(ChoosePhoto.ChooserActivity::class.java, chooserIntent).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(2, dialog.listView.adapter.count)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The callback is posted, so the looper runs for a second before the page's last URL is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The callback carries the request id 7 as a string, null for the photo, and the cancel
        // message.
        assertEquals("javascript:ZBi.callback(\"7\",null,\"Selection canceled\")", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun micrositePageHearsTheCancelWhenThePhotoChooserIsDismissedWithBack() {
        val site = Robolectric.buildActivity(RenravelMicrositeActivity::class.java, Intent()
                .putExtra(RenravelMicrositeActivity.EXTRA_URI, Uri.parse("https://ads.example/page"))).setup().get()
        val page = site.findViewById<WebView>(R.id.micrositeWebview)
        (shadowOf(page).getJavascriptInterface(ZBi.Javascript_Interface) as ZBi).execute("PhotoUploadCommand.choosePhoto", "{\"requestId\":8}")
        val chooserIntent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val chooser = Robolectric.buildActivity(ChoosePhoto.ChooserActivity::class.java, chooserIntent).setup().get()

        // the back key, or a tap outside it, cancels the chooser's dialog
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("javascript:ZBi.callback(\"8\",null,\"Selection canceled\")", shadowOf(page).lastLoadedUrl)
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun adClickOpensTheMicrositeItsRedirectsLeadTo() {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val port = server.address.port
        // A response length of -1 sends headers with no body, and the first hop's Location is
        // relative.
        server.createContext("/click") { it.responseHeaders.add("Location", "/hop"); it.sendResponseHeaders(302, -1); it.close() }
        // The second hop points at the zbi scheme, which the expected microsite URI shows turned
        // into http.
        server.createContext("/hop") { it.responseHeaders.add("Location", "zbi://127.0.0.1:$port/microsite"); it.sendResponseHeaders(302, -1); it.close() }
        server.createContext("/microsite") { it.sendResponseHeaders(200, -1); it.close() }
        server.start()
        try {
            // the ad slot of a screen
            val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
            val slot = FrameLayout(screen)
            val ad = MASTAdView(screen).apply { id = R.id.moceanAdView }
            slot.addView(ad)
            MoceanAdView(screen, slot)
            // A true return means the click was taken; the redirects are then followed while the
            // test polls.
            assertTrue(ad.adDelegate.adActivityEventHandler.onAdClicked(ad, "http://127.0.0.1:$port/click"))

            var opened: Intent? = null
            // Waits up to 15 s, since three local requests must complete before the microsite
            // screen starts.
            waitFor(15) { opened = shadowOf(screen).nextStartedActivity; opened != null }
            assertEquals(RenravelMicrositeActivity::class.java.name, opened!!.component!!.className)
            assertEquals(Uri.parse("http://127.0.0.1:$port/microsite"), opened!!.getParcelableExtra<Uri>(RenravelMicrositeActivity.EXTRA_URI))
        } finally {
            // stop(0) closes the server at once, whether the test passed or failed.
            server.stop(0)
        }
    }

    @Test
    fun fireWidgetTapOpensTheStory() {
        val app = RuntimeEnvironment.getApplication()
        // The widget's data extra carries the story id.
        BronzeWidgetBroadcastReceiver().onReceive(app, Intent().putExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA", "42"))
        val next = shadowOf(app).nextStartedActivity
        // The action is built from the package name rather than fixed.
        assertEquals(app.packageName + ".activities.MAIN_PHONE", next.action)
        assertEquals("42", next.getStringExtra("id"))
    }
}

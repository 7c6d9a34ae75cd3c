package start

import android.app.Activity
import android.app.Application
import android.app.PictureInPictureParams
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.location.Address
import android.location.Geocoder
import android.media.MediaPlayer
import android.media.session.MediaSession
import android.net.Uri
import android.os.Process
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TabHost
import android.widget.VideoView
import androidx.core.content.edit
import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.LocalOverrideFeatureManager
import java.io.File
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import org.json.JSONArray
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.util.DataSource

/** The parts of a device that the start and the tests give the programs (a WebView provider, flag overrides, ...). */
object Device {
    /**
     * The manifest's install-time permissions are granted, as a device grants them at install (INTERNET, the network
     * state, ...); the runtime ones (those that Robolectric's platform table names dangerous) wait for the user.
     */
    fun grantInstallPermissions(app: Application) = app.packageManager.let { pm ->
        shadowOf(app).grantPermissions(*pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
            .filter { runCatching { pm.getPermissionInfo(it, 0).protection != PermissionInfo.PROTECTION_DANGEROUS }.getOrDefault(true) }.toTypedArray())
    }

    /**
     * An uncaught exception is printed, as the JVM does, and the tests run on. Set before the first FirebaseApp: its
     * Crashlytics hands such an exception on to the handler that it finds and, finding none, ends the JVM, while an
     * SDK's thread can outlive its test (Firebase Sessions binds its service late and fails once the test's
     * environment is gone) and so end the other tests of the group.
     */
    fun printUncaughtExceptions() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.err.print("Exception in thread \"${thread.name}\" ")
            e.printStackTrace()
        }
    }

    /** A WebView provider is installed (the programs check for one before each web view). */
    fun installWebView() = ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })

    /** An app to share to, as a device has: Notes takes `ACTION_SEND` of `text/plain` (a share list built from the device's apps lists it). */
    fun shareApp(context: Context) = shadowOf(context.packageManager).run {
        val notes = ComponentName("com.example.notes", "com.example.notes.ShareActivity")
        addOrUpdateActivity(ActivityInfo().apply {
            packageName = notes.packageName; name = notes.className
            applicationInfo = ApplicationInfo().apply { packageName = notes.packageName; nonLocalizedLabel = "Notes" }
        })
        addIntentFilterForActivity(notes, IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** The local override of feature flag [key], as the feature settings store it: on, the value in the type of its fallback. */
    fun overrideFlag(context: Context, key: String, value: String) {
        val fallback = ConfigManager.getFeatureManagerDelegate().supportedFeatures.firstOrNull { it.key == key }?.fallbackState
        ConfigManager.overridePreferences(context).edit(commit = true) {
            putBoolean(LocalOverrideFeatureManager.overrideKey(key), true)
            when (fallback) {
                is Boolean -> putBoolean(key, value.toBoolean())
                is Int -> putInt(key, value.toInt())
                else -> putString(key, value)
            }
        }
    }

    /**
     * A media session's controllers reach it, as the system's session service connects them (Robolectric's has no
     * sessions): a call of a controller on the session's token (play, playFromUri, stop, sendCommand, ...) goes to the
     * session's callback (onPlay, onPlayFromUri, onStop, onCommand, ...) with the caller's package, pid and uid.
     */
    fun connectSession(session: MediaSession) {
        val binder = MediaSession.Token::class.java.getDeclaredField("mBinder").apply { isAccessible = true }
        val controller = binder.get(session.sessionToken)
        val callback = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session)
        val type = Class.forName("android.media.session.ISessionController")
        binder.set(session.sessionToken, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            val a = args.orEmpty()
            val on = callback.javaClass.methods.firstOrNull { it.name == "on" + method.name.removePrefix("send").replaceFirstChar(Char::uppercase) && it.parameterCount == a.size + 2 }
            if (on == null) method.invoke(controller, *a) else on.invoke(callback, a[0], Process.myPid(), Process.myUid(), *a.drop(1).toTypedArray())
        })
    }

    /**
     * Media that the platform's MediaPlayer plays is prepared at once, plays for its length on the device clock and
     * completes: a WAV file of the data folder (served on localhost) lasts as long as it is, other media 3 s.
     */
    fun playMedia() = ShadowMediaPlayer.setMediaInfoProvider { source ->
        val uri = (DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source) as String?)?.let(Uri::parse)
        val file = uri?.takeIf { it.host == "localhost" }?.path?.let { File(Start.data, it) }?.takeIf { it.isFile }
        val wav = file?.readBytes()?.takeIf { it.size > 44 && String(it, 0, 4) == "RIFF" }
        // a WAV's length: its data's bytes over its byte rate (header offset 28)
        ShadowMediaPlayer.MediaInfo(wav?.let { ((it.size - 44) * 1000L / ByteBuffer.wrap(it, 28, 4).order(ByteOrder.LITTLE_ENDIAN).int).toInt() } ?: 3000, 0)
    }
}

/**
 * A VideoView that plays its video through the platform's MediaPlayer (Robolectric's own plays nothing). As on a
 * device, the video opens while the view is visible (it has a surface then), else when it is started; a start before
 * the video is set (or while it prepares) plays it once prepared, and a null video opens nothing.
 */
@Implements(VideoView::class)
class PlayingVideoView : ShadowVideoView() {
    private var player: MediaPlayer? = null
    private var prepared = false
    private var playing = false

    private fun open() = MediaPlayer().also { player = it; prepared = false }.apply {
        setOnPreparedListener { prepared = true; onPreparedListener?.onPrepared(it); if (playing) it.start() }
        setOnCompletionListener { playing = false; onCompletionListener?.onCompletion(it) }
        setOnErrorListener { mp, what, extra -> onErrorListener?.onError(mp, what, extra) ?: false }
        setDataSource(videoURIString)
        prepareAsync()
    }

    @Implementation override fun setVideoURI(uri: Uri?) {
        super.setVideoURI(uri)
        if (uri == null) return
        player?.release(); player = null; prepared = false
        if (realView.visibility == View.VISIBLE) open()
    }

    @Implementation override fun start() {
        super.start(); playing = true
        if (player == null) videoURIString?.let { open() } else if (prepared) player?.start()
    }
    @Implementation override fun pause() { super.pause(); playing = false; if (prepared) player?.pause() }
    @Implementation override fun stopPlayback() { super.stopPlayback(); player?.release(); player = null; prepared = false; playing = false }
    @Implementation override fun isPlaying() = player?.isPlaying ?: false
    @Implementation override fun getDuration() = if (prepared) player!!.duration else -1
    @Implementation override fun getCurrentPosition() = if (prepared) player!!.currentPosition else 0
}

/**
 * A web view that loads its page from the stand-in server: its client hears that the page started and finished
 * (onPageStarted, onPageFinished), as on a device, for a page given by address or as data; a page that sends the browser
 * on to another address (`<meta http-equiv="refresh" content="0; url=...">`) goes there, its client asked first, as on
 * a device; a page that can't be reached (a refused connection) goes to the client's onReceivedError, an HTTP error
 * answer (404, ...) to its onReceivedHttpError (the printout says so), between start and finish. The scripts that the
 * app runs in the page (evaluateJavascript, a `javascript:` address, which loads no page) are kept for the printout.
 */
@Implements(WebView::class)
class PageWebView : ShadowWebView() {
    /** The scripts that the app ran in the page, in order, and how many of them the printout has shown. */
    val scripts: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    var scriptsShown = 0

    @Implementation override fun loadUrl(url: String?) {
        if (url?.startsWith("javascript:") == true) { scripts += url; return } // the page stays: no page load
        super.loadUrl(url)
        val view = realView as WebView
        view.post { webViewClient?.onPageStarted(view, url, null) }
        val next = url?.takeIf { it.startsWith("http://localhost") }?.let { fetch(it, view) }
        view.post { webViewClient?.onPageFinished(view, url) }
        next?.let { view.post { if (webViewClient?.shouldOverrideUrlLoading(view, request(it)) != true) view.loadUrl(it) } }
    }

    /** A page given as data: its address for the client is its history address (none: about:blank), as a device gives it. */
    @Implementation override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        val view = realView as WebView
        val url = historyUrl?.takeIf { it.isNotEmpty() } ?: "about:blank"
        view.post { webViewClient?.onPageStarted(view, url, null) }
        view.post { webViewClient?.onPageFinished(view, url) }
    }

    @Implementation override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        script?.let { scripts += it }
    }

    /** Fetches the page at [url]; a failed load goes to the client; the address that the page sends the browser on to, if any. */
    private fun fetch(url: String, view: WebView): String? {
        val connection = URL(url).openConnection() as HttpURLConnection
        val code = runCatching { connection.responseCode }.getOrDefault(-1)
        if (code !in 200..399) println("  page not loaded: $url " + if (code == -1) "net::ERR_CONNECTION_REFUSED" else "$code ${connection.responseMessage}")
        if (code == -1) view.post { webViewClient?.onReceivedError(view, request(url), refused) }
        if (code >= 400) view.post { webViewClient?.onReceivedHttpError(view, request(url),
            WebResourceResponse("text/html", "utf-8", code, connection.responseMessage, emptyMap(), connection.errorStream)) }
        if (code !in 200..399) return null
        val page = runCatching { connection.inputStream.bufferedReader().readText() }.getOrNull() ?: return null
        return Regex("""http-equiv="refresh"\s+content="\d+;\s*url=([^"]+)"""").find(page)?.groupValues?.get(1)
    }

    companion object {
        /** The main frame's request for [url], as the web view hands it to its client. */
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        /** A refused connection, as the web view reports it to its client. */
        val refused = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        }
    }
}

/**
 * An activity whose picture-in-picture window keeps the params that it gives on entering and after (its actions), as the
 * system does (Robolectric's only sets a flag on entering, and the platform drops params on a device without the window).
 */
@Implements(Activity::class)
class PipActivity : ShadowActivity() {
    var params: PictureInPictureParams? = null

    @Implementation override fun enterPictureInPictureMode(params: PictureInPictureParams): Boolean { this.params = params; return super.enterPictureInPictureMode(params) }
    @Implementation fun setPictureInPictureParams(params: PictureInPictureParams) { this.params = params }
}

/** The device's TabHost, which hangs each tab's indicator on its TabWidget (Robolectric's hangs them all on the host, in one place). */
@Implements(TabHost::class)
class DeviceTabHost : ShadowViewGroup()

/** A tab's spec as the device's TabHost reads it (its indicator and content). */
@Implements(TabHost.TabSpec::class)
class DeviceTabSpec

/** The device's geocoder: knows the zip codes of the data folder's `geocoder.json` ([{zip, place, state, lat, lon}]). */
@Implements(Geocoder::class)
class ZipGeocoder {
    companion object {
        @JvmStatic @Implementation fun isPresent() = true

        fun places(): List<Address> = JSONArray(File(Start.data, "geocoder.json").readText()).let { places ->
            (0 until places.length()).map { places.getJSONObject(it) }.map { p ->
                Address(Locale.US).apply {
                    countryCode = "US"; postalCode = p.getString("zip"); locality = p.getString("place"); adminArea = p.getString("state")
                    latitude = p.getDouble("lat"); longitude = p.getDouble("lon")
                    setAddressLine(0, "$locality, $adminArea $postalCode, USA")
                }
            }
        }
    }

    @Implementation
    fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(places().filter { it.postalCode == name }.toMutableList())

    @Implementation
    fun getFromLocation(lat: Double, lon: Double, max: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(places().filter { it.latitude == lat && it.longitude == lon }.toMutableList())
}

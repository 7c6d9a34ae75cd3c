package start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.pluginapi.config.GlobalConfigProvider
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import standin.StandInServer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Starts one of the programs under Robolectric as a user opens it: its Application, then its launcher
 * activity (optionally with a deep link, an action or extras), with the stand-in server serving a data
 * folder on the port that the program's settings name. Prints the screen's texts, writes a screenshot
 * after each step, and runs the steps given (Steps.kt):
 *   tap:ID_OR_TEXT   type:ID=TEXT   ime:ACTION   key:NAME   longkey:NAME   back   home   broadcast:ACTION [K=V]
 *   widget:PROVIDER   push:ALERT [K=V]   notification:KEY   js:NAME.METHOD(ARGS)   pip:TITLE   fcm:K=V ...   wait:MS   shot:NAME
 * mvn -B -q test-compile exec:java@run -Dstart="main data/main [--link URI] [--action A] [--extra K=V] [--flag K=V] [--tablet] [steps]"
 */
object Start {
    /** The display: a phone's 1080x1920 screen (xxhdpi: 360x640 dp), or a TV's 1920x1080 (xhdpi: 960x540 dp) */
    class Program(val application: String, val activity: String, val port: Int, val qualifiers: String = "w360dp-h640dp-xxhdpi")

    /** `--tablet`: a tablet's display instead, 1920x1200 (a large screen, hdpi: 1280x800 dp) */
    const val TABLET = "w1280dp-h800dp-xlarge-land-hdpi"
    private const val TV = "w960dp-h540dp-land-television-xhdpi"

    /** program -> its Application, its launcher activity, the stand-in port that its settings name and its display */
    val programs = mapOf(
        "main" to Program("start.MainProgramApplication", "com.cylara.activities.MainActivity", 18080),
        "tvweb" to Program("com.cylara.androidottweb.NewsApplication", "com.cylara.androidottweb.main.MainActivity", 18080, TV),
        "oldtv" to Program("start.OldTvProgramApplication", "com.brarelia.tv.app.VideoActivity", 18080, TV),
        "oldphone" to Program("start.OldPhoneProgramApplication", "com.brarelia.newsappui.activities.SplashActivity", 18080),
        "oldestphone" to Program("start.OldPhoneProgramApplication", "com.brarelia.newsappcommon.activities.SplashActivity", 18080),
    )

    /** Robolectric runs the test in its own class loader: the arguments travel as a system property. */
    val args: List<String> get() = System.getProperty("start.args", "").split('\u0001').filter { it.isNotEmpty() }

    @JvmStatic fun main(argv: Array<String>) = run(Launch::class.java, "start.args", argv.joinToString("\u0001"))

    /** Runs the Robolectric class [cls] with [value] in the system property [key] (its arguments), prints its failures and exits. */
    fun run(cls: Class<*>, key: String, value: String) {
        System.setProperty(key, value)
        val result = JUnitCore.runClasses(cls)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    /** The data folder that the stand-in server serves and the device's parts read (the geocoder's places, media). */
    val data: File get() = File(args.getOrNull(1) ?: "data/main")

    fun program(): Program = programs[args.firstOrNull() ?: "main"]
        ?: error("unknown program ${args.firstOrNull()}; one of ${programs.keys}")
}

/** Robolectric runner that takes the Application class from the program named on the command line. */
// (Robolectric 4.18 never calls an overridden buildGlobalConfig: its default global config is set statically.)
class ProgramRunner(cls: Class<*>) : RobolectricTestRunner(cls, defaultInjector()
    .bind(GlobalConfigProvider::class.java, GlobalConfigProvider { programConfig() }).build())

private fun programConfig(): Config {
    @Suppress("UNCHECKED_CAST")
    val app = Class.forName(Start.program().application) as Class<out Application>
    // the display is the screen that the steps lay windows out on
    return Config.Builder().setApplication(app).setQualifiers(if ("--tablet" in Start.args) Start.TABLET else Start.program().qualifiers)
        .setShadows(PlayingVideoView::class.java, ZipGeocoder::class.java, DeviceTabHost::class.java, DeviceTabSpec::class.java, PageWebView::class.java, PipActivity::class.java).build()
}

@RunWith(ProgramRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    private var shots = 0

    @Test fun launch() {
        val program = Start.program()
        val rest = Start.args.drop(1)
        val data = Start.data
        StandInServer(data, program.port).use { server ->
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val steps = mutableListOf<String>()
            val flags = mutableListOf<List<String>>()
            var i = 1
            while (i < rest.size) {
                when (rest[i]) {
                    "--link" -> intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(rest[++i]))
                    "--action" -> intent.setAction(rest[++i]).removeCategory(Intent.CATEGORY_LAUNCHER)
                    "--extra" -> rest[++i].split("=", limit = 2).let { (k, v) ->
                        if (v == "true" || v == "false") intent.putExtra(k, v.toBoolean()) else intent.putExtra(k, v)
                    }
                    "--flag" -> flags += rest[++i].split("=", limit = 2)
                    "--tablet" -> {} // the display (programConfig)
                    else -> steps += rest[i]
                }
                i++
            }
            val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
            // the manifest's content providers (androidx.startup, ...), which Robolectric does not install
            app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<android.content.ContentProvider>, it.authority)
            }
            println("Application: " + app.javaClass.name)
            println("Stand-in server: http://localhost:${server.port} serving ${data.absolutePath}")
            // the device: a WebView provider, comScore's natives, media that plays, the running audio service, an app to share to, flags
            Device.installWebView()
            Device.playMedia()
            ComscoreNatives.answerMissing()
            (app as? MainProgramApplication)?.let { services[it.audioService.javaClass.name] = it.audioService }
            Device.shareApp(app)
            flags.forEach { (key, value) -> Device.overrideFlag(app, key, value) }
            // Robolectric keeps the services and the activities started in two lists: the order asked for is kept beside them
            val instrumentation = shadowOf(InstrumentationRegistry.getInstrumentation())
            for ((list, service) in listOf("startedServices" to true, "startedActivitiesForResults" to false)) {
                val started = ReflectionHelpers.getField<List<Any>>(instrumentation, list).onEach { asked += service }
                ReflectionHelpers.setField(instrumentation, list, object : ArrayList<Any>(started) {
                    override fun add(element: Any) = super.add(element).also { asked += service }
                })
            }
            // frames come at 60 Hz on the device clock: animations, endless ones too, run as the clock runs (settle)
            ShadowChoreographer.setPaused(true)
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
            // an action opens the activity whose manifest filter takes it, as a device resolves it
            val target = intent.takeIf { it.action != Intent.ACTION_MAIN && it.data == null }
                ?.resolveActivity(app.packageManager)?.className ?: program.activity
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(target) as Class<Activity>
            intent.setClassName(app, target)
            println("Activity: ${cls.name} ${intent.action} ${intent.data ?: ""}")
            val controller: ActivityController<Activity> = Robolectric.buildActivity(cls, intent).setup()
                .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }.windowFocusChanged(true) // a frame: the window laid out
            // the user: the activities opened, the steps, what is seen (the screen's frames drawn as the clock runs)
            val user = Steps(controller).also { this.user = it }
            settle(2000)
            user.show("launch")
            for (step in steps) {
                println("> $step")
                when {
                    step.startsWith("wait:") -> settle(step.substring(5).toLong())
                    step.startsWith("shot:") -> { user.show(step.substring(5)); continue }
                    !user.run(step) -> println("  unknown step")
                }
                settle(500)
                user.show("step${++shots}")
            }
            println("Requests served: ${server.requests.size}")
        }
    }

    /** The services running, by class: a start command goes to the running one, as on a device. */
    private val services = mutableMapOf<String, android.app.Service>()

    /** The services (true) and the activities (false) started, in the order the app asked for them */
    private val asked = java.util.concurrent.ConcurrentLinkedQueue<Boolean>()

    /** The user's activities, followed as the clock runs (settle) */
    private var user: Steps? = null

    /**
     * Lets [ms] pass, on the device clock (the main looper runs what falls due: delayed posts, animations, media) and in
     * real time, in steps of 100 ms (a frame drawn after each), while background work (network, Rx, coroutines) completes; starts the services started
     * and opens the activities started, in the order asked for, as a device's main thread takes them, and closes those finished (a finished
     * screen's one below comes back at once, as on a device).
     */
    private fun settle(ms: Long) {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        for (step in 0 until (ms + 99) / 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Steps.frame()
            generateSequence { asked.poll() }.forEach { service -> if (!service) user?.follow() else shadowOf(app).nextStartedService?.let { intent ->
                val name = intent.component?.className ?: return@let
                println("  service $name")
                @Suppress("UNCHECKED_CAST")
                val cls = runCatching { Class.forName(name) as Class<android.app.Service> }.getOrNull() ?: return@let
                services.getOrPut(name) { Robolectric.buildService(cls, intent).create().get() }.onStartCommand(intent, 0, 1)
            } }
            user?.follow()
            Thread.sleep(100)
        }
    }
}

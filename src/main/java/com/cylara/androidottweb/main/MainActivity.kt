/*
 * Hosts the web app in one activity. onCreate inflates the views, subscribes to RxEventBus and
 * creates the WebAppLauncher and helpers that later callbacks depend on. Bus events are handled by
 * type: they can finish the activity, reload the app, hide the splash, keep the screen on, pass ad
 * responses to page JavaScript or speak text. onStart hands the launch URI to the launcher once
 * and starts a Branch session, while onResume and onPause resume the web view after a delay and
 * pause it. Short back presses are swallowed, and long presses toggle a debug menu.
 */
package com.cylara.androidottweb.main

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.cylara.androidottweb.databinding.ActivityMainBinding
import com.cylara.androidottweb.events.APSFailureEvent
import com.cylara.androidottweb.events.APSSuccessEvent
import com.cylara.androidottweb.events.DebugRefreshEvent
import com.cylara.androidottweb.events.DismissSplashEvent
import com.cylara.androidottweb.events.IsPlayingEvent
import com.cylara.androidottweb.events.RxEventBus
import com.cylara.androidottweb.events.ShutdownEvent
import com.cylara.androidottweb.events.SpeechEvent
import com.cylara.androidottweb.receivers.TVChangeReceiver
import com.cylara.androidottweb.utils.MediaFocus
import com.cylara.androidottweb.utils.NBCLog
import com.cylara.androidottweb.utils.TextToSpeechHelper
import com.cylara.androidottweb.video.PlayerUtils
import com.cylara.androidottweb.web.NewsWebView
import com.cylara.androidottweb.web.WebAppLauncher
import io.branch.referral.Branch
import io.reactivex.disposables.Disposable

/**
 * Main activity class for managing the application's lifecycle and functionalities.
 *
 * This class handles intent-related functionality, initializing and launching the web view,
 * reacting to app events and handling hardware key events.
 * It also includes a debug menu for the debug build, hidden from release builds.
 *
 */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * Registered in setupEvents for HDMI audio plug broadcasts and unregistered in onDestroy.
     */
    private val tvChangeReceiver = TVChangeReceiver()

    private val TAG = "OTTWEB"

    /**
     * Created on the first onResume and reused, so onPause can cancel that same instance with
     * removeCallbacks.
     */
    private lateinit var restoreWebViewRunnable: Runnable
    /**
     * Bus subscription, disposed in onDestroy so the finished activity stops reacting to events.
     */
    private lateinit var events: Disposable

    private lateinit var webAppLauncher: WebAppLauncher
    private lateinit var mediaFocus: MediaFocus;
    private lateinit var textToSpeechHelper: TextToSpeechHelper;
    /**
     * Milliseconds before the debug hint hides again (20 s).
     */
    private val DEBUG_HIDE_DELAY = 20000L
    /**
     * Milliseconds the web view waits after onResume before resuming (1 s).
     */
    private val WEBVIEW_RESTORE_DELAY = 1000L

    /**
     * Counts back long presses toward DEBUG_MENU_ACTIVATE_COUNT; it is reset only when that count
     * opens the menu.
     */
    private var debugPressCount = 0
    private val DEBUG_MENU_ACTIVATE_COUNT = 3
    /**
     * Fixed to true here, so setupDebug shows no hint and the debug menu needs three long presses.
     */
    private val isRelease = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        mediaFocus = MediaFocus(this);
        textToSpeechHelper = TextToSpeechHelper()
        setupEvents()
        // This must run in onCreate because onStart calls webAppLauncher.start.
        setupWebView(binding.webView)
        setupDebug()
    }

    private fun setupEvents() {
        // No scheduler is applied, so each branch runs on the thread that called
        // RxEventBus.sendEvent; event types not listed are ignored.
        events = RxEventBus.getEvents().subscribe ({
            if (it is ShutdownEvent) {
                finish()
            } else if (it is DebugRefreshEvent) {
                webAppLauncher.reload()
            } else if (it is DismissSplashEvent) {
                binding.splash.visibility = View.GONE
            } else if (it is IsPlayingEvent) {
                PlayerUtils.setKeepScreenOn(this, window, it.isPlaying)
            } else if (it is APSSuccessEvent) {
                binding.webView.invokeJSAPSSuccessEvent(it.response)
            } else if (it is APSFailureEvent) {
                binding.webView.invokeJSAPSFailureEvent(it.response)
            } else if (it is SpeechEvent) {
                textToSpeechHelper.speak(it.speechText, it.append)
            }
        })

        registerReceiver(tvChangeReceiver, IntentFilter("android.media.action.HDMI_AUDIO_PLUG"))
    }
    override fun onStart() {
        super.onStart()
        mediaFocus.acquireMediaFocus()
        // Clearing the data after start means a later onStart, for example after returning from
        // the background, gets null instead of the same URI, unless onNewIntent has supplied a new
        // one.
        webAppLauncher.start(intent.data)
        intent.data = null
        initBranch()
    }

    override fun onResume() {
        super.onResume()
        // Resume the WebView and its timers after a short delay.
        if (!this::restoreWebViewRunnable.isInitialized) {
            restoreWebViewRunnable = Runnable {
                binding.webView.onResume()
                binding.webView.resumeTimers()
            }
        }
        // Posted on every resume and removed in onPause if the activity pauses within the
        // one-second delay.
        binding.webView.postDelayed(restoreWebViewRunnable, WEBVIEW_RESTORE_DELAY)
    }

    override fun onPause() {
        super.onPause()
        binding.webView.removeCallbacks(restoreWebViewRunnable)
        // WebView.pauseTimers pauses JavaScript timers for every WebView in the process, not just
        // this one.
        binding.webView.pauseTimers()
        binding.webView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mediaFocus.abandonMediaFocus()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(tvChangeReceiver);
        events.dispose()
        // The subscription is disposed before the launcher is destroyed, so no bus event can reach
        // it afterwards.
        webAppLauncher.destroy()
    }

    /**
     * Called when the activity receives a new intent, after it has been either launched
     * or reactivated.
     * @param intent The new intent that was started for the activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, the next onStart would read the data of the original launch intent
        // instead of this one.
        setIntent(intent)
        reInitBranch(intent)
    }

    /**
     * Initializes Branch io
     */
    private fun initBranch() {
        Branch.sessionBuilder(this).withData(if (intent != null) intent.data else null).init()
    }

    /**
     * Reinitialize the Branch io session.
     * @param intent - The new intent value
     */
    private fun reInitBranch(intent: Intent) {
        Branch.sessionBuilder(this)
            .reInit()
    }

    /**
     * Sets up the web view.
     * @param aWebView - WebView to set up
     */
    private fun setupWebView(aWebView: NewsWebView) {
        webAppLauncher = WebAppLauncher(aWebView)
    }

    private fun setupDebug() {
        if (!isRelease) {
            binding.debugHint.visibility = View.VISIBLE
            // The hint shows for DEBUG_HIDE_DELAY milliseconds and is then hidden again.
            binding.debugHint.postDelayed(
                {
                    binding.debugHint.visibility = View.GONE
                },
                DEBUG_HIDE_DELAY
            )
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Key presses are only logged here and then passed on unchanged.
        NBCLog.v(TAG, "onKeyDown $keyCode $event")
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        NBCLog.v(TAG, "onKeyUp $keyCode $event")

        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // We will be handling long-presses as well as regular clicks, avoid double handling
                // long clicks are handled in the onKeyLongPress() callback.
                return true
            }
        }

        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // An open menu closes on any long back press, and that press does not count toward
                // the next activation.
                if (binding.debugMenu.visibility == View.VISIBLE) {
                    binding.debugMenu.toggleMenuVisibility()
                    return true
                }

                ++debugPressCount

                if (!isRelease) {
                    binding.debugMenu.toggleMenuVisibility()
                } else if (debugPressCount == DEBUG_MENU_ACTIVATE_COUNT) {
                    binding.debugMenu.toggleMenuVisibility()
                    debugPressCount = 0
                }

                // Long back presses are always consumed, so the default long-press handling never
                // runs for them.
                return true
            }
        }

        return super.onKeyLongPress(keyCode, event)
    }
}

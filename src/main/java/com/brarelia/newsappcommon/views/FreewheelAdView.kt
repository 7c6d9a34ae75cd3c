/*
 * Hosts a FreewheelAdManager's ad in the inflated ad_surface layout and counts down the seconds
 * left. begin creates or reuses the manager and stores the content-playback callback. The manager
 * reports back through internalListener, which shows the view and starts the countdown when the ad
 * starts. On timeToPlay it runs that callback and hides the view. Playback controls forward to the
 * manager.
 */
package com.brarelia.newsappcommon.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.adsupport.FreewheelAdManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import java.lang.ref.WeakReference

open class FreewheelAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {
    var adManager: FreewheelAdManager? = null
    private val adContainer: FrameLayout
    private val progress: View
    private val time: TextView
    /**
     * Set by begin and invoked on timeToPlay, so begin must run before the manager calls
     * timeToPlay; reading it unset throws UninitializedPropertyAccessException.
     */
    private lateinit var currentPlayback: () -> Unit

    init {
        FrameLayout.inflate(context, R.layout.ad_surface, this)
        adContainer = findViewById(R.id.ad_container) as FrameLayout
        progress = findViewById(R.id.loadingProgress)
        time = findViewById(R.id.time_remaining) as TextView
    }


    /**
     * A single shared instance, so postRunnable can cancel a pending tick before posting another.
     */
    private val timeUpdateRunnable = TimeUpdateRunnable(this)

    private class TimeUpdateRunnable(adView: FreewheelAdView) : Runnable {

        // keep a weak reference to avoid leaking views
        private val adViewRef = WeakReference(adView)

        override fun run() {
            adViewRef.get()?.let { adView ->
                adView.adManager?.let { adManager ->
                    val remainingTime = adManager.getDurationMillis() - adManager.getProgressMillis()
                    adView.time.text = adView.resources.getString(R.string.ad_time, (remainingTime).div(1000))
                    // Reschedules itself each second only while the view is visible and the ad has
                    // started; otherwise ticking stops until postRunnable runs again.
                    if (adView.visibility == VISIBLE && adManager.hasStarted) {
                        adView.postRunnable(1000)
                    }
                }
            }
        }
    }

    /**
     * Removing first keeps at most one tick queued, so repeated calls don't speed up the
     * countdown.
     */
    internal fun postRunnable(delay: Long = 0) {
        removeCallbacks(timeUpdateRunnable)
        postDelayed(timeUpdateRunnable, delay)
    }

    private val internalListener = object : FreewheelAdManager.Listener {
        override fun onPrepared() {
        }

        override fun onStart(adDuration: Long) {
            progress.visibility = View.GONE
            visibility = View.VISIBLE
            postRunnable()
        }

        override fun timeToPlay() {
            currentPlayback()
            visibility = View.GONE
        }

        override fun onEnd() {
            visibility = View.GONE
        }

        override fun onPause() {
            updatePlayPause()
        }

        override fun onResume() {
            updatePlayPause()
        }
    }

    open fun play() {
        adManager?.resume()
    }

    open fun pause() {
        adManager?.pause()
    }


    open fun onDestroy() {
        adManager?.onDestroy()
        adManager?.dispose()
    }

    fun togglePlayPause() {
        adManager?.run {
            when {
                isPlaying -> this@FreewheelAdView.pause()
                else -> this@FreewheelAdView.play()
            }
        }
    }

    /**
     * Empty hook that subclasses override to refresh play/pause controls when the manager reports
     * a pause or resume.
     */
    protected open fun updatePlayPause() {
    }

    /**
     * True only when a manager exists, has not rolled, has an active slot and was built for a
     * video with the same freewheelTarget as videoInfo.
     */
    private fun rollingAdTargetsVideoInfo(videoInfo: NBCVideoInfo): Boolean {
        var currentVideoHasTarget = false
        if (adManager != null && adManager!!.hasRolled == false && adManager!!.hasActiveSlot){
            currentVideoHasTarget = adManager?.videoInfo?.videoItem?.freewheelTarget == videoInfo.videoItem.freewheelTarget
            NBCLog.d("Freewheel", "Rolling Ad target: " + adManager?.videoInfo?.videoItem?.freewheelTarget)
            NBCLog.d("Freewheel", "Next Ad target: " + videoInfo.videoItem.freewheelTarget)
        }

        return currentVideoHasTarget
    }

    fun begin(videoInfo: NBCVideoInfo, playback: () -> Unit ) {
        currentPlayback = playback
        if(!rollingAdTargetsVideoInfo(videoInfo)) {
            adManager?.dispose()
            // Checked before replacing, so onStart and onResume run only on the first manager this
            // view creates, not on later replacements.
            val created = adManager == null
            adManager = FreewheelAdManager(videoInfo, adContainer, internalListener)
            if (created) {
                adManager!!.onStart()
                adManager!!.onResume()
            }
            adManager!!.begin()
        } else {
            // Same target and not yet rolled: the existing manager is kept and only told a clip
            // started.
            adManager!!.trackOnClipStart()
        }
    }
}

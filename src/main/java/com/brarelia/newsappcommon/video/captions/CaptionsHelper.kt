/*
 * Drives caption display for a video from one stored preference. The enabled property reads that
 * preference on every access, and setting it saves the value, runs the enable or disable path, and
 * forwards it to the cast manager when one exists. Subclasses supply the player-specific hooks,
 * and prepareCaptions runs their setup before the first refresh. captionsHelperFor picks the
 * subclass: a MediaPlayer on API 16 and above, then an EMVideoView, else a no-op helper.
 */
package com.brarelia.newsappcommon.video.captions

import android.content.SharedPreferences
import android.content.res.Resources
import android.media.MediaPlayer
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.devbrackets.android.exomedia.EMVideoView
import de.greenrobot.event.EventBus

abstract class CaptionsHelper(
        protected val newsItem: NewsItem,
        protected val captionsView: TextView
) {
    protected var captionsAvailable = false

    protected val prefs: SharedPreferences = D.I().sharedPreferences
    private val resources: Resources = D.I().resources
    protected val eventTracker: AnalyticsEventTracker = D.I().eventTracker
    private val eventBus: EventBus = D.I().eventBus
    private val captionStyler: CaptionStyler = D.I().captionStyler
    private val castManager: CastManager? = D.I().castManager

    protected var enabled: Boolean
        get() = prefs.getBoolean(VIDEO_CAPTIONS_PREF, false)
        set(isEnabled) {
            val editor = prefs.edit().apply {
                putBoolean(VIDEO_CAPTIONS_PREF, isEnabled)
            }
            // apply writes to storage asynchronously but updates the in-memory value at once, so
            // the getter sees the new value right away.
            editor.apply()
            if (isEnabled) {
                handleCaptionsEnabled()
            } else {
                handleCaptionsDisabled()
            }
            castManager?.setCaptionsEnabled(isEnabled)
        }

    abstract fun onEnableCaptions()
    abstract fun onDisableCaptions()
    abstract fun onPrepareCaptions()

    fun toggleCaptions() {
        enabled = !enabled
    }

    fun prepareCaptions() {
        onPrepareCaptions()
        refreshCaptions()
    }

    fun refreshCaptions() {
        // Re-assigning the stored value reruns the enable or disable path, reapplying the saved
        // choice to the current player.
        enabled = prefs.getBoolean(VIDEO_CAPTIONS_PREF, false)
        captionStyler.setupCaptionStyle(captionsView)
    }

    private fun handleCaptionsEnabled() {
        // A null or empty caption URL shows the message instead of enabling, but the preference
        // stays true.
        if (TextUtils.isEmpty(newsItem.captionUrl)) {
            showNoCaptionsMessage()

        } else {
            onEnableCaptions()
        }
    }

    private fun handleCaptionsDisabled() {
        onDisableCaptions()
        // An empty caption hides the view.
        populateCaption(captionsView, "")
    }

    protected fun showNoCaptionsMessage() {
        val toast = Toast.makeText(D.I().context,
                R.string.no_video_captions, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.TOP, 0, 0)
        toast.show()
    }

    private val extraWsPattern = Regex("[ ]{2,}")

    protected fun populateCaption(textView: TextView, caption: String) {
        if (TextUtils.isEmpty(caption)) {
            textView.visibility = View.GONE

        } else {
            // collapse runs of spaces
            val trimmedCaption = caption.replace(extraWsPattern, " ")
            val spannable = SpannableString(trimmedCaption)
            spannable.setSpan(BackgroundColorSpan(D.I().captionStyler.backgroundColor), 0, trimmedCaption.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = spannable
            textView.visibility = View.VISIBLE
        }
    }
}

@JvmField
var VIDEO_CAPTIONS_PREF = "VideoCaptionsEnabled"

fun captionsHelperFor(newsItem: NewsItem,
                      mediaPlayer: MediaPlayer?,
                      videoView: View,
                      captionsView: TextView): CaptionsHelper {
    return when {
        // Branch order matters: a non-null MediaPlayer wins even when the view is an EMVideoView.
        mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> {
            MediaPlayerCaptionsHelper(mediaPlayer, newsItem, captionsView)
        }
        videoView is EMVideoView -> {
            ExoCaptionsHelper(videoView, newsItem, captionsView)
        }
        else -> {
            NoOpCaptionsHelper(newsItem, captionsView)
        }
    }
}

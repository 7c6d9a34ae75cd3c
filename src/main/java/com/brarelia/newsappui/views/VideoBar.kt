/*
 * A horizontal bar that inflates its own layout and wires a share button, a captions toggle, a
 * save/unsave pair and a cast button. Share and caption taps are forwarded to the attached
 * Listener. Save and unsave taps set isSaved, whose observer redraws the buttons, and persist the
 * change through the model store. Cast visibility follows CastManager support, the captions icon
 * follows a shared preference, and takeControlOfChromecast binds the cast button to the manager.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.model.store.NBCModelStore
import com.brarelia.newsappcommon.rx.ReportErrorObserverWithToast
import com.brarelia.newsappcommon.video.captions.VIDEO_CAPTIONS_PREF
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.utils.ShareUtils
import kotlin.properties.Delegates
import rx.android.schedulers.AndroidSchedulers

/**
 * A LinearLayout which houses some Share, Save, and Cast buttons
 */
class VideoBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker
    private val modelStore: NBCModelStore = D.I().nbcModelStore
    private val castManager: CastManager = D.I().castManager


    private val videoBarShare: ImageView
    private val videoBarCast: MediaRouteButton
    private val videoBarCC: ImageView
    private val videoBarSaveItem: ImageView
    private val videoBarUnsaveItem: ImageView

    /**
     * The observable delegate fires on every assignment, even with an unchanged value, so each set
     * redraws the buttons; exactly one of save and unsave is visible at a time.
     */
    var isSaved: Boolean by Delegates.observable(false, {
        prop, old, new ->
        updateVideoBarButtons()
    });
    var listener: Listener? = null

    init {
        LinearLayout.inflate(context, R.layout.videobar, this)
        videoBarShare = findViewById(R.id.videoBarShare) as ImageView
        videoBarCast = findViewById(R.id.videoBarCast) as MediaRouteButton
        videoBarCC = findViewById(R.id.videoBarCC) as ImageView
        videoBarSaveItem = findViewById(R.id.videoBarSaveItem) as ImageView
        videoBarUnsaveItem = findViewById(R.id.videoBarUnsaveItem) as ImageView

        videoBarShare.setOnClickListener {
            listener?.onShare()
        }
        // The icon is refreshed after the listener runs, so it shows whatever preference value the
        // listener left behind.
        videoBarCC.setOnClickListener {
            listener?.onCaptionChanged()
            setupCCButton()
        }
        videoBarSaveItem.setOnClickListener {
            onSaveChanged(true)
        }
        videoBarUnsaveItem.setOnClickListener {
            onSaveChanged(false)
        }
    }

    fun takeControlOfChromecast() {
        castManager.associateWithButton(videoBarCast)
        updateVideoBarButtons()
    }

    /**
     * The flag and icons change first; the store write and analytics happen only if a listener is
     * attached, because itemId comes from it.
     */
    private fun onSaveChanged(saved: Boolean) {
        isSaved = saved
        listener?.itemId?.let { itemId ->
            if (saved) {
                eventTracker.trackEventSave()
            } else {
                eventTracker.trackEventUnSave()
            }

            // Results are observed on the main thread because both the success toast and the error
            // toast use the view's context; a failure shows R.string.error_saving.
            modelStore.setSaved(itemId, saved)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ReportErrorObserverWithToast<Unit>("setSvaed", context, R.string.error_saving) {
                        override fun onNext(t: Unit) {
                            ShareUtils.showSavedToast(saved, context)
                        }
                    })

            // Saves are tracked twice, as a save event and as a basic action; unsaves only once.
            if (saved) {
                eventTracker.trackBasicAction(AnalyticsAction.CLICKED_SAVE_NEWS_ITEM)
            }
        }

    }

    /**
     * Supplies the id used for persisting saves and receives share and caption taps.
     */
    interface Listener {
        val itemId: String
        fun onShare()
        fun onCaptionChanged()
    }

    private fun visible(view: View, vis: Boolean) {
        view.visibility = if (vis) View.VISIBLE else View.GONE
    }

    /**
     * Safe to call repeatedly; it recomputes every button from the current cast support, isSaved
     * and the captions preference.
     */
    fun updateVideoBarButtons() {
        visible(videoBarCast, castManager.isCastSupported)
        videoBarCast.setEnabled(castManager.isCastSupported)
        visible(videoBarSaveItem, !isSaved)
        visible(videoBarUnsaveItem, isSaved)
        setupCCButton()
    }

    private fun setupCCButton() {
        // Below Jelly Bean the captions button is hidden and the preference is not read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            videoBarCC.visibility = View.GONE
        } else {
            videoBarCC.visibility = View.VISIBLE
            var captionsOn = D.I().sharedPreferences.getBoolean(VIDEO_CAPTIONS_PREF, false)

            // Captions on shows btn_cc; off, or an unset preference (default false), shows
            // btn_cc_down.
            val drawableId = if (captionsOn) R.drawable.btn_cc else R.drawable.btn_cc_down
            videoBarCC.setImageDrawable(ContextCompat.getDrawable(context, drawableId))
        }
    }
}

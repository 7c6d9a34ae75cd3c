/*
 * Extends NBCMediaController with fullscreen, captions, picture-in-picture and share buttons whose
 * clicks the caller supplies. The fullscreen and captions wrappers run the caller's handler first
 * and then redraw the icon, so the icon shows the state the handler just set. show also redraws
 * the fullscreen icon from PipOverlayManager. The captions icon comes from the
 * VideoCaptionsEnabled shared preference, and the fullscreen button is hidden unless the
 * large-layout resource flag is true.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.analytics.AnalyticsAction
import com.cylara.injection.AppModule
import com.cylara.utils.ActivityStarter

class PipMediaController
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet?  = null,
        defStyle: Int = 0
) : NBCMediaController(context, attrs, defStyle) {

    private val fullscreen: ImageButton
        get() = findViewById(R.id.fullscreen)

    private val captions: ImageButton
        get() = findViewById(R.id.captions)

    private val pip_toggle: ImageButton
        get() = findViewById(R.id.pip_toggle)

    private val share: ImageButton
        get() = findViewById(R.id.share)

    init {
        setupCCButton()
        if (!resources.getBoolean(R.bool.isLargeLayout)) {
            fullscreen.visibility = View.GONE
        }
    }

    fun setFullScreenButtonClick(click: View.OnClickListener?) {
        fullscreen.setOnClickListener { view ->
            click?.onClick(view)
            setupFullScreenButton()
        }
    }

    private fun setupFullScreenButton() {
        if (PipOverlayManager.isFullScreen()) {
            fullscreen.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fullscreen_exit))
        } else {
            fullscreen.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fullscreen_enter))
        }
    }

    fun setCCToggleClick(click: View.OnClickListener) {
        captions.setOnClickListener { view ->
            click.onClick(view)
            setupCCButton()
        }
    }

    fun setPipToggleClick(click: View.OnClickListener) {
        pip_toggle.setOnClickListener(click)
    }

    fun setShareContents(title: String?, id: String?, adobeMap: Map<String, String>) {
        // Each call replaces the previous listener, so the latest title, id and map are the ones
        // shared.
        share.setOnClickListener { ActivityStarter.showSystemShareDialog(context, title, id, AnalyticsAction.VIDEO_SHARE, adobeMap) }
    }

    override fun show(timeout: Int) {
        super.show(timeout)
        setupFullScreenButton()
    }

    private fun setupCCButton() {
        // Enabled captions show btn_cc, and disabled or unset ones show btn_cc_down.
        val id = if (AppModule.sharedPreferences.getBoolean("VideoCaptionsEnabled", false)) {
            R.drawable.btn_cc
        } else {
            R.drawable.btn_cc_down
        }
        captions.setImageDrawable(ContextCompat.getDrawable(context, id))
    }
}

/*
 * An ad view with a visit-ad button and a play/pause toggle; its icon is refreshed from the ad
 * manager's playing state after every play or pause.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import com.cylara.R
import rx.Subscription

class MobileFreewheelAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FreewheelAdView(context, attrs, defStyle) {

    private var lifecycleSubscription: Subscription? = null

    init {
        // Does nothing while adManager is null.
        binding.visitAdButton.setOnClickListener {
            adManager?.let {
                it.visitAd()
            }
        }
        binding.playPause.setOnClickListener { togglePlayPause() }
    }

    override fun play() {
        super.play()
        updatePlayPause()
    }

    override fun pause() {
        super.pause()
        updatePlayPause()
    }

    /**
     * While playing the button shows no icon, and while paused it shows the play image. If
     * adManager is null the icon is left as it was.
     */
    override fun updatePlayPause() {
        adManager?.apply {
            if (isPlaying) {
                binding.playPause.setImageDrawable(null)
            } else {
                binding.playPause.setImageResource(R.drawable.btn_play)
            }
        }
    }

    fun removePlayBtn() {
        binding.playPause.setImageDrawable(null)
    }

    /**
     * Unsubscribes before the superclass tears the view down.
     */
    override fun onDestroy() {
        lifecycleSubscription?.unsubscribe()

        super.onDestroy()
    }
}

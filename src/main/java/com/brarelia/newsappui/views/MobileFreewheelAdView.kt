/*
 * Extends FreewheelAdView with a visit-ad button and a play/pause toggle whose icon is refreshed
 * after every play and pause. It also forwards a fragment's lifecycle events to the ad manager
 * through one Rx subscription, which onDestroy ends.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.newsappui.R
import com.brarelia.newsappui.fragments.NBCFragment

import rx.Observable
import rx.Subscription

class MobileFreewheelAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        FreewheelAdView(context, attrs, defStyle) {
    private val pauseButton: ImageView
    private var lifecycleSubscription: Subscription? = null

    init {
        // The visit click is skipped while adManager is null.
        findViewById<View>(R.id.visit_ad_button).setOnClickListener { adManager?.visitAd() }
        pauseButton = findViewById<ImageView>(R.id.play_pause).apply { setOnClickListener { togglePlayPause() } }
    }


    override fun play() {
        super.play()
        updatePlayPause()
    }

    override fun pause() {
        super.pause()
        updatePlayPause()
    }

    override fun updatePlayPause() {
        // With no ad manager the icon is left unchanged; while the ad plays the icon is cleared,
        // and otherwise the play drawable is shown.
        if (adManager != null) {
            when {
                adManager!!.isPlaying -> pauseButton.setImageDrawable(null)
                else -> pauseButton.setImageResource(R.drawable.btn_play)
            }
        }
    }

    public override fun onDestroy() {
        lifecycleSubscription?.unsubscribe()
        super.onDestroy()
    }

    fun registerLifecycle(lifecycleObservable: Observable<NBCFragment.Lifecycle>) {
        // Only the latest subscription is stored. A Destroy event tears the view down through
        // onDestroy, which also unsubscribes, and any other event is ignored.
        lifecycleSubscription = lifecycleObservable.subscribe {
            when (it) {
                is NBCFragment.Lifecycle.Resume -> adManager?.onResume()
                is NBCFragment.Lifecycle.Start -> adManager?.onStart()
                is NBCFragment.Lifecycle.Stop -> adManager?.onStop()
                is NBCFragment.Lifecycle.Destroy -> onDestroy()
                else -> {}
            }
        }
    }
}

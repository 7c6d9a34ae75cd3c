package com.cylara.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.composables.DockedAudioPlayerState
import com.cylara.injection.AppModule
import com.cylara.model.structures.Analytics
import com.cylara.network.ConnectivityHelper
import de.greenrobot.event.EventBus
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Base of the main screen's tab and content fragments: registers with the bus while started, keeps
 * the page analytics last tracked, drives the pull-to-refresh view (R.id.refresher) of its layout,
 * and cancels subscriptions on pause/save-instance or on destroy.
 */
abstract class NBCFragment : Fragment() {

    @JvmField
    val eventBus: EventBus = AppModule.eventBus

    @JvmField
    val eventTracker: AnalyticsEventTracker = AppModule.eventTracker

    /**
     * Page analytics of the content shown, tracked again on each resume; null until the first load.
     */
    @JvmField
    var analytics: Analytics? = null

    @JvmField
    var refresher: SwipeRefreshLayout? = null

    protected val connectivityHelper: ConnectivityHelper = AppModule.connectivityHelper

    val newsActivity: MainActivity?
        get() = activity as? MainActivity

    // A fresh composite is made on each resume; until then added subscriptions are cancelled at once.
    private var unsubscribeOnPauseOrSaveInstance = CompositeSubscription().apply { unsubscribe() }
    private val unsubscribeOnDestroy = CompositeSubscription()

    fun getEventBus(): EventBus = eventBus

    fun getEventTracker(): AnalyticsEventTracker = eventTracker

    fun getAnalytics(): Analytics? = analytics

    fun setAnalytics(analytics: Analytics?) {
        this.analytics = analytics
    }

    /** Loads (or reloads) the fragment's content. */
    abstract fun refreshContent()

    /** The tab of this fragment was tapped again while shown: back to its initial state. */
    abstract fun resetFrag()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresher = view.findViewById(R.id.refresher)
        refresher?.setOnRefreshListener { refreshContent() }
    }

    /**
     * Whether the main screen's docked audio player is shown (started and not closed), as it
     * changes; screens leave room for it.
     */
    protected fun isDockedPlayerVisible(): LiveData<Boolean> =
        newsActivity?.audioViewModel?.playerState?.map {
            it != DockedAudioPlayerState.CLOSED && it != DockedAudioPlayerState.NOT_INITIALIZED
        } ?: MutableLiveData(false)

    /** Fades a freshly filled list in. */
    protected fun animateViewFadeIn(view: View) {
        view.alpha = 0f
        view.animate().alpha(1f)
    }

    @JvmName("animateFadeIn")
    protected fun View.animateViewFadeIn() = animateViewFadeIn(this)

    /**
     * Whether the screen's entry animation is over (content waits for it); a screen without one
     * is always done, and one with one calls onIntroAnimFinished when it ends.
     */
    protected open fun isIntroAnimFinished(): Boolean = true

    open fun onIntroAnimFinished() {}

    fun setRefreshingState(refreshing: Boolean) {
        refresher?.isRefreshing = refreshing
    }

    /**
     * The error layout of the fragment's view (R.id.offline_layout, its message in R.id.view_offline)
     * replaces the content until hideErrorLayout.
     */
    private fun showErrorLayout(@StringRes message: Int) {
        setRefreshingState(false)
        val layout = view?.findViewById<View>(R.id.offline_layout) ?: return
        layout.findViewById<TextView>(R.id.view_offline)?.setText(message)
        layout.visibility = View.VISIBLE
    }

    protected fun showNetworkErrorLayout() = showErrorLayout(R.string.network_failure_no_conn)

    protected fun showWebViewErrorLayout() = showErrorLayout(R.string.webview_error)

    protected fun hideErrorLayout() {
        view?.findViewById<View>(R.id.offline_layout)?.visibility = View.GONE
    }

    protected fun setNetworkStateLayout(offline: Boolean) {
        if (offline) showNetworkErrorLayout() else hideErrorLayout()
    }

    protected fun untilPauseOrSaveInstance(s: Subscription) {
        unsubscribeOnPauseOrSaveInstance.add(s)
    }

    protected fun untilDestroy(s: Subscription) {
        unsubscribeOnDestroy.add(s)
    }

    @JvmName("subscriptionUntilPauseOrSaveInstance")
    protected fun Subscription.untilPauseOrSaveInstance() = untilPauseOrSaveInstance(this)

    @JvmName("subscriptionUntilDestroy")
    protected fun Subscription.untilDestroy() = untilDestroy(this)

    // each fragment registers with the bus while started
    override fun onStart() {
        super.onStart()
        eventBus.registerSticky(this)
    }

    override fun onStop() {
        eventBus.unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        unsubscribeOnPauseOrSaveInstance = CompositeSubscription()
    }

    override fun onPause() {
        super.onPause()
        unsubscribeOnPauseOrSaveInstance.unsubscribe()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        unsubscribeOnPauseOrSaveInstance.unsubscribe()
    }

    override fun onDestroyView() {
        refresher = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        unsubscribeOnDestroy.unsubscribe()
        unsubscribeOnPauseOrSaveInstance.unsubscribe()
        super.onDestroy()
    }

    // Gives every fragment at least one handler so it can register with the event bus
    fun onEventMainThread(fake: NBCFragment) {
    }

    /** Asks the main screen to hide its bottom navigation (and, by default, the system bar padding). */
    class HideNavBar(val hideSystemBar: Boolean = true)

    class ShowNavBar
}

package com.cylara.views.onboarding

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.PageNameComponent
import com.cylara.analytics.PageTitle
import com.cylara.injection.AppModule
import java.lang.ref.WeakReference

/**
 * Base of an onboarding step's page (location, e-mail): the page title and name it is tracked
 * under, the listener told when the user finishes editing, and the fade/flip animations that
 * bring in its panels.
 */
abstract class OnboardingStepBaseView(context: Context, attr: AttributeSet? = null) : FrameLayout(context, attr) {

    /** Told when the user has submitted this step's entry. */
    interface Listener {
        fun onEditingFinishedEvent(view: OnboardingStepBaseView)
    }

    protected val eventTracker: AnalyticsEventTracker = AppModule.eventTracker

    var pageTitle: PageTitle? = null
    var pageName: MutableList<PageNameComponent> = mutableListOf()

    @set:JvmName("assignListener")
    protected var listener: WeakReference<Listener>? = null

    /** The adapter hands every step the same listener; one that is not a Listener is dropped. */
    fun setListener(listener: WeakReference<*>?) {
        @Suppress("UNCHECKED_CAST")
        this.listener = if (listener?.get() is Listener) listener as WeakReference<Listener> else null
    }

    /** Shows [view] by fading it in. */
    protected fun startFadeAnimation(view: View) {
        view.alpha = 0f
        view.visibility = VISIBLE
        view.animate().alpha(1f)
    }

    @JvmName("startViewFadeAnimation")
    protected fun View.startFadeAnimation() = startFadeAnimation(this)

    /** Shows this panel by turning it in around its vertical axis. */
    protected fun View.startFlipAnimation() {
        alpha = 0f
        rotationY = -90f
        visibility = VISIBLE
        animate().rotationY(0f).alpha(1f)
    }
}

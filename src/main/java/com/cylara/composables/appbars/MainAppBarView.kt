/*
 * Wraps the Compose main app bar in a classic Android view so that view layouts can host it.
 * Listeners, display flags, title and branding are Compose state fields, so a change made from
 * view code recomposes the bar. Content reads these fields and forwards each click to whichever
 * listener is current at that moment. Detaching the view from the window clears all four
 * listeners.
 */
package com.cylara.composables.appbars

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.testTag
import com.cylara.model.structures.BrandingData

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so both XML inflation and
 * code can create the view.
 */
class MainAppBarView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : AbstractComposeView(context, attrs, defStyleAttr) {

    /**
     * Each of these interfaces holds a single callback, and when a listener is unset its button's
     * click does nothing.
     */
    interface SubscribePressedListener {
        fun onSubscribePressed()
    }

    interface ProfilePressedListener {
        fun onProfilePressed()
    }

    interface BackPressedListener {
        fun onBackPressed()
    }

    interface SharePressedListener {
        fun onSharePressed()
    }

    /**
     * State-backed so that a listener set after composition reaches the bar.
     */
    var subscribePressedListener: SubscribePressedListener? by mutableStateOf(null)
    var profilePressedListener: ProfilePressedListener? by mutableStateOf(null)
    var backPressedListener: BackPressedListener? by mutableStateOf(null)
    var sharePressedListener: SharePressedListener? by mutableStateOf(null)
    /**
     * By default the title and profile are shown, while back and share stay hidden until code
     * enables them.
     */
    var titleEnabled by mutableStateOf(true)
    var profileEnabled by mutableStateOf(true)
    var backEnabled by mutableStateOf(false)
    var shareEnabled by mutableStateOf(false)
    var title:String? by mutableStateOf(null)
    var branding:BrandingData? by mutableStateOf(null)

    @Composable
    override fun Content() {
       // rememberUpdatedState lets the click lambdas below read the newest listener at click time
       // without being recreated when a listener changes.
       val subscribeListener by rememberUpdatedState(subscribePressedListener)
       val profileListener by rememberUpdatedState(profilePressedListener)
       val backListener by rememberUpdatedState(backPressedListener)
       val shareListener by rememberUpdatedState(sharePressedListener)
        // The subscribe button is shown unless the branding explicitly turns it off
        val showSubButton = branding?.showSubButton != false

        // isInEditMode is true while a layout editor renders the view, and it is forwarded as
        // inspectionMode.
        MainAppBar(
            showTitle = titleEnabled,
            showProfile = profileEnabled,
            showBack = backEnabled,
            showSignIn = showSubButton,
            showShare = shareEnabled,
            title = title,
            data = branding,
            onSubscribePressed = {subscribeListener?.onSubscribePressed()},
            onProfilePressed = {profileListener?.onProfilePressed()},
            onBackPressed = {backListener?.onBackPressed()},
            onSharePressed = {shareListener?.onSharePressed()},
            modifier = Modifier.testTag("main-app-bar"),
            inspectionMode = isInEditMode
        )
    }

    override fun onDetachedFromWindow() {
        // Listeners are cleared after the superclass detaches, so the view holds no references to
        // them once it is off the window, and a reattached view needs them set again.
        super.onDetachedFromWindow()
        subscribePressedListener = null
        profilePressedListener = null
        backPressedListener = null
        sharePressedListener = null
    }
}

package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import com.cylara.composables.appbars.MainAppBarView
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.fragments.BaseProfileFragment
import com.cylara.injection.AppModule

/**
 * The web screens' toolbar: the action bar of a story, and for the web cover and other web tabs
 * the app bar (MainAppBarView) that they configure through the setters below; the app bar is
 * added on the first of these calls, its Subscribe button opening the subscription flow.
 */
class MainAppBarToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle) :
    Toolbar(context, attrs, defStyleAttr) {

    private var appBar: MainAppBarView? = null

    private fun appBar(): MainAppBarView = appBar ?: MainAppBarView(context).also {
        // the app bar replaces the story toolbar's own views
        for (i in 0 until childCount) getChildAt(i).visibility = GONE
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        it.subscribePressedListener = object : MainAppBarView.SubscribePressedListener {
            override fun onSubscribePressed() =
                AppModule.eventBus.post(BaseProfileFragment.Subscriptions(flow = SubscriptionFlow.FreeToSubscribed.value))
        }
        appBar = it
    }

    fun setProfilePressedListener(listener: () -> Unit) {
        appBar().profilePressedListener = object : MainAppBarView.ProfilePressedListener {
            override fun onProfilePressed() = listener()
        }
    }

    fun setProfileEnabled(enabled: Boolean) {
        appBar().profileEnabled = enabled
    }

    fun setShareEnabled(enabled: Boolean) {
        appBar().shareEnabled = enabled
    }

    fun setBackEnabled(enabled: Boolean) {
        appBar().backEnabled = enabled
    }

    fun setTitleEnabled(enabled: Boolean) {
        appBar().titleEnabled = enabled
    }
}

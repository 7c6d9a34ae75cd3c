/*
 * Fills a text layout with the feedback message, formatted with the app's full name, its version
 * name, the device model and the Android release.
 */
package com.brarelia.tv.app

import android.app.Fragment
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarelia.tv.R
import com.brarelia.tv.injection.D

/**
 * Tells the user where to send feedback, with the app version and device to mention.
 */
class FeedbackSettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.tv_fragment_settings_text, container, false)
        val appVals = D.I().appVals
        root.findViewById<TextView>(R.id.settings_title).setText(R.string.settings_feedback)
        // The four arguments fill feedback_message's placeholders in this order, so the string
        // resource must take them in that order.
        root.findViewById<TextView>(R.id.settings_text).text = getString(R.string.feedback_message,
                appVals.fullappname, appVals.versionName, Build.MODEL, Build.VERSION.RELEASE)
        return root
    }

    companion object {
        @JvmStatic
        fun newInstance() = FeedbackSettingsFragment()
    }
}

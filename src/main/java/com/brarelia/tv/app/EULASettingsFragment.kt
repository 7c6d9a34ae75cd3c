/*
 * Inflates the terms layout, sets its title, and loads the terms URL into the web view.
 */
package com.brarelia.tv.app

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.brarelia.tv.R
import com.brarelia.tv.injection.D

/**
 * Shows the terms of use from the configured terms-of-service URL.
 */
class EULASettingsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.tv_fragment_eula, container, false)
        root.findViewById<TextView>(R.id.settings_title).setText(R.string.settings_eula)
        // The URL comes from the configuration held by the injection module, read each time the
        // view is created.
        root.findViewById<WebView>(R.id.eula_web).loadUrl(D.I().appConfig.config.termsOfServiceURL)
        return root
    }

    companion object {
        @JvmStatic
        fun newInstance() = EULASettingsFragment()
    }
}

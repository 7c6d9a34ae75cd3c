package com.cylara.content

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import androidx.test.core.app.ApplicationProvider
import com.cylara.R
import org.junit.rules.ExternalResource
import start.Device

/**
 * A device with a WebView (the fronts check for one) and the onboarding done before the app starts
 * (as after a first run), so MainActivity opens its tabs at once.
 */
fun deviceReady() = object : ExternalResource() {
    override fun before() {
        Device.installWebView()
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit(commit = true) {
            putBoolean(context.getString(R.string.pref_key_onboarded), true)
        }
    }
}

/** The shown TextView under [v] whose text is [text], if any. */
fun findText(v: View, text: String): TextView? = when {
    v is TextView && v.text?.toString() == text && v.isShown -> v
    v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), text) }
    else -> null
}

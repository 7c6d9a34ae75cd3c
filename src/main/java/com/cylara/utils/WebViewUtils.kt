/*
 * Checks whether a WebView provider package is present and guards WebView calls on that check.
 * Each time none is found, the absence is logged and reported as a nonfatal, with an optional
 * toast; safeCall then skips the action.
 */
package com.cylara.utils

import android.widget.Toast
import androidx.webkit.WebViewCompat
import com.cylara.R
import com.cylara.application.NBCApplication
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object WebViewUtils: KoinComponent {
    private val nbcApplication: NBCApplication by inject()
    val crashManager: CrashManager by inject()

    fun isPackageInstalled(showToast: Boolean = false): Boolean {
        // A null package is the only sign of absence checked here.
        val webViewPackage = WebViewCompat.getCurrentWebViewPackage(nbcApplication)
        val result = webViewPackage != null
        if (!result) {
            NBCLog.w(
                "DEBUG",
                "No WebView installed"
            )
            crashManager.reportNonfatal(Throwable("No WebView installed"), "WebView")
            if (showToast) {
                Toast.makeText(
                    nbcApplication,
                    R.string.webview_error,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        return result
    }

    @Suppress("TooGenericExceptionCaught")
    fun safeCall(action: () -> Unit) {
        // With the default showToast of false, a missing WebView skips the action with no toast.
        if (isPackageInstalled()) {
            try {
                action()
            } catch (e: Exception) {
                // A null message or one without "WebView" is rethrown; matching exceptions are
                // reported and swallowed.
                if (e.message?.contains("WebView") == true) {
                    crashManager.reportNonfatal(e, "No WebView installed")
                } else {
                    throw e
                }
            }
        }
    }
}

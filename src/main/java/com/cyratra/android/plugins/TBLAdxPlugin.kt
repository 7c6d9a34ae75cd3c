/*
 * Wraps a plugin object found at runtime and calls its WebView-setup method, its
 * enable-uncaught-clicks method and its matching getter by reflection, so no compile-time type for
 * the plugin is needed. The three methods are looked up once at construction, and each wrapper
 * logs and swallows any exception, with the getter then reporting false. Construction also
 * subscribes to configuration changes. The first onReady reads "openMLUncaughtClicksInCCTab"
 * (false when absent) and turns the feature on if it is set, and both onReady and onError then
 * unsubscribe.
 */
package com.cyratra.android.plugins

import android.webkit.WebView
import com.cyratra.android.TBLWebView
import com.cyratra.android.global_components.TBLOnReadyListener
import com.cyratra.android.global_components.configuration.TBLConfigManager
import com.cyratra.android.utils.TBLLogger
import java.lang.reflect.Method

internal class TBLAdxPlugin(serviceLoadedPlugin: Any, tblConfigManager: TBLConfigManager) :
    TBLOnReadyListener {

    private val taboolaAdxPlugin: Any = serviceLoadedPlugin
    private val configManager: TBLConfigManager = tblConfigManager

    /**
     * Filled in by the init block; getMethod throws rather than returning null, so a missing
     * method makes construction fail.
     */
    private var configureWebViewMethod: Method?
    private var enableOpeningUncaughtClicksMethod: Method?
    private var getEnableOpeningUncaughtClicksMethod: Method?

    init {
        configManager.subscribeToConfigurationChanges(this)
        // The plugin comes from a ServiceLoader, so its methods are resolved reflectively
        configureWebViewMethod = taboolaAdxPlugin.javaClass.getMethod("configureWebView", WebView::class.java)
        enableOpeningUncaughtClicksMethod =
            taboolaAdxPlugin.javaClass.getMethod("enableOpeningUncaughtMLClicksInCCTab")
        getEnableOpeningUncaughtClicksMethod =
            taboolaAdxPlugin.javaClass.getMethod("getEnableOpeningUncaughtMLClicksInCCTab")
    }

    fun addAdXRelatedConfigurationsToWebView(tblWebView: TBLWebView) {
        try {
            // Exceptions thrown inside the plugin reach here wrapped by reflection, and they are
            // logged like lookup or argument errors.
            configureWebViewMethod?.invoke(taboolaAdxPlugin, tblWebView)
        } catch (e: Exception) {
            TBLLogger.e(TAG, e.localizedMessage)
        }
    }

    fun enableOpeningUncaughtMLClicksInCCTab() {
        try {
            enableOpeningUncaughtClicksMethod?.invoke(taboolaAdxPlugin)
        } catch (e: Exception) {
            TBLLogger.e(TAG, e.localizedMessage)
        }
    }

    fun isOpeningUncaughtMLClicksInCCTabEnabled(): Boolean {
        try {
            // A null or non-Boolean result makes the cast throw, which is caught, so the method
            // falls through to false.
            return getEnableOpeningUncaughtClicksMethod?.invoke(taboolaAdxPlugin) as Boolean
        } catch (e: Exception) {
            TBLLogger.e(TAG, e.localizedMessage)
        }
        return false
    }

    override fun onReady() {
        if (configManager
                .getConfigValue("openMLUncaughtClicksInCCTab", false)
        ) {
            enableOpeningUncaughtMLClicksInCCTab()
        }
        // The subscription is dropped once the value has been applied.
        configManager.unsubscribeFromConfigurationChanges(this)
    }

    override fun onError(error: String?) {
        // Falls back to a generic message when the manager passes no detail.
        val errorMessage = error ?: "There was an error getting the configuration"
        TBLLogger.e(TAG, errorMessage)
        configManager.unsubscribeFromConfigurationChanges(this)
    }

    companion object {
        @JvmStatic
        val TAG: String = Companion::class.java.simpleName
    }

}

/*
 * Finds an external plugin by its interface class name with ServiceLoader and wraps the first
 * provider in TBLAdxPlugin. Calls are then forwarded to that wrapper. If nothing was loaded, the
 * action methods do nothing and the flag query returns false.
 */
package com.cyratra.android.plugins

import com.cyratra.android.TBLWebView
import com.cyratra.android.global_components.configuration.TBLConfigManager
import com.cyratra.android.utils.TBLLogger
import java.util.ServiceLoader

internal class TBLExternalPluginLoader constructor(tblConfigManager: TBLConfigManager) {

    private var serviceLoader: ServiceLoader<*>? = null
    private var taboolaAdxPlugin: TBLAdxPlugin? = null
    private val configManager: TBLConfigManager = tblConfigManager

    /**
     * A missing interface class, or a TBLAdxPlugin constructor failing on reflection, is caught
     * and logged at debug level, leaving any previously loaded plugin in place.
     */
    fun loadPlugin(moduleName: TBLExternalPlugin) {
        try {
            serviceLoader = ServiceLoader.load(Class.forName(moduleName.className))
            val service = serviceLoader?.firstOrNull()
            service?.let {
                when (moduleName) {
                    is TBLExternalPlugin.TaboolaAdxPlugin -> taboolaAdxPlugin = TBLAdxPlugin(service, configManager)
                }
            } ?: run {
                // Reached only when no provider was found, because the let block yields Unit
                // rather than null.
                TBLLogger.d(TAG, "Plugin interface not found ${moduleName.className}")
            }
        } catch (e: Exception) {
            TBLLogger.d(TAG, e.localizedMessage)
        }
    }

    fun addAdXRelatedConfigurationsToWebView(webView: TBLWebView) {
        taboolaAdxPlugin?.addAdXRelatedConfigurationsToWebView(webView)
    }

    fun enableOpeningUncaughtMLClicksInCCTab() {
        taboolaAdxPlugin?.enableOpeningUncaughtMLClicksInCCTab()
    }

    /**
     * False when no plugin was loaded.
     */
    fun isOpeningUncaughtMLClicksInCCTabEnabled() =
        taboolaAdxPlugin?.isOpeningUncaughtMLClicksInCCTabEnabled() ?: false

    companion object {
        @JvmStatic
        val TAG: String = Companion::class.java.simpleName
    }

}

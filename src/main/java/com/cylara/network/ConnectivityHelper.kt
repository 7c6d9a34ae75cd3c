/*
 * Answers network questions through the system ConnectivityManager, using the constructor's
 * context when one is given and the app-wide context otherwise. The connectivity and Wi-Fi checks
 * report false when the service is unavailable or no network is active. Callbacks are registered
 * on the default network and unregistered without throwing. getNetTypeStringForCode turns the
 * legacy network type codes into short labels.
 */
package com.cylara.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog

/**
 * Network state: whether the device is online, on Wi-Fi, and callbacks on network changes.
 */
class ConnectivityHelper(private val context: Context? = null) {

    private fun connectivityManager(context: Context): ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    fun getActiveNetworkInfo(context: Context = this.context ?: AppModule.context): NetworkInfo? =
        connectivityManager(context)?.activeNetworkInfo

    fun isConnected(context: Context = this.context ?: AppModule.context): Boolean =
        getActiveNetworkInfo(context)?.isConnected == true

    fun isConnectedToWifi(context: Context): Boolean {
        val manager = connectivityManager(context) ?: return false
        // activeNetwork is null without a network, which gives null capabilities and so false.
        return manager.getNetworkCapabilities(manager.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    fun monitorNetwork(callback: ConnectivityManager.NetworkCallback) {
        connectivityManager(context ?: AppModule.context)?.registerDefaultNetworkCallback(callback)
    }

    fun unregisterNetworkCallback(callback: ConnectivityManager.NetworkCallback, tag: String) {
        try {
            connectivityManager(context ?: AppModule.context)?.unregisterNetworkCallback(callback)
        } catch (e: IllegalArgumentException) {
            // Unregistering a callback that was never registered, or was already removed, throws
            // IllegalArgumentException; here it is only logged under the caller's tag.
            NBCLog.w(tag, "network callback was not registered", e)
        }
    }

    /**
     * Codes outside these four, e.g. TYPE_VPN, give "unknown network type".
     */
    fun getNetTypeStringForCode(netTypeCode: Int): String = when (netTypeCode) {
        ConnectivityManager.TYPE_WIFI -> "wifi"
        ConnectivityManager.TYPE_MOBILE -> "mobile"
        ConnectivityManager.TYPE_ETHERNET -> "ethernet"
        ConnectivityManager.TYPE_BLUETOOTH -> "bluetooth"
        else -> "unknown network type"
    }
}

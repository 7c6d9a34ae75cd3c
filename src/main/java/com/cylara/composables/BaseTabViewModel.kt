/*
 * Gives tab screens a shared ViewState flow and an optional background Job that is cancelled when
 * the ViewModel is cleared. Subclasses set the Job through setJob and supply loadContent. Once
 * startNetworkMonitor registers the callback, losing every connection marks the state offline, and
 * a later connection reloads content.
 */
package com.cylara.composables

import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.ViewModel
import com.cylara.injection.AppModule
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.structures.Analytics
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Marks the view state offline when the network is lost and reloads content when it becomes available again.
 */

abstract class BaseTabViewModel : ViewModel() {

    /**
     * Only getJob and setJob touch this, and onCleared cancels it.
     */
    private var job: Job? = null
    protected val _viewState = MutableStateFlow(ViewState())
    val viewState: StateFlow<ViewState> = _viewState.asStateFlow()

    protected fun getJob() = job
    protected fun setJob(job: Job?) {
        this.job = job
    }

    override fun onCleared() {
        super.onCleared()
        job?.cancel()
        job = null
    }

    /**
     * A default newsUpdateInProgress is worked out each time a ViewState is built; it is true when
     * the local news module is HIDE and false when there is no manager.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val modules: List<Any> = listOf(),
        private val tracking: Analytics? = null,
        val newsUpdateInProgress : Boolean? = AppModule.localNewsManager?.moduleState == LocalNewsManager.ModuleState.HIDE,
        val localNewsDataReceived: Boolean = false,
        val localWeatherDataReceived: Boolean = false,
        val isOffline: Boolean = false
    )

    var trackAnalytics: ((Any?) -> Unit)? = null

    /**
     * The device's connectivity as the tabs' loads check it before fetching.
     */
    protected val connectivityHelper = Connectivity()

    class Connectivity {
        fun isConnected(): Boolean = AppModule.connectivityHelper.isConnected(AppModule.context)
    }

    abstract fun loadContent()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        val isConnected: Boolean
            get() = AppModule.run { connectivityHelper.isConnected(context) }

        // Content reloads only after the state was marked offline, so a new network while already
        // online does nothing.
        override fun onAvailable(network: Network) {
            if (_viewState.value.isOffline && isConnected) loadContent()
        }

        // Connectivity is checked again because another network may still be connected.
        override fun onLost(network: Network) {
            if (!isConnected) setOffline()
        }
    }

    /**
     * Registers the same callback object that unregisterNetworkCallback later removes, so both
     * calls must be made in pairs.
     */
    fun startNetworkMonitor() {
        AppModule.connectivityHelper.monitorNetwork(networkCallback)
    }

    fun unregisterNetworkCallback() {
        AppModule.connectivityHelper.unregisterNetworkCallback(networkCallback, "${BaseTabViewModel::class.simpleName}: unregisterNetworkCallback")
    }

    protected fun setOffline() {
        // A running load is cancelled, so it cannot write its results over the offline state, and
        // loading ends. Every other field is kept.
        job?.cancel()
        _viewState.update { viewState.value.copy(isOffline = true, isLoading = false) }
    }

}

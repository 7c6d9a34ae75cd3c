/*
 * Tracks whether the VPPA consent requirement is met. A remote-config flag, read once on first
 * access, decides whether the feature is on, and a mutable flow holds the checkbox state. The
 * submit-validity flow combines the two and is built lazily in the scope passed to onVPPAAttach.
 * That means onVPPAAttach must run before isVPPAValidForSubmit is first read.
 */
package com.cylara.identity.vppa

import com.cylara.identity.configuration.RemoteConfigDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

class DefaultIdentityVPPA(
    private val remoteConfigDataSource: RemoteConfigDataSource,
) : IdentityVPPA {

    private val isVPPAFeatureEnabledDelegate: Lazy<Boolean> = lazy {
        remoteConfigDataSource.isVPPAEnabled()
    }

    override val isVPPAFeatureEnabled: Boolean
        get() = isVPPAFeatureEnabledDelegate.value


    val vppaCheckbox = MutableStateFlow(false)

    private val isVPPAValidForSubmitDelegate: Lazy<StateFlow<Boolean>> = lazy {
        flow {
            vppaCheckbox.collect {
                // When the feature is off, every checkbox value maps to true; when it is on, the
                // result follows the checkbox, so false gives false.
                emit(!isVPPAFeatureEnabled || it)
            }
        }.stateIn(
            scope = requireCoroutineScope(),
            started = SharingStarted.Lazily,
            initialValue = !isVPPAFeatureEnabled || vppaCheckbox.value
        )
    }

    /**
     * The state flow is created once, on the first read, and keeps the scope captured then even if
     * onVPPADetach later clears the field.
     */
    override val isVPPAValidForSubmit: StateFlow<Boolean>
        get() {
            return isVPPAValidForSubmitDelegate.value
        }

    private var coroutineScope: CoroutineScope? = null

    fun onVPPAAttach(scope: CoroutineScope) {
        this.coroutineScope = scope
    }

    fun onVPPADetach() {
        this.coroutineScope = null
    }

    override fun onVPPACheckChanged(value: Boolean) {
        vppaCheckbox.value = value
    }

    private fun requireCoroutineScope(): CoroutineScope {
        val requireCoroutineScope = coroutineScope
        // Throws IllegalArgumentException when no scope is attached, which happens on a first read
        // before onVPPAAttach or after onVPPADetach.
        requireNotNull(requireCoroutineScope) {
            "You need to call `.onAttach(CoroutineScope)` before observing the validation state"
        }
        return requireCoroutineScope
    }
}

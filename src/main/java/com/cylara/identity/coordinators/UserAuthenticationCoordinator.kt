package com.cylara.identity.coordinators

import co.touchlab.stately.ensureNeverFrozen

import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.repository.IdmRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * USER AUTHENTICATION COORDINATOR
 *
 * A bridge between the [SharedSettingsHelper], which handles low-level authentication data storage
 * and retrieval, and [IdmRepository] which provides network access to the IDM endpoints. It provides
 * an interface for querying/updating the current [profile][Profile] and the user's
 * [authentication status][UserProfileResult]. See [UserProfileResult] for more.
 */
public class UserAuthenticationCoordinator(
    private val sharedSettingsHelper: SharedSettingsHelper,
    private val idmRepository: IdmRepository
) {

    /**
     * Built lazily so the first read of the stored token and profile happens on first access to
     * the flow, not at construction.
     */
    private val _state: MutableStateFlow<UserProfileResult> by lazy { MutableStateFlow(initialState()) }

    /**
     * A [StateFlow] for the current [authentication status][UserProfileResult] for the user.
     */
    public val state: StateFlow<UserProfileResult> by lazy { _state }

    init {
        // The coordinator owns mutable state and must stay on one thread; freezing it would make
        // later writes to the flow fail.
        ensureNeverFrozen()
    }

    /**
     * An authenticated flag with no stored profile is reported as Error rather than Authenticated.
     */
    private fun initialState(): UserProfileResult {
        val profile = profile
        return if (!isAuthenticated) {
            UserProfileResult.Unauthenticated
        } else if (profile != null) {
            UserProfileResult.Authenticated(profile)
        } else {
            UserProfileResult.Error
        }
    }

    internal suspend fun fetchProfile(): UserProfileResult {
        if (!isAuthenticated) {
            val result = UserProfileResult.Unauthenticated
            _state.value = result
            return result
        }

        // Entering Loading keeps any profile already shown, so observers can keep displaying it
        // during the fetch.
        _state.value = _state.value.asLoading

        // Read before the network call, so a failed fetch can fall back to the profile stored
        // before it started.
        val oldProfile = profile
        val networkResult = idmRepository.getProfile()
        val result = if (networkResult is ServerOk) {
            UserProfileResult.Authenticated(networkResult.result)
        } else {
            // On failure with a stored profile, the state returns to Authenticated while the
            // caller alone sees Error.
            if (oldProfile != null) {
                // keep the last known profile in the state, but report the failed fetch
                _state.value = UserProfileResult.Authenticated(oldProfile)
                return UserProfileResult.Error
            } else {
                UserProfileResult.Error
            }
        }
        _state.value = result
        return result
    }

    /**
     * Returns the users current auth token as contained within the [SharedSettingsHelper].
     */
    public val authToken: String
        get() = sharedSettingsHelper.getToken().orEmpty()

    /**
     * Returns the current active [profile][Profile] as last known by the [SharedSettingsHelper] helper.
     */
    public val profile: Profile?
        get() = sharedSettingsHelper.getProfile()

    /**
     * Returns whether the [SharedSettingsHelper] is reporting the user is currently authenticated.
     */
    public val isAuthenticated: Boolean
        get() = sharedSettingsHelper.isAuthenticated()

    /**
     * Only the flow is updated here; storing the token and profile is left to the caller.
     */
    internal fun login(profile: Profile) {
        _state.value = UserProfileResult.Authenticated(profile)
    }

    internal fun logout() {
        _state.value = UserProfileResult.Unauthenticated
    }

    /**
     * Unlike fetchProfile, a failed update replaces the state with Error even when a profile is
     * stored, and there is no Loading step or authentication check first.
     */
    internal suspend fun updateProfile(
        updatedProfile: Profile,
        authenticationArguments: AuthenticationEventParams?
    ): UserProfileResult {
        val networkResult = idmRepository.updateProfile(updatedProfile, authenticationArguments)
        val result = if (networkResult is ServerOk) {
            UserProfileResult.Authenticated(networkResult.result)
        } else {
                UserProfileResult.Error
        }
        _state.value = result
        return result
    }

}

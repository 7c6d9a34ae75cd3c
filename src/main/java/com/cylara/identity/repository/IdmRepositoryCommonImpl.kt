/*
 * Wraps IdmApi calls for fetching, logging in, registering and updating a user profile, and after
 * each successful response passes the resulting profile to local settings, the event logger and
 * the remote config provider. getProfile stores the fetched profile through saveProfile, which
 * refreshes analytics only when the stored copy differs. registerAny runs the registration call
 * and then chains into loginAny, so registration success is logged only once login also succeeds.
 * updateProfile fetches the current profile first, diffs it against the requested one and sends
 * only the resulting operations.
 */
package com.cylara.identity.repository

import com.cylara.identity.IDMContext
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.ext.asMParticleAttributes
import com.cylara.identity.ext.generateUpdateOperations
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.asUserIdentity
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.network.IdmApi
import com.cylara.identity.network.NetworkError
import com.cylara.identity.network.Response
import com.cylara.identity.network.ResponseFormatError
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session

abstract class IdmRepositoryCommonImpl(
    private val idmApi: IdmApi,
    private val sharedSettingsHelper: SharedSettingsHelper,
    private val eventLogger: EventLogger,
    private val remoteConfigProvider: RemoteConfigProvider,
    private val mParticleLogger: MParticleLogger,
    private val idmContext: IDMContext,
) : IdmRepositoryCommon {
    override suspend fun getProfile(): Response<Profile> {
        return idmApi.getProfile().apply {
            if (this is ServerOk) {
                // The cast assumes a ServerOk from getProfile always carries a Profile; the
                // response itself is returned unchanged either way.
                saveProfile((this.result as Profile))
            }
        }
    }

    override suspend fun loginAny(
        signInType: SignInType?,
        authParams: AuthenticationEventParams?,
        vppaOptIn: Boolean,
        block: suspend (IdmApi) -> Response<Session>
    ): Response<Session> {
        // The caller picks the login endpoint by calling it on the shared idmApi; only a ServerOk
        // triggers the identity and analytics steps, and any other response is returned as is.
        return block(idmApi).apply {
            (this as? ServerOk)?.let {
                (it.result as Session).profile.let { profile ->
                    mParticleLogger.userConverted(signInType, authParams)
                    // The login identity is set before user attributes and remote config are
                    // updated, and authenticationSuccess is logged last.
                    eventLogger.login(profile.asUserIdentity())
                    eventLogger.updateUserAttributes(profile.asMParticleAttributes())
                    remoteConfigProvider.updateIdentity(
                        profile.asUserIdentity(), sharedSettingsHelper.deviceId, idmContext
                    )
                    mParticleLogger.authenticationSuccess(signInType, authParams, vppaOptIn)
                }
            }
        }
    }

    override suspend fun registerAny(
        signInType: SignInType?,
        authParams: AuthenticationEventParams?,
        vppaOptIn: Boolean,
        registerBlock: suspend (IdmApi) -> Response<*>,
        loginBlock: suspend (IdmApi) -> Response<Session>,
        onRegisterSuccess: () -> Unit,
    ): Response<Session> {
        // A failed registration (server, network or format error) is returned directly and no
        // login is attempted.
        return when (val registerResponse = registerBlock(idmApi)) {
            is ServerOk -> {
                // The callback runs before the login attempt, so it fires even if the following
                // login fails.
                onRegisterSuccess()
                loginAny(signInType, authParams, vppaOptIn, loginBlock)
            }
            is ServerError,
            is NetworkError,
            is ResponseFormatError -> registerResponse
        }.apply {
            (this as? ServerOk)?.let {
                (it.result as Session).let {
                    // Reached only when loginBlock returned ServerOk, because a successful
                    // registration response is replaced by the login response above.
                    mParticleLogger.registrationSuccess(signInType, authParams, vppaOptIn)
                }
            }
        }
    }

    private suspend fun saveProfile(profile: Profile) {
        // Relies on Profile equality, so an unchanged profile causes no write and no analytics
        // update.
        if(sharedSettingsHelper.getProfile() != profile) {
            sharedSettingsHelper.setProfile(profile)
            updateIdentityAnalytics(profile)
        }
    }

    override suspend fun updateProfile(
        updatedProfile: Profile,
        authenticationArguments: AuthenticationEventParams?,
    ): Response<Profile> {
        // This fetch also stores the server profile locally through saveProfile before any diff is
        // made.
        return when (val currentProfileResponse = getProfile()) {
            is ServerOk -> {
                val currentProfile = currentProfileResponse.result as Profile
                val operations = updatedProfile.generateUpdateOperations(currentProfile)
                // With no differences, the freshly fetched profile is returned and no update
                // request is sent.
                if (operations.isEmpty()) return currentProfileResponse
                // Sends the operations with the _rev of the profile just fetched, and the updated
                // profile from the response is stored.
                idmApi.updateProfile(
                    operations, currentProfile._rev
                ).apply {
                    (this as? ServerOk)?.let {
                        (this.result as Profile).let { newP ->
                            saveProfile(newP)
                            mParticleLogger.profileUpdated(operations, authenticationArguments)
                        }
                    }
                }
            }
            else -> currentProfileResponse
        }
    }

    /**
     * Unlike loginAny, this calls updateIdentity rather than login, and subclasses may call it
     * directly.
     */
    protected suspend fun updateIdentityAnalytics(profile: Profile) {
        eventLogger.updateIdentity(profile.asUserIdentity())
        eventLogger.updateUserAttributes(profile.asMParticleAttributes())
        remoteConfigProvider.updateIdentity(
            profile.asUserIdentity(), sharedSettingsHelper.deviceId, idmContext
        )
    }
}

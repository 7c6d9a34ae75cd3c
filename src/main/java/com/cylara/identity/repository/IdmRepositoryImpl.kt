/*
 * Handles password reset and sign-out on top of the shared repository base. It keeps the stored
 * token and profile in SharedSettingsHelper in step with the server and with the analytics and
 * remote-config services. Password reset chains two API calls, where the first result feeds the
 * second. Sign-out clears local state and then notifies each logger and remote config.
 */
package com.cylara.identity.repository

import com.cylara.identity.IDMContext
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.params.SignOutEventParams
import com.cylara.identity.network.IdmMobileApi
import com.cylara.identity.network.NetworkError
import com.cylara.identity.network.Response
import com.cylara.identity.network.ResponseFormatError
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session

internal class IdmRepositoryImpl(
    private val idmApi: IdmMobileApi,
    private val sharedSettingsHelper: SharedSettingsHelper,
    private val eventLogger: EventLogger,
    private val remoteConfigProvider: RemoteConfigProvider,
    private val mParticleLogger: MParticleLogger,
    private val idmContext: IDMContext,
) : IdmRepositoryCommonImpl(
    idmApi,
    sharedSettingsHelper,
    eventLogger,
    remoteConfigProvider,
    mParticleLogger,
    idmContext
),
    IdmRepository {
    // Exchanges the reset code for a reset token, then sets the new password with that token.
    override suspend fun createNewPassword(
        newPassword: String,
        code: String,
        token: String
    ): Response<*> {
        // The second call runs only if this one succeeded. If it failed, its response falls
        // through every later check and is returned unchanged.
        var response: Response<*> = idmApi.getPasswordResetToken(token, code)
        if (response is ServerOk<*>) {
            response =
                idmApi.createNewPassword(response.result as String, code, newPassword)
        }
        // The token and profile are stored before analytics are updated, so the stored session is
        // set by the time analytics sees the new profile.
        if (response is ServerOk<*>) {
            val session = response.result as Session
            sharedSettingsHelper.setToken(session.token)
            sharedSettingsHelper.setProfile(session.profile)
            updateIdentityAnalytics(session.profile)
        }
        // Callers get only the profile plus the server's transaction reference. Any non-ServerOk
        // result from either step is passed back as is.
        return if (response is ServerOk<*>)
            ServerOk(response.idmTxRef, (response.result as Session).profile)
        else
            response
    }

    override suspend fun logout(eventParams: SignOutEventParams?) {
        // Token and profile are cleared first. Remote config then gets a null email but keeps the
        // device id.
        sharedSettingsHelper.setToken(null)
        sharedSettingsHelper.setProfile(null)
        mParticleLogger.signOut(eventParams)
        eventLogger.logout()
        remoteConfigProvider.updateIdentity(
            email = null,
            deviceId = sharedSettingsHelper.deviceId,
            idmContext = idmContext
        )
    }
}

package com.cylara.identity.configuration

import com.cylara.identity.IDMContext
import com.cylara.identity.mparticle.UserIdentity

/** Remote flags the SDK reads. */
interface RemoteConfigDataSourceCommon {
    fun isVPPAEnabled(): Boolean
}

/** The host's remote-config client; told who the user is after each sign-in or sign-out. */
interface RemoteConfigProvider {
    fun updateIdentity(email: UserIdentity?, deviceId: String, idmContext: IDMContext)
    fun getBoolean(key: String, default: Boolean): Boolean
}

/** The SDK's flags, read through the host's remote-config client. */
class RemoteConfigDataSource(private val provider: RemoteConfigProvider) : RemoteConfigDataSourceCommon {
    override fun isVPPAEnabled(): Boolean = provider.getBoolean("identity-vppa-enabled", false)
}

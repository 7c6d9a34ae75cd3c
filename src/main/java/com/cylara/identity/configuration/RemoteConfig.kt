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
}

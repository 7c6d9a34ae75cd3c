package com.calrara.streamsentrycore.auth

import android.content.Context
import com.calrara.streamsentrycore.config.Module
import com.calrara.streamsentrycore.model.ConfigError
import com.calrara.streamsentrycore.model.MVPD

interface SSAuthManager {

    fun initialize(context: Context, module: Module, callback: InitAuthManagerCallback)

    fun getAuthentication(callback: GetAuthenticationCallback?)

    fun setSelectedProvider(providerId : String, callback : CheckAuthenticationStatusCallback, fallback : SetSelectedProviderCallback)

    fun completeAuthentication(callback: CheckAuthenticationStatusCallback?)

    fun checkAuthenticationStatus(callback: CheckAuthenticationStatusCallback?)

    fun logout(callback: LogoutCallback)

    fun authorizeResource(resourceId : String, callback : AuthorizeResourceCallback)

    fun getResourceFilePath(): String


    interface InitAuthManagerCallback{
        fun onInitializationFailure(configError: ConfigError)
    }

    interface GetAuthenticationCallback{
        fun onAuthenticationRequested(mvpdList : ArrayList<*>)

        fun onAuthenticationComplete(mvpd: MVPD)
    }

    interface SetSelectedProviderCallback{
        fun onResetAuthentication()
    }

    interface CheckAuthenticationStatusCallback{
        fun onAuthenticated(mvpd: MVPD)
    }

    interface LogoutCallback{
        fun onLogoutSuccess()
    }

    interface ServiceZipCallback{

    }

    interface AuthZServiceCallback{

    }

    interface CancelLogin{

    }

    interface AuthorizeResourceCallback{
        fun onAuthorizationFinished(login: SignIn?)
    }
}

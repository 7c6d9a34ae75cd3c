/*
 * Contract for the pay-TV authentication manager and the listener interfaces it reports through.
 * Each operation takes a listener, and results arrive later through it, so initialize must finish
 * before the other calls are used.
 */
package com.calrara.streamsentrycore.auth

import android.content.Context
import com.calrara.streamsentrycore.config.Module
import com.calrara.streamsentrycore.auth.clientless.RegCodeObject
import com.calrara.streamsentrycore.model.MVPD

interface SSAuthManager {

    fun initialize(context: Context, module: Module, callback: InitListener)

    fun getAuthentication(callback: GetAuthenticationCallback?)

    fun setSelectedProvider(providerId : String, callback : CheckAuthenticationStatusCallback, fallback : SetSelectedProviderCallback)

    fun completeAuthentication(callback: CheckAuthenticationStatusCallback?)

    fun checkAuthenticationStatus(callback: CheckAuthenticationStatusCallback?)

    fun logout(callback: LogoutCallback)

    fun authorizeResource(resourceId : String, callback : AuthorizeResourceCallback)

    /**
     * Path handed over with the provider list; empty until that list has loaded.
     */
    fun getResourceFilePath(): String


    interface InitListener{
        /**
         * AuthManagerImpl always passes false here.
         */
        fun onSuccess(performRestoreSession: Boolean)

        fun onFailure(message: String)
    }

    interface GetAuthenticationCallback{
        /**
         * Called when no session exists and the user must pick one of these providers.
         */
        fun onAuthenticationRequested(mvpdList : ArrayList<MVPD>)

        fun onAuthenticated(mvpd: MVPD)

        fun onClientlessAuthenticationRequested(regCodeObject: RegCodeObject)
    }

    interface SetSelectedProviderCallback{
        fun onProviderSelectionSuccess(mvpd: MVPD, mvpdUrl: String)

        /**
         * Has an empty default, so implementers may ignore a reset; AuthManagerImpl calls it when
         * the user resets the provider selection.
         */
        fun onResetAuthentication() {}
    }

    interface CheckAuthenticationStatusCallback{
        fun onAuthenticated(mvpd: MVPD)

        /**
         * Receives a message text, despite the parameter name, and has an empty default.
         */
        fun onNotAuthenticated(errorCode: String) {}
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
        /**
         * On success AuthManagerImpl passes reason 0; on failure it passes the numeric error code,
         * or 0 when the code isn't a number.
         */
        fun onSuccess(token: String, reason: Int)

        fun onFailure(message: String, reason: Int)
    }
}

/*
 * Drives provider authentication through SSController and keeps the offered MVPD list and the
 * selected MVPD in one MvpdState. launchMvpdFlow starts the flow and stores its success callback.
 * When the controller asks for authentication, it saves the list and opens the MVPD screen.
 * Choosing a provider through setCurrentMvpd then opens the login screen with the provider's URL.
 * onCompleteAuthentication confirms that login and runs the stored callback, and logout clears
 * both the selection and the list.
 */
package com.cylara.auth

import com.cylara.application.NBCApplication
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.ActivityStarter
import com.calrara.streamsentrycore.SSController
import com.calrara.streamsentrycore.auth.SSAuthManager
import com.calrara.streamsentrycore.auth.clientless.RegCodeObject
import com.calrara.streamsentrycore.model.MVPD
import java.util.ArrayList
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AuthClient(
    private val ssController: SSController
) : KoinComponent {

    private val nbcApplication: NBCApplication by inject()
    private val TAG: String = "AUTH_CLIENT"

    /**
     * Set by launchMvpdFlow. It is invoked either on immediate authentication or from
     * onCompleteAuthentication. Each launch replaces it, and a null argument clears it.
     */
    private var onAuthSuccess: ((MVPD) -> Unit)? = null
    private val mvpdState = MvpdState()

    var mvpdList: List<MVPD>
        get() = mvpdState.mvpdList
        set(value) {
            mvpdState.mvpdList = value
        }

    val currentMvpd: MVPD?
        get() = mvpdState.selectedMvpd

    fun setCurrentMvpd(selectedMvpd: MVPD) {
        NBCLog.i(TAG, "setCurrentMvpd(selected: $selectedMvpd)")
        // The selection is stored before the controller replies. The status callback later
        // replaces it with the controller's MVPD or clears it to null.
        mvpdState.selectedMvpd = selectedMvpd
        val getAuthenticationCallback = object : SSAuthManager.CheckAuthenticationStatusCallback {
            override fun onAuthenticated(mvpd: MVPD) {
                NBCLog.i(TAG, "onAuthenticated(mvpd: $mvpd, selected: $selectedMvpd)")
                mvpdState.selectedMvpd = mvpd
            }

            override fun onNotAuthenticated(errorCode: String) {
                NBCLog.e(TAG, "onNotAuthenticated(error: $errorCode)")
                mvpdState.selectedMvpd = null
            }
        }
        val selectedProviderCallback = object : SSAuthManager.SetSelectedProviderCallback {
            override fun onProviderSelectionSuccess(mvpd: MVPD, mvpdUrl: String) {
                NBCLog.i(TAG, "onProviderSelectionSuccess(mvpd: $mvpd)")
                // Opens the login screen with the provider URL returned by the controller, using
                // the application as context.
                ActivityStarter.launchLoginActivity(nbcApplication, mvpdUrl)
            }
        }

        ssController.setSelectedProvider(selectedMvpd.id, getAuthenticationCallback, selectedProviderCallback)
    }

    fun onCompleteAuthentication() {
        ssController.completeAuthentication(object : SSAuthManager.CheckAuthenticationStatusCallback {
            override fun onAuthenticated(mvpd: MVPD) {
                // Routes the confirmed MVPD through setCurrentMvpd, which stores it and sends it
                // to the controller again with fresh callbacks.
                setCurrentMvpd(mvpd)
                NBCLog.i(TAG, "Login : SUCCESS. MVPD:")
                NBCLog.i(TAG, "$mvpd")
                onAuthSuccess?.invoke(mvpd)
            }

            override fun onNotAuthenticated(errorCode: String) {
                // A failure is only logged: onAuthSuccess is not invoked and the current selection
                // is left as it was.
                NBCLog.i(TAG, "Login : FAILED: ConfigError: $errorCode")
            }
        })
    }

    fun logout(onLogout: ((AuthenticationState) -> Unit)? = null){
        ssController.logout(object : SSAuthManager.LogoutCallback {
            override fun onLogoutSuccess() {
                // Tracking, clearing state and onLogout all happen only when the controller
                // reports success.
                AppModule.eventTracker.trackAuthenticationSignOut()
                mvpdState.selectedMvpd = null
                mvpdState.mvpdList = emptyList()
                onLogout?.invoke(AuthenticationState.NOT_AUTHENTICATED)
            }
        })
    }


    fun launchMvpdFlow(onSuccess: ((MVPD) -> Unit)? = null) {
        onAuthSuccess = onSuccess
        ssController.getAuthentication(object : SSAuthManager.GetAuthenticationCallback {
            override fun onAuthenticationRequested(mvpdList: ArrayList<MVPD>) {
                NBCLog.i(TAG, "onAuthRequest(mvpds: $mvpdList)")
                // The qualifier is needed because the parameter shadows the property. Assigning
                // through the property stores the list in mvpdState.
                this@AuthClient.mvpdList = mvpdList
                ActivityStarter.launchMvpdActivity(nbcApplication)
            }

            // Fires when the controller reports an existing authentication. The success callback
            // runs, but currentMvpd is not updated here.
            override fun onAuthenticated(mvpd: MVPD) {
                NBCLog.i(TAG, "onAuthSuccess(mvpd: $mvpd)")
                AppModule.eventTracker.trackAuthentication(true, mvpd)
                onAuthSuccess?.invoke(mvpd)
            }

            // A clientless request is only logged, and no screen is opened.
            override fun onClientlessAuthenticationRequested(regCodeObject: RegCodeObject) {
                NBCLog.i(TAG, "onClientLessRequested(regCodeObject: $regCodeObject)")
            }
        })

    }
}

/*
 * Drives pay-TV provider sign-in and resource authorization through the AdobePass AccessEnabler.
 * initialize must run first: it builds the AccessEnabler, then loads the provider list, error
 * mapping and file path in the background, and only after that sets this object as delegate and
 * registers the requestor, whose outcome reaches the InitListener. Public calls store their
 * callback in a field and then call the AccessEnabler, which answers through the delegate methods
 * at the end. Those methods read the stored callbacks and post results to the main thread. Each
 * kind of callback has a single field, so a newer request replaces a pending one of the same kind.
 */
package com.calrara.streamsentrycore.auth

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.adobe.adobepass.accessenabler.api.AccessEnabler
import com.adobe.adobepass.accessenabler.api.AccessEnablerException
import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate
import com.calrara.streamsentrycore.auth.MVPDListProvider.DPIMListAsync
import com.calrara.streamsentrycore.config.Module
import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.model.ConfigError
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.shared.StreamSentryShared

class AuthManagerImpl : SSAuthManager, IAccessEnablerDelegate {

    companion object
    {

    }
    lateinit var context: Context

    /**
     * Set by setSelectedProvider so that the next authentication status goes to the check-status
     * path; setAuthenticationStatus clears it.
     */
    private var completeAuth: Boolean = false

    /**
     * Stays unset if the factory throws. setRequestor checks for this; the public methods call it
     * directly, so they need a successful initialize.
     */
    lateinit var accessEnabler: AccessEnabler

    lateinit var moduleConfig: Module

    /**
     * Every delegate result is posted through this handler onto the context's main looper.
     */
    lateinit var mainHandler: Handler

    private var logoutCallback: SSAuthManager.LogoutCallback? = null

    private var authorizeResourceCallback: SSAuthManager.AuthorizeResourceCallback? = null

    private var initAuthManagerCallback: SSAuthManager.InitListener? = null

    private var setSelectedProviderCallback: SSAuthManager.SetSelectedProviderCallback? = null

    private var checkAuthenticationStatusCallback: SSAuthManager.CheckAuthenticationStatusCallback? = null

    internal var getAuthenticationCallback : SSAuthManager.GetAuthenticationCallback? = null

    /**
     * Filled in when the provider list finishes loading; the two status delegate methods
     * dereference it with !!, so they expect it to be set by then.
     */
    internal var adobeErrorMapping : HashMap<*,*>? = null

    /**
     * Untyped list from the loader; elements are cast to MVPD when searched or handed to
     * callbacks.
     */
    internal  var mvpdList : ArrayList<*> = ArrayList<Any>()

    /**
     * Cached session: a non-empty ttl counts as signed in. Logout and a status without ttl replace
     * it with a default MVPD.
     */
    private var selectedMvpd : MVPD =  MVPD()

    private var requestorId : String = ""

    /**
     * Returned by getResourceFilePath; empty until the provider list has loaded.
     */
    internal var filePath : String = ""

    private var userId : String = ""

    override fun initialize(
        context: Context,
        module: Module,
        callback: SSAuthManager.InitListener
    ) {

        this.context = context

        this.initAuthManagerCallback = callback

        moduleConfig = module

        mainHandler = Handler(context.mainLooper)

        try {
            val softwareStatement: String? = moduleConfig.softwareStatement
          // The comparison is exact and case-sensitive: only "STAGE" selects the staging host, and
          // any other value uses the factory's default.
          accessEnabler = if (moduleConfig.adobeEnvironment.equals("STAGE")) {
                AccessEnabler.Factory.getInstance(
                    context,
                    "sp.auth-staging.adobe.com", softwareStatement, null
                )
            } else {
                AccessEnabler.Factory.getInstance(
                    context,softwareStatement,
                    null
                )
            }
            accessEnabler.useHttps(true)
            accessEnabler.enableLogging(true)

        } catch (e: AccessEnablerException) {
            // The failure is only logged here; it reaches the InitListener later, when
            // setRequestor finds accessEnabler unset.
            Log.e("StreamSentry", e.toString())
        }

        // Without a provider list URL, initialization fails at once and no requestor is ever
        // registered.
        if (!TextUtils.isEmpty(moduleConfig.DPIMUrl)) {
            DPIMListAsync(context, moduleConfig.DPIMUrl, object :
                DPIMListAsync.CompletionListener {
                override fun onFinished(result: ArrayList<*>, adobeErrorMapping: HashMap<*, *>, filePath : String) {

                    mvpdList = result // list holds values

                    this@AuthManagerImpl.adobeErrorMapping = adobeErrorMapping

                    this@AuthManagerImpl.filePath = filePath

                    // Runs only after the list, mapping and path are stored, so the delegate
                    // callbacks that follow can use them.
                    setRequestor(context)

                }

            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            initAuthManagerCallback?.onFailure("Provider list URL is not configured")
        }

    }

    private fun setRequestor(context: Context) {

        if (::accessEnabler.isInitialized) {
            accessEnabler.setDelegate(this)
            val requestorId: String = moduleConfig.requestorId
            if (!TextUtils.isEmpty(requestorId)) {
                setRequestorId(requestorId)
            } else {
                // With no requestor id, the error is reported with the class name and line number
                // taken from the current stack at index StreamSentryShared.stackTrace, and the
                // InitListener is not called.
                val methodName: String = Thread.currentThread().stackTrace[StreamSentryShared.stackTrace].className + "|" + Thread.currentThread()
                    .stackTrace[StreamSentryShared.stackTrace].lineNumber
                SSErrorManager.sendErrorRequestorId(methodName)
            }
        } else {
            Log.e("StreamSentry", "Failed to configure the AccessEnabler library.")
            initAuthManagerCallback?.onFailure("Failed to initialize AdobePass library")
        }
    }

    /**
     * Registers the requestor against one service endpoint; the AccessEnabler answers through
     * setRequestorStatus.
     */
    private fun setRequestorId(requestorId: String) {

        this.requestorId = requestorId

        var adobeEnv = "sp.auth.adobe.com/adobe-services"

        if (!TextUtils.isEmpty(moduleConfig.adobeEnvironment)) {
            adobeEnv = adobeEnvironment(moduleConfig.adobeEnvironment)
        }

        val mDpiUrlList = ArrayList<String>()
        mDpiUrlList.add(adobeEnv)
        accessEnabler.setRequestor(requestorId, mDpiUrlList)

    }

    /**
     * The token request is answered through setAuthenticationStatus, which sends the result to
     * this callback.
     */
    override  fun completeAuthentication(callback: SSAuthManager.CheckAuthenticationStatusCallback?) {
        this.checkAuthenticationStatusCallback = callback
        accessEnabler.getAuthenticationToken()
    }

    override fun setSelectedProvider(
        providerId: String,
        callback: SSAuthManager.CheckAuthenticationStatusCallback,
        fallback: SSAuthManager.SetSelectedProviderCallback
    ) {

        this.checkAuthenticationStatusCallback = callback
        this.setSelectedProviderCallback = fallback
        completeAuth  = true
        // The selection succeeds at once on the caller's thread only when providerId matches an id
        // in mvpdList, passing that entry and its login URL; if nothing matches, the fallback gets
        // no call here.
        accessEnabler.setSelectedProvider(providerId)
        // The provider's login page is its mvpd_url in the provider list.
        (mvpdList.find { (it as MVPD).id == providerId } as MVPD?)?.let { fallback.onProviderSelectionSuccess(it, it.mvpd_url) }

    }

    override fun checkAuthenticationStatus(callback: SSAuthManager.CheckAuthenticationStatusCallback?) {

        this.checkAuthenticationStatusCallback = callback

        // With a cached ttl the answer is given on the caller's thread and the library is not
        // asked.
        if (TextUtils.isEmpty(selectedMvpd.ttl)) {
            accessEnabler.checkAuthentication()
        } else {
            callback?.onAuthenticated(selectedMvpd)
            this.checkAuthenticationStatusCallback = null
        }

    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.d("StreamSentry", "Loading URL: $url")
            if (url.contains("/logout")) {
                selectedMvpd = MVPD()
                if (logoutCallback != null) {
                    logoutCallback?.onLogoutSuccess()
                }
                view.destroy()
            }
            return false
        }
    }
    /**
     * The library replies through displayProviderDialog when the user must pick a provider, or
     * through setAuthenticationStatus.
     */
    override fun getAuthentication(callback: SSAuthManager.GetAuthenticationCallback?) {
        this.getAuthenticationCallback = callback
        accessEnabler.getAuthentication()
    }

    /**
     * Local state is cleared before the library call; onLogoutSuccess comes later, from
     * setAuthenticationStatus, once a status without ttl arrives.
     */
    override fun logout(callback: SSAuthManager.LogoutCallback) {
        this.logoutCallback = callback
        selectedMvpd = MVPD()
        StreamSentryShared.mvpdId = ""
        accessEnabler.logout()

    }
    /**
     * Success arrives through setToken, failure through setAuthorizationStatus.
     */
    override fun authorizeResource(
        resourceId: String,
        callback: SSAuthManager.AuthorizeResourceCallback
    ) {
        this.authorizeResourceCallback = callback
        accessEnabler.getAuthorization(resourceId)
    }

    override fun getResourceFilePath(): String {
        return filePath
    }

    /**
     * Only "STAGE" maps to staging. "PRODUCTION" and any other value, e.g. "QA", map to the
     * production endpoint.
     */
    private fun adobeEnvironment(env: String): String {
        return if (env == "PRODUCTION") {
            "sp.auth.adobe.com/adobe-services"
        } else if (env == "STAGE")
            "sp.auth-staging.adobe.com/adobe-services"
        else
            "sp.auth.adobe.com/adobe-services"
    }


    //AdobePass Implementation

    override fun displayProviderDialog(enabler: AccessEnabler?) {

        // The provider list is offered only when a getAuthentication request is waiting.
        if (getAuthenticationCallback != null) {
            mainHandler.post {
                @Suppress("UNCHECKED_CAST")
                getAuthenticationCallback?.onAuthenticationRequested(
                    mvpdList as ArrayList<MVPD>
                )
            }
        }
    }

    override fun setAuthenticationStatus(enabler: AccessEnabler?, statusCode: String?, ttl: String?) {

        var status: Int = AccessEnabler.Factory.STATUS_FAILURE
        var message: String? = ""
        // A status code must be numeric, because toInt throws otherwise. Its message comes from
        // the error mapping; with no entry, e.g. code "300" missing from the map, the default text
        // is used.
        if (!TextUtils.isEmpty(statusCode)) {
            status = statusCode?.toInt()!!
            if (adobeErrorMapping!!.size > 0) {
                message = adobeErrorMapping!!.get(statusCode) as String?
            }
            if (message == null) {
                message = "Error retrieving authentication token."
            }
        }

        // A user reset without ttl goes only to the provider-selection callback, and no other
        // callback runs.
        if (TextUtils.isEmpty(ttl) && !TextUtils.isEmpty(statusCode) && status == AccessEnabler.Factory.ERROR_USER_SELECT_RESET) {
            if (setSelectedProviderCallback != null) {
                mainHandler.post { setSelectedProviderCallback?.onResetAuthentication() }
            }
            return
        } else {
            // An empty ttl clears the session, marks userId as "NA" and completes a pending logout
            // once, then drops that callback.
            if (TextUtils.isEmpty(ttl) && userId != null) {
                selectedMvpd = MVPD()
                message =
                    "No associated MVPD currently selected. Likely the token is expired and the user needs to re-authenticate."
                userId = "NA"
                logoutCallback?.let { callback -> mainHandler.post { callback.onLogoutSuccess() } }
                logoutCallback = null
            } else {
                // At this point ttl is present, so the session is stored only when a status code
                // came with it. For example, ttl "3600" with an empty code leaves selectedMvpd
                // unchanged.
                if (TextUtils.isEmpty(ttl) && TextUtils.isEmpty(
                        statusCode
                    ) || TextUtils.isEmpty(statusCode) && !TextUtils.isEmpty(
                        ttl
                    )
                ) {
                    // Inconsistent status values are ignored.
                } else {
                    selectedMvpd = MVPD(ttl = ttl!!)
                    userId = StreamSentryShared.mvpdId
                }
            }
            // A pending check or provider selection takes priority over getAuthentication. The
            // check callback gets onNotAuthenticated when ttl is empty and onAuthenticated
            // otherwise, and is cleared after one delivery.
            if (completeAuth || checkAuthenticationStatusCallback != null) {
                completeAuth = false
                val callback = checkAuthenticationStatusCallback
                // Captured before posting so the runnable reports the session as it was here.
                val mvpd = selectedMvpd
                if (callback != null) {
                    if (TextUtils.isEmpty(ttl)) mainHandler.post { callback.onNotAuthenticated(message ?: "") }
                    else mainHandler.post { callback.onAuthenticated(mvpd) }
                    checkAuthenticationStatusCallback = null
                    return
                }
                return
            } else {
                // The getAuthentication callback receives selectedMvpd even when it was just
                // reset, and the field is not cleared.
                if (getAuthenticationCallback != null) {
                    mainHandler.post { getAuthenticationCallback?.onAuthenticated(selectedMvpd) }
                    return
                }
            }
            return
        }
    }


    override fun setAuthorizationStatus(enabler: AccessEnabler?, errorCode: String?, resourceId: String?) {
        var authZStatus: Boolean = AuthAdapter.Companion.AUTHENTICATED
        var login: SignIn? = null
        // With a non-empty mapping, the error type is the mapped text, or the code itself, cut
        // after "errorType=" and before the first comma. For example, "errorType=denied, x" gives
        // "denied"; with no marker the whole text is kept up to the first comma.
        if (!TextUtils.isEmpty(errorCode)) {
            authZStatus = AuthAdapter.Companion.UNAUTHENTICATED
            if (adobeErrorMapping!!.size > 0) {

                var errorType : String = (adobeErrorMapping?.get(errorCode) ?: errorCode) .toString()
                errorType = errorType.substringAfter("errorType=")
                errorType = errorType.substringBefore(',')


                login = SignIn(errorType = errorType)
                authZStatus = AuthAdapter.Companion.AUTHENTICATED
            }
        }

        // Whenever an error code was given and a callback is set, onFailure is posted with the
        // error type or code as message and the numeric code, or 0 if it isn't numeric, as reason.
        mainHandler.post(Runnable {
            if (authorizeResourceCallback != null && (authZStatus == AuthAdapter.Companion.UNAUTHENTICATED || login != null)) {
                authorizeResourceCallback?.onFailure(login?.errorType ?: errorCode!!, errorCode?.toIntOrNull() ?: 0)
            }
        })
    }

    override fun setRequestorStatus(enabler: AccessEnabler?, status: String?) {
        mainHandler.post {
            // The status text is compared with the string form of the success constant; onSuccess
            // is always given false.
            if (status == AccessEnabler.Factory.ACCESS_ENABLER_STATUS_SUCCESS.toString()) initAuthManagerCallback?.onSuccess(false)
            else initAuthManagerCallback?.onFailure("Requestor not set: $status")
        }
    }

    override fun setToken(enabler: AccessEnabler?, token: String?, resourceId: String?) {
        // Any token is treated as success with reason 0; a null token becomes an empty string, and
        // resourceId is not used.
        mainHandler.post { authorizeResourceCallback?.onSuccess(token ?: "", 0) }
    }
}

// Stand-in for the TV-provider sign-in SDK (AccessEnabler, not served by Maven Central): a plain in-memory sign-in.
// A provider chosen with setSelectedProvider counts as signed in once getAuthenticationToken is called;
// authorization hands out a token only while signed in. It calls no server.
package com.adobe.adobepass.accessenabler.api

import android.content.Context
import android.util.Base64

class AccessEnabler private constructor(private val softwareStatement: String?) {

    object Factory {
        const val STATUS_FAILURE = 0
        const val STATUS_SUCCESS = 1
        const val ACCESS_ENABLER_STATUS_SUCCESS = 1
        const val ERROR_USER_SELECT_RESET = 2
        const val USER_NOT_AUTHENTICATED_ERROR = "User Not Authenticated Error"

        @Throws(AccessEnablerException::class)
        fun getInstance(context: Context, softwareStatement: String?, redirectUri: String?): AccessEnabler =
            getInstance(context, "", softwareStatement, redirectUri)

        @Throws(AccessEnablerException::class)
        fun getInstance(context: Context, spUrl: String, softwareStatement: String?, redirectUri: String?): AccessEnabler {
            if (softwareStatement.isNullOrEmpty()) throw AccessEnablerException("no software statement")
            return AccessEnabler(softwareStatement)
        }
    }

    private var delegate: IAccessEnablerDelegate? = null
    private var requestorId: String? = null
    private var pendingProvider: String? = null
    private var provider: String? = null
    private var expires = 0L

    fun useHttps(useHttps: Boolean) {}
    fun enableLogging(enabled: Boolean) {}

    fun setDelegate(delegate: IAccessEnablerDelegate) { this.delegate = delegate }

    /**
     * Ignores the URLs and always reports success, where the SDK fetches the requestor's
     * configuration from its service and can report a failure.
     */
    fun setRequestor(requestorId: String, urls: ArrayList<String>) {
        this.requestorId = requestorId
        delegate?.setRequestorStatus(this, Factory.ACCESS_ENABLER_STATUS_SUCCESS.toString())
    }

    private fun signedIn() = provider != null && expires > System.currentTimeMillis()

    private fun reportStatus() {
        if (signedIn()) delegate?.setAuthenticationStatus(this, Factory.STATUS_SUCCESS.toString(), expires.toString())
        else delegate?.setAuthenticationStatus(this, Factory.STATUS_FAILURE.toString(), "")
    }

    fun checkAuthentication() = reportStatus()

    fun getAuthentication() {
        if (signedIn()) reportStatus() else delegate?.displayProviderDialog(this)
    }

    fun setSelectedProvider(providerId: String?) {
        pendingProvider = providerId
        if (providerId == null) delegate?.setAuthenticationStatus(this, Factory.ERROR_USER_SELECT_RESET.toString(), "")
    }

    /** Called when the provider's login page is done: the chosen provider is signed in for a day. */
    fun getAuthenticationToken() {
        pendingProvider?.let { provider = it; expires = System.currentTimeMillis() + 24 * 3600 * 1000L }
        pendingProvider = null
        reportStatus()
    }

    fun logout() {
        provider = null
        reportStatus()
    }

    fun getAuthorization(resourceId: String) {
        if (!signedIn()) {
            delegate?.setAuthorizationStatus(this, Factory.USER_NOT_AUTHENTICATED_ERROR, resourceId)
            return
        }
        // The token is only this Base64 text of requestor, provider, expiry and resource, not a
        // media token issued by the service, and no server is asked whether the resource may be
        // viewed.
        val token = Base64.encodeToString("$requestorId|$provider|$expires|$resourceId".toByteArray(), Base64.NO_WRAP)
        delegate?.setToken(this, token, resourceId)
    }
}

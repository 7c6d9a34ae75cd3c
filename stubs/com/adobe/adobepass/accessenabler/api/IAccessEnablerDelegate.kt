// Stand-in for the TV-provider sign-in SDK (not served by Maven Central): the callbacks it answers through.
package com.adobe.adobepass.accessenabler.api

interface IAccessEnablerDelegate {
    fun setRequestorStatus(enabler: AccessEnabler?, status: String?)
    fun setAuthenticationStatus(enabler: AccessEnabler?, statusCode: String?, ttl: String?)
    fun displayProviderDialog(enabler: AccessEnabler?)
    fun setToken(enabler: AccessEnabler?, token: String?, resourceId: String?)
    fun setAuthorizationStatus(enabler: AccessEnabler?, errorCode: String?, resourceId: String?)
}

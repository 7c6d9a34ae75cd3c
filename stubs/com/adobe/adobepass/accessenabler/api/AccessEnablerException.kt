// Stand-in for the TV-provider sign-in SDK (not served by Maven Central): its setup failure.
package com.adobe.adobepass.accessenabler.api

class AccessEnablerException(message: String) : Exception(message)

// Stand-in for the Adobe video heartbeat SDK (not served by Maven Central): only what the app calls.
package com.adobe.primetime.va.plugins.aa;

public class AdobeAnalyticsPluginDelegate {
}

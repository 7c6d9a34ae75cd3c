// Stand-in for the audience-measurement ad-tracking extension of the FreeWheel ad SDK (not served by Maven Central): the extension class it registers.
package com.ixdenor.analytics.mobile.nbx;

public class FWTrackerManager {
}

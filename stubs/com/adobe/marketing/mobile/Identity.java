// Stand-in for the Adobe Experience Platform Mobile SDK (not served by Maven Central): the Identity extension.
package com.adobe.marketing.mobile;

public final class Identity {
    public static final Class<?> EXTENSION = Identity.class;

    /** Calls back with null: no Experience Cloud id is issued without the service. */
    public static void getExperienceCloudId(AdobeCallback<String> callback) {
        callback.call(null);
    }
}

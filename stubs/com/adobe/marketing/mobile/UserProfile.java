// Stand-in for the Adobe Experience Platform Mobile SDK (not served by Maven Central): the UserProfile extension.
package com.adobe.marketing.mobile;

public final class UserProfile {
    public static final Class<?> EXTENSION = UserProfile.class;
}

// Stand-in for the Adobe Experience Platform Mobile SDK (not served by Maven Central): the Analytics extension.
package com.adobe.marketing.mobile;

public final class Analytics {
    public static final Class<?> EXTENSION = Analytics.class;
}

// Stand-in for the Adobe Experience Platform Mobile SDK (not served by Maven Central): the Lifecycle extension.
package com.adobe.marketing.mobile;

public final class Lifecycle {
    public static final Class<?> EXTENSION = Lifecycle.class;
}

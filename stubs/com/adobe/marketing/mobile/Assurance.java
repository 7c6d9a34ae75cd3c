// Stand-in for the Adobe Experience Platform Mobile SDK (not served by Maven Central): the Assurance extension.
package com.adobe.marketing.mobile;

public final class Assurance {
    public static final Class<?> EXTENSION = Assurance.class;
}

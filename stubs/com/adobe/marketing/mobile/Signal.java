// Stand-in for the Adobe Experience Platform Mobile SDK (not served by Maven Central): the Signal extension.
package com.adobe.marketing.mobile;

public final class Signal {
    public static final Class<?> EXTENSION = Signal.class;
}

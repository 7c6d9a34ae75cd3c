/*
 * Integer keys that identify each feature entry, used both as JSON object keys and as SparseArray
 * indices. The annotation itself is kept only in source.
 */
package com.cyratra.android.global_components.monitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TBLSdkFeatureType {

    int AUTHENTICATION = 0;
    int MOBILE_LOADER = 1;
    int MONITOR_SUSPEND = 2;
    int URL_PARAMS = 3;
    int NETWORK_MONITORING = 4;
    int SIM_CODE = 5;
    int ONLINE_TEMPLATE = 6;
    int WIDGET_LAYOUT_PARAMS = 7;
    int HP4U_SWAPPED_OVERLAY = 10;
}

/*
 * Two platform values, each carrying a lowercase string name.
 */
package com.brarelia.newsappcommon.utils

enum class AppPlatformIdentity(val stringName: String) {

    ANDROID("android"),
    FIRETV("firetv")

}

package com.cylara.instrumentation

/**
 * Fixed values written under [CrashlyticsKey] keys.
 */
enum class CrashlyticsValue(val value: String) {
    NOT_AUTHENTICATED("not authenticated")
}

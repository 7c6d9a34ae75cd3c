package com.cylara.analytics

/**
 * Base of the error events sent through AnalyticsEventTracker.trackErrorEvent; subclasses fill
 * [info] with string values under [ErrorKey] names.
 */
open class AnalyticsError {
    val info = HashMap<String, String>()
}

enum class ErrorKey(val value: String) {
    TYPE("error_type"),
    CODE("error_code"),
    DESCRIPTION("error_description"),
    URL("error_url")
}

enum class ErrorType(val value: String) {
    SUBSCRIPTION_ERROR("subscription_error"),
    PUSH_REGISTRATION_ERROR("push_registration_error"),
    DECODING_ERROR("decoding_error"),
    SERVER_ERROR("server_error")
}

/**
 * An error of the given type with only a description.
 */
class GenericError(type: ErrorType, description: String) : AnalyticsError() {
    init {
        info[ErrorKey.TYPE.value] = type.value
        info[ErrorKey.DESCRIPTION.value] = description
    }
}

/**
 * A response from [url] that could not be parsed; a null message leaves the description out.
 */
class DecodingError(url: String, message: String?) : AnalyticsError() {
    init {
        info[ErrorKey.TYPE.value] = ErrorType.DECODING_ERROR.value
        info[ErrorKey.URL.value] = url
        message?.let { info[ErrorKey.DESCRIPTION.value] = it }
    }
}

/**
 * A failed response from [url] with its HTTP status [code].
 */
class ServerError(url: String, code: Int, message: String?) : AnalyticsError() {
    init {
        info[ErrorKey.TYPE.value] = ErrorType.SERVER_ERROR.value
        info[ErrorKey.URL.value] = url
        info[ErrorKey.CODE.value] = code.toString()
        message?.let { info[ErrorKey.DESCRIPTION.value] = it }
    }
}

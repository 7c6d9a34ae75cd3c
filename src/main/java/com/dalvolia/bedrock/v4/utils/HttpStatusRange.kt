package com.dalvolia.bedrock.v4.utils

/**
 * HTTP status classes the services test a response's status against.
 */
enum class HttpStatusRange(val range: IntRange) {
    SUCCESS(200..299),
    CLIENT_ERROR(400..499),
    SERVER_ERROR(500..599),
}

package com.cylara.model.structures

/**
 * The account service environment chosen in the debug settings.
 */
enum class BedrockEnvKey(val value: String) {
    PROD("Prod"),
    STAGE("Stage");

    companion object {
        fun fromValue(value: String?): BedrockEnvKey = entries.firstOrNull { it.value == value } ?: PROD
    }
}

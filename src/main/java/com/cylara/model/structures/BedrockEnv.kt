package com.cylara.model.structures

/**
 * Connection values of the account service for one [BedrockEnvKey]; [query] holds the coded
 * client secret that NBCStringUtils.buildFallback turns back into text.
 */
data class BedrockEnv(
    val brand: String,
    val baseUrl: String,
    val scope: String,
    val clientId: String,
    val query: List<Int> = emptyList(),
) {
    companion object {
        // the account service is served by the stand-in server on localhost, as the program's other hosts
        val PROD = BedrockEnv(brand = "news", baseUrl = "http://localhost:18080/", scope = "default", clientId = "android")
        val STAGE = PROD

        fun forKey(key: BedrockEnvKey): BedrockEnv = when (key) {
            BedrockEnvKey.PROD -> PROD
            BedrockEnvKey.STAGE -> STAGE
        }
    }
}

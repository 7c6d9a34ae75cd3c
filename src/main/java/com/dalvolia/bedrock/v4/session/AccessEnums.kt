package com.dalvolia.bedrock.v4.session

/**
 * Element types of the app-access, feature and tenant sets that the session mutators carry (empty
 * by default; nothing in the client fills them).
 */
enum class NbcAppName

enum class BedrockFeature

enum class TenantConfiguration

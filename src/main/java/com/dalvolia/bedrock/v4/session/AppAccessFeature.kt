/*
 * Serializable map from string keys to sets of strings, read under the name app_access.
 */
package com.dalvolia.bedrock.v4.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppAccessFeature(
    @SerialName("app_access")
    val appAccessSet: Map<String, Set<String>> = emptyMap(),
)

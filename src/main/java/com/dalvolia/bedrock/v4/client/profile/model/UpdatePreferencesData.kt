/*
 * Holds one preference category and its values; toRequest pairs them with a caller-given brand for
 * sending.
 */
package com.dalvolia.bedrock.v4.client.profile.model

data class UpdatePreferencesData(
    private val category: String,
    private val values: Map<String, String>
) {
    internal fun toRequest(brand: String) = UpdatePreferencesRequest(
        brand = brand,
        category = category,
        values = values
    )
}

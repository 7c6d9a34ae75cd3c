/*
 * Decodes a product-access reply; missing fields fall back to a default ProductAccessResponseData
 * and success false.
 */
package com.dalvolia.bedrock.v4.client.profile.model

import kotlinx.serialization.Serializable

@Serializable
data class GetProductAccessResponse(
    val data: ProductAccessResponseData = ProductAccessResponseData(),
    val success: Boolean = false,
)

/*
 * Holds receipt details without a brand; toRequest adds the brand to build the serializable
 * request, and equals, hashCode and toString cover all five stored values.
 */
package com.dalvolia.bedrock.v4.client.subscriptions.model

public class PostPaymentReceipt(
    private val conversionUrl: String = "",
    private val product: String = "",
    private val platform: String,
    private val ratePlan: String,
    private val receiptData: ReceiptData
) {
    /**
     * Arguments are positional, so they follow the request constructor's order, where platform
     * comes before product, unlike this class.
     */
    internal fun toRequest(brand: String): PostPaymentReceiptRequest {
        return PostPaymentReceiptRequest(
            brand,
            conversionUrl,
            platform,
            product,
            ratePlan,
            receiptData
        )
    }

    /**
     * Compares field by field; brand is not stored, so it plays no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostPaymentReceipt) return false

        if (conversionUrl != other.conversionUrl) return false
        if (product != other.product) return false
        if (platform != other.platform) return false
        if (ratePlan != other.ratePlan) return false
        if (receiptData != other.receiptData) return false

        return true
    }

    /**
     * Mixes the same fields as equals with multiplier 31, so equal receipts always hash equally.
     */
    override fun hashCode(): Int {
        var result = conversionUrl.hashCode()
        result = 31 * result + product.hashCode()
        result = 31 * result + platform.hashCode()
        result = 31 * result + ratePlan.hashCode()
        result = 31 * result + receiptData.hashCode()
        return result
    }

    override fun toString(): String {
        return "PostPaymentReceipt(conversionUrl=$conversionUrl, product=$product, platform=$platform, ratePlan=$ratePlan, receiptData=$receiptData)"
    }
}

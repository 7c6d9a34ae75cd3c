package com.sky.core.player.addon.common.metadata

/**
 * IAB AdVerification node configuration.
 *
 * @constructor Create a new instance of [AdVerification]
 */
public data class AdVerification(
    /**
     * Vendor key (ex: domain of the verification provider).
     */
    public var vendor: String? = null,
    /**
     * Verification script accessible through an AdVerification script node.
     */
    public var javaScriptResource: JavaScriptResource? = null,
    /**
     * Tracking events of the verification.
     */
    public var trackingEvents: List<Any>? = emptyList(),
    /**
     * Verification parameters accessible through an AdVerification VerificationParameters node.
     */
    public var verificationParams: String? = null,
)

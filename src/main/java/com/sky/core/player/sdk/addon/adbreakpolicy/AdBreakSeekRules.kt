package com.sky.core.player.sdk.addon.adbreakpolicy

/**
 * Defines the policy for handling ad breaks when the user seeks within content.
 *
 * @see AdBreakSeekPolicyEnforcementStrategy
 */
public data class AdBreakSeekRules(

    /**
     * Whether the preroll ad break should always play when seeking, regardless of playback position.
     *
     * Defaults to `true`.
     */
    val alwaysShowPreroll: Boolean = true,

    /**
     * If `true`, the "watched" flag on ad breaks is ignored when determining eligibility on seek.
     *
     * Defaults to `true`.
     */
    val ignoreWatchedFlag: Boolean = true,

    /**
     * Which ad break(s) to select when the seek range spans multiple eligible breaks.
     * See [AdBreakSeekPolicyEnforcementStrategy] for a description of each option.
     *
     * Defaults to [AdBreakSeekPolicyEnforcementStrategy.CLOSEST].
     */
    val enforcementStrategy: AdBreakSeekPolicyEnforcementStrategy = AdBreakSeekPolicyEnforcementStrategy.CLOSEST,

    /**
     * Maximum number of ad breaks to play after a seek.
     *
     * Defaults to `1`.
     */
    val maxAdBreaksToPlayOnSeek: Int = 1,

    /**
     * If `true`, the seek playback-time threshold is ignored when evaluating eligibility.
     *
     * Defaults to `true`.
     */
    val ignoreContentPlaybackTime: Boolean = true,

    /**
     * The length in seconds of the playback window used for eligibility calculations on seek.
     *
     * Default is 300s.
     */
    val contentPlaybackThreshold: Int = 300
)

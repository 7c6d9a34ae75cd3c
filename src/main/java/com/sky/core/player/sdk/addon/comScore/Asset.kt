/*
 * Sealed parent of AdAsset and ContentAsset, so a when over an Asset can be exhaustive.
 */
package com.sky.core.player.sdk.addon.comScore

public sealed class Asset

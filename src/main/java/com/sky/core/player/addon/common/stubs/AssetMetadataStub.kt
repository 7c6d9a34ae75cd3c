/*
 * Declares AssetMetadataStub, an empty singleton object with no members or state.
 */
package com.sky.core.player.addon.common.stubs

object AssetMetadataStub

/*
 * Captures DeviceContext as a generic type token for Kodein lookups.
 */
package com.sky.core.player.sdk.addon.networkLayer

import com.sky.core.player.addon.common.DeviceContext
import org.kodein.type.TypeReference

class DeviceContextTypeReference : TypeReference<DeviceContext>()

/*
 * FabricManager whose register does nothing, so callers can call it without Fabric being set up.
 */
package com.brarelia.newsappcommon.application

class EmptyFabricManager : FabricManager {
    override fun register() {
    }
}

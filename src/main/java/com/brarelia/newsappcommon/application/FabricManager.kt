/*
 * Contract for starting Fabric; each implementation decides what register sets up.
 */
package com.brarelia.newsappcommon.application

interface FabricManager {
    fun register() : Unit
}

/*
 * Holds a script URL, API framework and browserOptional, all nullable strings.
 */
package com.sky.core.player.addon.common.metadata

data class JavaScriptResource(
    var jsUrl: String? = null,
    var apiFramework: String? = null,
    var browserOptional: String? = null
    ) {

}

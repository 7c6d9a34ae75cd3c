/*
 * Read-only audio stream details with a string map, all starting null.
 */
package com.brarelia.newsappcommon.model.structures

class NBCAudioInfo {
    val description: String? = null

    val title: String? = null

    val streamUrl: String? = null

    val adobeMap: Map<String, String>? = null
}

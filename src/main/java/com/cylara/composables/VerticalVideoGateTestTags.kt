/*
 * Adds the index as a suffix; index 2 gives "vertical-video-gate-value-prop-2".
 */
package com.cylara.composables

object VerticalVideoGateTestTags {
    fun verticalVideoGateValueProp(index: Int): String = "vertical-video-gate-value-prop-$index"
}

/*
 * Contract requiring implementers to supply one read-only String value, youTubeK.
 */
package com.brarelia.newsappui.utils

interface MobileBuildTypeVals {

    val youTubeK: String
}

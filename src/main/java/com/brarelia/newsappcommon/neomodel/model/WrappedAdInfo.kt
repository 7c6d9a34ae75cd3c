/*
 * Nests a default-built AdInfo inside Dart, inside WrappedAdInfo.
 */
package com.brarelia.newsappcommon.neomodel.model

class WrappedAdInfo(
    val dart : Dart = Dart()
) {

    class Dart(
        val params: AdInfo = AdInfo()
    )

}

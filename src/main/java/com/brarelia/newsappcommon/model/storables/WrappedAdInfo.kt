/*
 * Nests an AdInfo inside a Dart holder, each defaulting to a fresh instance.
 */
package com.brarelia.newsappcommon.model.storables

class WrappedAdInfo(val dart: WrappedAdInfo.Dart = WrappedAdInfo.Dart()) {
    class Dart(val params: AdInfo = AdInfo())
}

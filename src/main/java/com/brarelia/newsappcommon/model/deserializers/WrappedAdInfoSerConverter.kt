/*
 * Reverses WrappedAdInfoConverter for output, nesting an AdInfo under a Dart inside a
 * WrappedAdInfo. A null AdInfo is replaced by an empty AdInfo(), so the wrapper is always written.
 */
package com.brarelia.newsappcommon.model.deserializers

import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.type.TypeFactory
import com.fasterxml.jackson.databind.util.Converter
import com.brarelia.newsappcommon.model.storables.AdInfo
import com.brarelia.newsappcommon.model.storables.WrappedAdInfo

public class WrappedAdInfoSerConverter : Converter<AdInfo, WrappedAdInfo> {
    override fun convert(info : AdInfo?): WrappedAdInfo = WrappedAdInfo(WrappedAdInfo.Dart(info ?: AdInfo()))

    override fun getOutputType(typeFactory: TypeFactory): JavaType = typeFactory.constructType(WrappedAdInfo::class.java)

    override fun getInputType(typeFactory: TypeFactory): JavaType = typeFactory.constructType(AdInfo::class.java)

}

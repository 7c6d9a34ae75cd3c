/*
 * Unwraps the AdInfo held at dart.params for Jackson. JSON is first bound to WrappedAdInfo, the
 * input type, and then convert returns its params, or null if the wrapper or dart is missing.
 */
package com.brarelia.newsappcommon.model.deserializers

import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.type.TypeFactory
import com.fasterxml.jackson.databind.util.Converter
import com.brarelia.newsappcommon.model.storables.AdInfo
import com.brarelia.newsappcommon.model.storables.WrappedAdInfo

public class WrappedAdInfoConverter : Converter<WrappedAdInfo, AdInfo> {
    override fun convert(value: WrappedAdInfo?): AdInfo? = value?.dart?.params

    override fun getOutputType(typeFactory: TypeFactory): JavaType = typeFactory.constructType(AdInfo::class.java)

    override fun getInputType(typeFactory: TypeFactory): JavaType = typeFactory.constructType(WrappedAdInfo::class.java)

}

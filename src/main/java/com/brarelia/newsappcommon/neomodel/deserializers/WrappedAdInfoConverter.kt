/*
 * Unwraps the dart.params envelope into a plain AdInfo while reading JSON; a null wrapper, dart or
 * params gives null.
 */
package com.brarelia.newsappcommon.neomodel.deserializers

import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.type.TypeFactory
import com.fasterxml.jackson.databind.util.Converter
import com.brarelia.newsappcommon.neomodel.model.AdInfo
import com.brarelia.newsappcommon.neomodel.model.WrappedAdInfo

class WrappedAdInfoConverter : Converter<WrappedAdInfo?, AdInfo?> {
    override fun convert(value: WrappedAdInfo?): AdInfo? = value?.dart?.params
    /**
     * These types tell Jackson to read WrappedAdInfo from JSON and then hand the converted AdInfo
     * on.
     */
    override fun getOutputType(typeFactory: TypeFactory): JavaType =
        typeFactory.constructType(AdInfo::class.java)

    override fun getInputType(typeFactory: TypeFactory): JavaType =
        typeFactory.constructType(WrappedAdInfo::class.java)

}

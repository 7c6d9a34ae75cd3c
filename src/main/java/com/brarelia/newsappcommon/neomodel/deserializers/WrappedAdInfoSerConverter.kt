/*
 * Wraps an AdInfo back into the WrappedAdInfo envelope while writing JSON, the reverse of
 * WrappedAdInfoConverter.
 */
package com.brarelia.newsappcommon.neomodel.deserializers

import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.type.TypeFactory
import com.fasterxml.jackson.databind.util.Converter
import com.brarelia.newsappcommon.neomodel.model.AdInfo
import com.brarelia.newsappcommon.neomodel.model.WrappedAdInfo

class WrappedAdInfoSerConverter : Converter<AdInfo?, WrappedAdInfo> {
    /**
     * A null AdInfo becomes a default AdInfo(), so the envelope is always written, holding empty
     * ad unit ids and no ad units.
     */
    override fun convert(value: AdInfo?): WrappedAdInfo =
        WrappedAdInfo(WrappedAdInfo.Dart(value ?: AdInfo()))

    override fun getOutputType(typeFactory: TypeFactory): JavaType =
        typeFactory.constructType(WrappedAdInfo::class.java)

    override fun getInputType(typeFactory: TypeFactory): JavaType =
        typeFactory.constructType(AdInfo::class.java)

}

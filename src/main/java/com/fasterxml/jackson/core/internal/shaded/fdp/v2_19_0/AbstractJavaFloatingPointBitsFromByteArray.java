/*
 * Adds no members; subclasses inherit everything from AbstractFloatValueParser.
 */
package com.fasterxml.jackson.core.internal.shaded.fdp.v2_19_0;

abstract class AbstractJavaFloatingPointBitsFromByteArray extends AbstractFloatValueParser {

}

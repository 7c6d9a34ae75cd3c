/*
 * Empty abstract layer between AbstractNumberParser and its floating-point subclasses.
 */
package com.fasterxml.jackson.core.internal.shaded.fdp.v2_19_0;

abstract class AbstractFloatValueParser extends AbstractNumberParser {

}

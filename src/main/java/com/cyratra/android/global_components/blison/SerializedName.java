/*
 * Annotation giving a field its JSON key; Blison's naming strategy uses value() in place of the
 * field name.
 */
package com.cyratra.android.global_components.blison;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The JSON key of a field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value();
}

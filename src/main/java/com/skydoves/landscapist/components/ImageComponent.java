/*
 * Declares an empty type that `GlideImage` accepts as its `component` argument.
 */
package com.skydoves.landscapist.components;

public interface ImageComponent {
}

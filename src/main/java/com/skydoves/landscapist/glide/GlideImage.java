/*
 * Exposes the Compose `GlideImage` entry point as a static method. It takes the image model
 * supplier, modifier, request type, request and transform builders, failure handling, component,
 * options, animation flag, state callback, preview placeholder, and the loading, success and
 * failure content lambdas.
 */
package com.skydoves.landscapist.glide;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.painter.Painter;

import com.skydoves.landscapist.ImageOptions;
import com.skydoves.landscapist.components.ImageComponent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;

public abstract class GlideImage {
  public static final void GlideImage(Function0 imageModel, Modifier modifier, GlideRequestType requestType,
      Function2 requestBuilder,
      Function2 transform,
      Function0 failure, ImageComponent component, ImageOptions imageOptions,
      boolean animate, Function1 onImageStateChanged,
      Painter previewPlaceholder,
      Function4 loading,
      Function5 success,
      Function4 failureContent,
      Composer composer, int changed, int changed1, int defaults) {
    // Every argument, including the `Composer` and the three int values Compose uses for change
    // and default tracking, is passed unchanged to `GlideImage__GlideImageKt.GlideImage`, where
    // the loading and rendering happen.
    GlideImage__GlideImageKt.GlideImage(imageModel, modifier, requestType, requestBuilder, transform, failure, component, imageOptions, animate, onImageStateChanged, previewPlaceholder, loading, success, failureContent, composer, changed, changed1, defaults);
  }
}

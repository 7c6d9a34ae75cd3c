/*
 * Selects the form a Glide request loads an image as: drawable, bitmap or GIF.
 */
package com.skydoves.landscapist.glide;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GlideRequestType {
  DRAWABLE,
  BITMAP,
  GIF;

  private static final EnumEntries<GlideRequestType> entries = EnumEntriesKt.enumEntries(values());
}

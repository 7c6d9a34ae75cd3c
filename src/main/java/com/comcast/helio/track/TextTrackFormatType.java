/*
 * Lists the text track formats, each pairing a MIME type string with a schema identifier string,
 * read through getters, with the constants also exposed as a cached entries list.
 */
package com.comcast.helio.track;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Enumerates the supported TEXT track formats.
 */
public enum TextTrackFormatType {
   WebVTT("text/vtt", "urn:mpeg:dash:role:2011"),
   /**
    * Read as a regular expression, the [67] bracket accepts both 608 and 708.
    */
   CEA("application/cea-[67]08", "urn:scte:dash:cc:cea-[67]08:2015"),
   HYBRID("", "");

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
   private final String mimeType;
   private final String schemaId;

   private TextTrackFormatType(String mimeType, String schemaId) {
      this.mimeType = mimeType;
      this.schemaId = schemaId;
   }

   public final String getMimeType() {
      return this.mimeType;
   }

   public final String getSchemaId() {
      return this.schemaId;
   }

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}

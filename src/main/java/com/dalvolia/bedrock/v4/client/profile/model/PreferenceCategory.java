/*
 * Three fixed preference categories, with a Kotlin entries list built once from values() at class
 * load.
 */
package com.dalvolia.bedrock.v4.client.profile.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PreferenceCategory {
   ALERTS,
   PREFERENCES,
   SETTINGS;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}

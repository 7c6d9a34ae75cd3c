/*
 * Enumerates where a loaded image came from: memory, disk, network, or unknown.
 */
package com.skydoves.landscapist;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DataSource {
  MEMORY,
  DISK,
  NETWORK,
  UNKNOWN;

  private static final EnumEntries<DataSource> entries = EnumEntriesKt.enumEntries(values());
}

/*
 * Translates Glide's load source into landscapist's `DataSource`. Local files and both disk caches
 * map to DISK, remote loads to NETWORK, and the memory cache to MEMORY. UNKNOWN is never produced,
 * and any other Glide constant throws `NoWhenBranchMatchedException`.
 */
package com.skydoves.landscapist.glide;

import com.skydoves.landscapist.DataSource;

import kotlin.NoWhenBranchMatchedException;

public abstract class FlowRequestListenerKt {
  static final DataSource toDataSource(final com.bumptech.glide.load.DataSource source) {
    switch (source) {
      case LOCAL:
        return DataSource.DISK;
      case REMOTE:
        return DataSource.NETWORK;
      case DATA_DISK_CACHE:
        return DataSource.DISK;
      case RESOURCE_DISK_CACHE:
        return DataSource.DISK;
      case MEMORY_CACHE:
        return DataSource.MEMORY;
      default:
        throw new NoWhenBranchMatchedException();
    }
  }

  // The library's FlowRequestListener reaches toDataSource through this accessor.
  public static final DataSource access$toDataSource(final com.bumptech.glide.load.DataSource source) {
    return toDataSource(source);
  }
}

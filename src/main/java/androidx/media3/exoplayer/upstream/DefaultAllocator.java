/*
 * Hands out fixed-size Allocation objects from a pool, and can back newly created ones with slots
 * in a temporary disk file instead of heap arrays. allocate pops from the availableAllocations
 * stack or creates a new allocation, release pushes back and wakes waiters, and trim drops pooled
 * entries beyond the target set through setTargetBufferSize or reset. When a DefaultAllocatorCache
 * is given, the constructor opens a file in its directory, and offload and restore move a
 * CachedAllocation's data between that file and memory. Their counters feed the byte and
 * throughput getters. Shared counts are guarded by the instance monitor, and releaseCache closes
 * and deletes the file, after which every path falls back to plain memory.
 */
package androidx.media3.exoplayer.upstream;

import static androidx.media3.common.util.Assertions.checkArgument;
import static androidx.media3.common.util.Assertions.checkNotNull;
import static java.lang.Math.max;
import static java.lang.Math.min;

import android.annotation.SuppressLint;
import android.os.StatFs;

import androidx.annotation.Nullable;
import androidx.media3.common.util.IOUtil;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.TreeSet;

/** Default implementation of {@link Allocator}. */
@UnstableApi
public final class DefaultAllocator implements CachedAllocator {

  private static final String CACHE_FILE_READ_WRITE_MODE = "rw";
  private static final String TAG = "DefaultAllocator";
  private static final String CACHE_FILE_PREFIX = "exo-alloc-";
  private static final String CACHE_FILE_SUFIX = "-mem";
  /**
   * Headroom added to the initial pool array, so early releases of newly created allocations fit
   * before the array first has to grow.
   */
  private static final int AVAILABLE_EXTRA_CAPACITY = 100;
  private static final double ONE_NANO_IN_SECONDS = 1e9;
  private static final double ONE_MEGABYTE_IN_BYTES = 1024.0 * 1024.0;
  // Extra capacity in default allocator, if cache mode is enabled, to be free when determine
  // possibility of creating new allocations.
  private static final int RESERVED_EXTRA_DISK_SPACE = 50 * 1024 * 1024/* 50mb */;

  private final boolean trimOnReset;
  @Nullable
  private final byte[] initialAllocationBlock;
  /**
   * Stack of pooled allocations: indices below availableCount are filled and the rest are null;
   * allocate pops from the top and release pushes there.
   */
  private Allocation[] availableAllocations;
  /**
   * File offsets freed by trim; createNewAllocation reuses the smallest one before extending the
   * file.
   */
  private final TreeSet<Integer> availableCachePositionSlots = new TreeSet<>();
  private final int individualAllocationSize;

  /**
   * Non-null only after maybeSetupCache opened the file successfully, and set back to null by
   * releaseCache.
   */
  private @Nullable DefaultAllocatorCache cache;

  private int targetBufferSize;
  private int allocatedCount;
  private int availableCount;
  /**
   * Allocations counted as having their data in the file; raised when createNewAllocation makes a
   * CachedAllocation or offload succeeds, lowered on a successful restore or when trim drops a
   * cached allocation.
   */
  private int cachedCount;
  /**
   * Highest file offset handed out so far; it only grows, because freed slots go to
   * availableCachePositionSlots instead.
   */
  private int cacheSizeInBytes;
  /**
   * Counts and elapsed nanoseconds of timed file writes and reads, used only by the statistics
   * getters.
   */
  private long cacheWritesCount = 0;
  private long cacheWritesNanos = 0;
  private long cacheReadsCount = 0;
  private long cacheReadsNanos = 0;

  /**
   * @param trimOnReset Whether buffers should be trimmed during {@link #reset()} calls.
   * @param individualAllocationSize The length of each {@link Allocation}.
   */
  public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    this(trimOnReset, individualAllocationSize, /* initialAllocationCount= */ 0);
  }

  /**
   * @param trimOnReset Whether buffers should be trimmed during {@link #reset()} calls.
   * @param individualAllocationSize The length of each {@link Allocation}.
   * @param initialAllocationCount The number of allocations to create initially.
   */
  public DefaultAllocator(
          boolean trimOnReset, int individualAllocationSize, int initialAllocationCount) {
    this(trimOnReset, individualAllocationSize, initialAllocationCount, null);
  }

  /**
   * @param trimOnReset Whether buffers should be trimmed during {@link #reset()} calls.
   * @param individualAllocationSize The length of each {@link Allocation}.
   * @param initialAllocationCount The number of allocations to create initially.
   * @param cache The DefaultAllocatorCache to be used, in case you need to cache the allocated data
   *              in file.
   */
  public DefaultAllocator(
          boolean trimOnReset, int individualAllocationSize, int initialAllocationCount,
          @Nullable DefaultAllocatorCache cache) {
    // A zero or negative size, or a negative count, fails here with IllegalArgumentException.
    checkArgument(individualAllocationSize > 0);
    checkArgument(initialAllocationCount >= 0);
    this.trimOnReset = trimOnReset;
    this.individualAllocationSize = individualAllocationSize;
    this.availableCount = initialAllocationCount;
    this.availableAllocations =
            new Allocation[initialAllocationCount + AVAILABLE_EXTRA_CAPACITY];
    // Initial allocations share one contiguous array, each viewing its own slice; with 3
    // allocations of 100 bytes the offsets are 0, 100 and 200. trim later tells these apart by
    // comparing the restored array with initialAllocationBlock.
    if (initialAllocationCount > 0) {
      initialAllocationBlock = new byte[initialAllocationCount * individualAllocationSize];
      for (int i = 0; i < initialAllocationCount; i++) {
        int initialAllocationBlockOffset = i * individualAllocationSize;
        availableAllocations[i] =
                new MemoryAllocation(initialAllocationBlock, initialAllocationBlockOffset);
      }
    } else {
      initialAllocationBlock = null;
    }

    // Runs last, so the pool is complete even when the cache can't be set up and the allocator
    // stays memory only.
    maybeSetupCache(cache);
  }

  public synchronized void reset() {
    // Setting the target to 0 trims only if the previous target was above 0, since
    // setTargetBufferSize trims only on a decrease.
    if (trimOnReset) {
      setTargetBufferSize(0);
    }
  }

  /**
   * Sets the target buffer size in bytes. Lowering the target size calls {@link #trim()}.
   *
   * @param targetBufferSize The target buffer size in bytes.
   */
  public synchronized void setTargetBufferSize(int targetBufferSize) {
    // Raising or keeping the target never frees anything; only a decrease drops pooled
    // allocations.
    boolean trimNeeded = targetBufferSize < this.targetBufferSize;
    this.targetBufferSize = targetBufferSize;
    if (trimNeeded) {
      trim();
    }
  }

  @Override
  public synchronized Allocation allocate() {
    // Counted before the branch, so the growth check below includes this allocation.
    allocatedCount++;
    Allocation allocation;
    if (availableCount > 0) {
      // Reused allocations come from the top of the stack, and their slot is nulled so the array
      // keeps no stale reference.
      allocation = checkNotNull(availableAllocations[--availableCount]);
      availableAllocations[availableCount] = null;
    } else {
      allocation = createNewAllocation();
      // New allocations pass through offload with writeToCache false; only a CachedAllocation is
      // affected, and no write time is recorded.
      offload(allocation, /* writeToCache= */false);
      int maxAllocations = availableAllocations.length;
      // The stack must take back every outstanding allocation on release, so it doubles once more
      // allocations are out than it has slots; with 100 slots, the 101st outstanding allocation
      // grows it to 200.
      if (allocatedCount > maxAllocations) {
        availableAllocations = Arrays.copyOf(availableAllocations, maxAllocations * 2);
      }
    }
    return allocation;
  }

  @Override
  public synchronized void release(Allocation allocation) {
    // Pushes onto the stack top, relying on allocate having sized the array for all outstanding
    // allocations.
    availableAllocations[availableCount++] = allocation;
    allocatedCount--;
    // Wake up threads waiting for the allocated size to drop.
    notifyAll();
  }

  @Override
  public synchronized void release(AllocationNode fromNode) {
    // Walks the linked nodes from fromNode to the end, returning each allocation, then notifies
    // once for the whole chain.
    while (fromNode != null) {
      availableAllocations[availableCount++] = fromNode.getAllocation();
      allocatedCount--;
      fromNode = fromNode.next();
    }
    // Wake up threads waiting for the allocated size to drop.
    notifyAll();
  }

  @Override
  public synchronized void onReleased() {
    // Drops the file store; afterwards offload does nothing and restore returns each allocation's
    // array unchanged.
    releaseCache();
  }

  @Override
  public synchronized void trim() {
    // Pooled allocations to keep are the target rounded up to whole allocations minus those in
    // use: a 250-byte target with 100-byte allocations gives 3, so with 1 allocated 2 may stay
    // available, and with 5 available, 3 are dropped.
    int targetAllocationCount = Util.ceilDivide(targetBufferSize, individualAllocationSize);
    int targetAvailableAllocationCount = max(0, targetAllocationCount - allocatedCount);
    if (targetAvailableAllocationCount >= availableCount) {
      // We're already at or below the target.
      return;
    }
    int targetMemoryAvailableAllocationCount = 0;
    int fromIndex = targetAvailableAllocationCount;

    // With an initial block, the available stack is partitioned so that allocations whose data is
    // the initial block come first and are kept, since that shared array can't be freed piecemeal.
    // Two indices move toward each other, swapping a non-block entry at the front with a block
    // entry at the back, until they cross.
    if (initialAllocationBlock != null) {
      int lastAvailableAllocationCount = availableCount - 1;
      while (targetMemoryAvailableAllocationCount <= lastAvailableAllocationCount) {
        Allocation availableAllocation = checkNotNull(availableAllocations[targetMemoryAvailableAllocationCount]);
        // restore is called to get the allocation's current array, and identity with
        // initialAllocationBlock marks it as part of the initial block.
        boolean inMem = restore(availableAllocation) == initialAllocationBlock;
        if (inMem) {
          // Available allocation is pointing at the initial block, so don't trim it.
          targetMemoryAvailableAllocationCount++;
        } else {
          // Available allocation is not pointing at the initial block. Replace it with one that is, or
          // trim it if all allocations in the initial block are already available.
          Allocation lastAvailableAllocation = checkNotNull(availableAllocations[lastAvailableAllocationCount]);
          inMem = restore(lastAvailableAllocation) == initialAllocationBlock;
          if (inMem) {
            availableAllocations[targetMemoryAvailableAllocationCount++] = lastAvailableAllocation;
            availableAllocations[lastAvailableAllocationCount--] = availableAllocation;
          } else {
            lastAvailableAllocationCount--;
          }
          offload(lastAvailableAllocation, /* writeToCache= */false);
        }
        offload(availableAllocation, /* writeToCache= */false);
      }
      // Keeps at least all initial-block allocations, even beyond the target; if they cover every
      // available one, nothing is dropped.
      fromIndex = max(targetAvailableAllocationCount, targetMemoryAvailableAllocationCount);
      if (fromIndex >= availableCount) {
        return;
      }
    }

    // Remove references, returning cached positions to the free slots.
    for (int i = fromIndex; i < availableCount; i++) {
      Allocation allocation = availableAllocations[i];
      // Dropping a CachedAllocation returns its file offset for reuse and lowers cachedCount;
      // memory allocations are simply unreferenced.
      if (allocation instanceof CachedAllocation) {
        availableCachePositionSlots.add((int) ((CachedAllocation) allocation).position());
        offload(allocation, /* writeToCache= */false);
        cachedCount--;
      }
      availableAllocations[i] = null;
    }
    availableCount = fromIndex;
  }

  @Override
  public synchronized void offload(Allocation allocation, boolean writeToCache) {
    // Without an open cache file this does nothing, and a MemoryAllocation is never affected.
    if (cache == null || cache.cacheChannel == null) return;
    if (allocation instanceof CachedAllocation) {
      ensureValidAccess(cache.cacheChannel, (CachedAllocation) allocation);
      long start = System.nanoTime();
      // Only a true result from CachedAllocation.offload is counted, and time is recorded only for
      // calls that write to the file.
      if (((CachedAllocation) allocation).offload(writeToCache)) {
        if (writeToCache) {
          cacheWritesNanos += System.nanoTime() - start;
          cacheWritesCount++;
        }
        cachedCount++;
      }
    }
  }

  @Override
  public synchronized byte[] restore(Allocation allocation) {
    // Without an open file the allocation's array is returned as is; otherwise a cached allocation
    // is restored first, and only a successful restore is timed and lowers cachedCount.
    if (cache == null || cache.cacheChannel == null) return allocation.data();
    if (allocation instanceof CachedAllocation) {
      ensureValidAccess(cache.cacheChannel, (CachedAllocation) allocation);
      long start = System.nanoTime();
      if (((CachedAllocation) allocation).restore()) {
        cacheReadsNanos += System.nanoTime() - start;
        cacheReadsCount++;
        cachedCount--;
      }
    }
    return allocation.data();
  }

  /**
   * Runs before every file access: if the descriptor is no longer valid, the file is reopened in
   * rw mode, and the allocation is then pointed at the current channel through update.
   * IOExceptions are swallowed, so the following offload or restore goes ahead with whatever
   * channel the allocation already holds.
   */
  private void ensureValidAccess(RandomAccessFile cacheChannel, CachedAllocation allocation) {
    if (cache == null || cache.cacheChannel == null) return;

    try {
      if (!cacheChannel.getFD().valid()) {
        Log.w(TAG, "Allocator" +
                " file channel is invalid. Refreshing file channel descriptor.");
        cache.cacheChannel = new RandomAccessFile(cache.cacheFile, CACHE_FILE_READ_WRITE_MODE);
      }
      allocation.update(cache.cacheChannel);
    } catch (IOException ignored) {}
  }

  @Override
  public synchronized int getTotalBytesAllocated() {
    return allocatedCount * individualAllocationSize;
  }

  @Override
  public synchronized int getTotalBytesReserved() {
    // Counts outstanding plus pooled allocations: 3 out and 2 pooled, at 100 bytes each, give 500.
    return (allocatedCount + availableCount) * individualAllocationSize;
  }

  @Override
  public int getIndividualAllocationLength() {
    return individualAllocationSize;
  }

  @Override
  public synchronized int getTotalBytesInMemory() {
    if (cache == null || cache.cacheChannel == null) {
      return getTotalBytesAllocated();
    } else {
      // With a cache, bytes in memory are the reserved bytes less those counted in the file: 500
      // reserved with 2 cached 100-byte allocations gives 300.
      return getTotalBytesReserved() - (cachedCount * individualAllocationSize);
    }
  }

  @Override
  public synchronized int getTotalBytesInCache() {
    if (cache == null || cache.cacheChannel == null) {
      return 0;
    } else {
      return cachedCount * individualAllocationSize;
    }
  }

  @Override
  public synchronized int getCacheSizeInBytes() {
    if (cache == null || cache.cacheChannel == null) {
      return 0;
    } else {
      return cacheSizeInBytes;
    }
  }

  @Override
  public long getTotalBytesWrittenInCache() {
    // Each write counts as one whole allocation, so the total is the count times the allocation
    // size.
    return cacheWritesCount * individualAllocationSize;
  }

  @Override
  public long getTotalWritesCountInCache() {
    return cacheWritesCount;
  }

  @Override
  public long getTotalWrittenMegabytesPerSecondInCache() {
    double megabytes = getTotalBytesWrittenInCache() / ONE_MEGABYTE_IN_BYTES;
    double seconds = cacheWritesNanos / ONE_NANO_IN_SECONDS;
    // With no timed writes, megabytes and seconds are both 0; 0.0/0.0 is NaN, and the cast turns
    // it into 0.
    return (long) (megabytes / seconds);
  }

  @Override
  public long getTotalBytesReadInCache() {
    return cacheReadsCount * individualAllocationSize;
  }

  @Override
  public long getTotalReadsCountInCache() {
    return cacheReadsCount;
  }

  @Override
  public long getTotalReadMegabytesPerSecondInCache() {
    // Same calculation as for writes, using the read counters.
    double megabytes = getTotalBytesReadInCache() / ONE_MEGABYTE_IN_BYTES;
    double seconds = cacheReadsNanos / ONE_NANO_IN_SECONDS;
    return (long) (megabytes / seconds);
  }

  /**
   * On any IOException the cache field stays null and the allocator works from memory only.
   */
  private void maybeSetupCache(@Nullable DefaultAllocatorCache cache) {
    if (cache == null) return;

    try {
      // Files with the same prefix and suffix left in the directory are deleted before a new one
      // is made, so old files don't accumulate.
      cleanPrevCacheFiles(cache.cacheDir);

      cache.cacheFile = File.createTempFile(CACHE_FILE_PREFIX, CACHE_FILE_SUFIX, cache.cacheDir);
      // deleteOnExit covers a normal VM exit, while releaseCache deletes the file explicitly
      // before then.
      cache.cacheFile.deleteOnExit();
      cache.cacheChannel =
              new RandomAccessFile(cache.cacheFile, CACHE_FILE_READ_WRITE_MODE);

      this.cache = cache;
    } catch (IOException e) {
      Log.w(TAG, "Failed to setup cache: " + cache.cacheDir.getAbsolutePath(), e);
      if (cache.cacheFile != null) {
        IOUtil.delete(cache.cacheFile);
        cache.cacheFile = null;
      }
      releaseCache();
    }
  }

  private void cleanPrevCacheFiles(File cacheDir) {
    // listFiles returns null when the directory can't be read, and then nothing is removed.
    File[] cachedFiles = cacheDir.listFiles((dir, name) ->
            name.startsWith(CACHE_FILE_PREFIX) && name.endsWith(CACHE_FILE_SUFIX));
    if (cachedFiles != null) {
      for (File file : cachedFiles) {
        IOUtil.delete(file);
      }
    }
  }

  @SuppressLint("NewApi")
  private void releaseCache() {
    // Closing, deleting and clearing the fields makes every cache check fail afterwards, so later
    // calls behave as if no cache had been given.
    if (cache != null) {
      IOUtil.close(cache.cacheChannel);
      cache.cacheChannel = null;

      IOUtil.delete(cache.cacheFile);
      cache.cacheFile = null;

      this.cache = null;
    }
  }

  @SuppressLint("NewApi")
  private Allocation createNewAllocation() {
    // A file slot is used only while the file is open and canAllocateInCache agrees; otherwise a
    // fresh heap array of allocation size is made.
    if (cache != null && cache.cacheChannel != null
            && canAllocateInCache(individualAllocationSize)) {
      // The smallest freed offset is reused first; otherwise the file end grows by one allocation
      // and becomes the position, so with 100-byte allocations the first two new slots get
      // positions 100 and 200.
      Integer cachedPosition = availableCachePositionSlots.pollFirst();
      CachedAllocation cachedAllocation;
      if (cachedPosition != null) {
        cachedAllocation = new CachedAllocation(cache.cacheChannel, cachedPosition,
                individualAllocationSize);
      } else {
        cacheSizeInBytes += individualAllocationSize;
        cachedAllocation = new CachedAllocation(cache.cacheChannel, cacheSizeInBytes,
                individualAllocationSize);
      }
      cachedCount++;
      return cachedAllocation;
    }

    byte[] data = new byte[individualAllocationSize];
    return new MemoryAllocation(data, 0);
  }

  @SuppressLint("NewApi")
  private boolean canAllocateInCache(int individualAllocationSize) {
    if (cache == null) return false;
    File cacheFile = cache.cacheFile;
    if (cacheFile == null) return false;

    long bytesInMem = getTotalBytesInMemory();
    long bytesTotal = bytesInMem + getTotalBytesInCache();
    // Share of tracked bytes held in memory, taken as 0 when nothing is tracked, so any positive
    // minMemoryAllocatePct keeps the first allocations in memory, while the default of -1 never
    // blocks. For example, 300 in memory out of 500 gives 60, which is refused when the minimum is
    // above 60.
    float bytesInMemPct = bytesTotal == 0 ? 0 : bytesInMem * 100f / bytesTotal;
    if (bytesInMemPct < cache.minMemoryAllocatePct)
      return false;

    // -1 means no size cap. The limit is the smaller of free disk space and the cap, less the 50
    // MB kept free, and the file end after this allocation must fit within it.
    long maxSize = cache.maxAllocationSize == -1 ? Long.MAX_VALUE : cache.maxAllocationSize;
    StatFs statfs = new StatFs(cacheFile.getPath());
    long blockSize = statfs.getBlockSizeLong();
    long availableBlocksSizeActual = statfs.getAvailableBlocksLong() * blockSize;
    long availableBlocksSize = min(availableBlocksSizeActual, maxSize);
    availableBlocksSize -= RESERVED_EXTRA_DISK_SPACE;
    return (cacheSizeInBytes + individualAllocationSize) <= availableBlocksSize;
  }

  /**
   * Settings for file backing; cacheFile and cacheChannel are filled in by maybeSetupCache and
   * cleared by releaseCache.
   */
  public static final class DefaultAllocatorCache {
    private File cacheFile;
    private RandomAccessFile cacheChannel;
    private final File cacheDir;
    private final float minMemoryAllocatePct;
    private final long maxAllocationSize;

    /**
     * @param cacheDir The currently set directory for cache files
     */
    public DefaultAllocatorCache(File cacheDir) {
      // -1 for both limits disables the memory-share check and the size cap.
      this(cacheDir, -1, -1);
    }

    /**
     * @param cacheDir The currently set directory for cache files
     * @param minMemoryAllocatePct The minimum memory allocates percentage, before starting to
     *                             populate the cache files.
     */
    public DefaultAllocatorCache(File cacheDir, float minMemoryAllocatePct) {
      this(cacheDir, minMemoryAllocatePct, -1);
    }

    /**
     * @param cacheDir The currently set directory for cache files.
     * @param minMemoryAllocatePct The minimum memory allocates percentage, before starting to
     *                             populate the cache files.
     * @param maxAllocationSize The maximum allocation size.
     */
    public DefaultAllocatorCache(File cacheDir, float minMemoryAllocatePct, long maxAllocationSize) {
      this.cacheDir = cacheDir;
      this.minMemoryAllocatePct = minMemoryAllocatePct;
      this.maxAllocationSize = maxAllocationSize;
    }
  }
}

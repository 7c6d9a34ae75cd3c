package androidx.media3.exoplayer.upstream;

import androidx.media3.common.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Allocation wrapper whose data can be offloaded to a file and restored from it later.
 */
public final class CachedAllocation implements Allocation {

    private static final String TAG = CachedAllocation.class.getSimpleName();

    private static final byte[] NO_DATA = new byte[0];

    /**
     * Channel associated with underlying cache file.
     */
    private RandomAccessFile channel;

    /**
     * The file offset associated with the cached data.
     * This is used with {@link #channel} to write or read data to or from the file.
     */
    private final long position;

    /**
     * The size of the allocation.
     */
    private final int size;

    /**
     * The allocation data.
     */
    private byte[] data;

    /**
     * Whether the allocation data is held on disk instead of in memory.
     */
    private boolean cached;

    /**
     * Creates a new instance.
     *
     * @param channel The channel associated with the file.
     * @param position The offset in the file where the data should be written in.
     * @param size The size of the allocation.
     */
    public CachedAllocation(RandomAccessFile channel, long position, int size) {
        this.channel = channel;
        this.position = position;
        this.size = size;
        data = NO_DATA;
        // A new allocation starts offloaded with no in-memory bytes; restore() must run before
        // data() returns real content.
        cached = true;
    }

    @Override
    public byte[] data() {
        return data;
    }

    public long position() {
        return position;
    }

    boolean isCached() {
        return cached;
    }

    void update(RandomAccessFile channel) {
        this.channel = channel;
    }

    /**
     * If data is held in-memory, optionally writes it to the associated position in the file,
     * drops the in-memory copy and sets this {@link CachedAllocation#cached} to {@code true},
     * otherwise does nothing.
     * @param writeData {@code true} if the data needs to be written to file.
     * @return {@code true} if the allocation has been offloaded to disk, {@code false} otherwise.
     */
    boolean offload(boolean writeData) {
        try {
            if (!isCached()) {
                if (writeData) {
                    channel.seek(position);
                    channel.write(data);
                }
                // The in-memory copy is dropped even when writeData is false, so the disk copy
                // must already be current or the bytes are lost.
                data = NO_DATA;
                cached = true;
                return true;
            }
        } catch (IOException e) {
            // On a write failure the data stays in memory and cached stays false, so a later
            // offload can retry.
            Log.e(TAG, "Failed to save allocation to disk. position: " + position, e);
        }

        return false;
    }

    /**
     * Reads the file at the associated offset and stores it in-memory, then
     * sets this {@link CachedAllocation#cached} to {@code false}.
     * @return {@code true} if allocation has been restored, {@code false} otherwise.
     */
    boolean restore() {
        try {
            if (isCached()) {
                channel.seek(position);
                // Every restore allocates a fresh array of exactly size bytes rather than reusing
                // the old one.
                data = new byte[size];
                // A single read() may return fewer than size bytes; any remainder stays
                // zero-filled.
                channel.read(data);
                cached = false;
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to restore allocation from disk. position: " + position, e);
        }

        return false;
    }

}

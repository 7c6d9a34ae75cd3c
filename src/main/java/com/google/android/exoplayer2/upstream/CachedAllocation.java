/*
 * An Allocation whose bytes move between memory and a size-byte region of a RandomAccessFile at a
 * fixed position. cached is true while the bytes live only on disk, and data() then returns an
 * empty array. restore reads the bytes in and clears the flag; offload optionally writes them out
 * and sets it. Instances start on disk, so restore must run before data() holds anything.
 */
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class CachedAllocation implements Allocation {
    private static final String TAG = CachedAllocation.class.getSimpleName();
    private static final byte[] NO_DATA = new byte[0];

    private byte[] data;
    private RandomAccessFile channel;
    private final long position;
    private final int size;

    private boolean cached;

    public CachedAllocation(RandomAccessFile channel, long position, int size) {
        this.channel = channel;
        this.position = position;
        this.size = size;

        this.data = NO_DATA;
        this.cached = true;
    }

    @Override
    public byte[] data() {
        return data;
    }

    /*package*/ boolean isCached() {
        return cached;
    }

    /*package*/ boolean offload(boolean writeToDisk) {
        try {
            if (!isCached()) {
                if (writeToDisk) {
                    channel.seek(position);
                    channel.write(data);
                }

                data = NO_DATA;
                cached = true;
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to save allocation to disk. position: " + position, e);
        }

        return false;
    }

    public long position() {
        return position;
    }

    /*package*/ boolean restore() {
        try {
            if (isCached()) {
                channel.seek(position);

                data = new byte[size];
                channel.read(data);

                cached = false;
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to restore allocation from disk. position: " + position, e);
        }

        return false;
    }

    /*package*/ void update(RandomAccessFile channel) {
        this.channel = channel;
    }
}

package com.brarelia.newsappcommon.images;

import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Two level LRU cache: a small first level in memory over a larger second level of files on disk.
 * Keys are file-name safe strings; values go to and from bytes through a {@link Converter}.
 * Entries written under another app version are not seen (each version has its own folder).
 */
public class TwoLevelLruCache<V> {

    /** Turns values into bytes for the disk level and back. */
    public interface Converter<T> {
        T from(byte[] data) throws IOException;

        void toStream(T value, OutputStream sink) throws IOException;
    }

    private final LruCache<String, V> memCache;
    private final File directory;
    private final long maxSizeDisk;
    private final Converter<V> converter;

    public TwoLevelLruCache(File cacheDir, int appVersion, int maxSizeMem, long maxSizeDisk, Converter<V> converter) throws IOException {
        this.directory = new File(cacheDir, String.valueOf(appVersion));
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create cache directory " + directory);
        }
        this.maxSizeDisk = maxSizeDisk;
        this.converter = converter;
        memCache = new LruCache<String, V>(maxSizeMem) {
            @Override
            protected int sizeOf(String key, V value) {
                return TwoLevelLruCache.this.sizeOf(key, value);
            }
        };
    }

    /** Size of an entry in the memory level, in the units of maxSizeMem; 1 by default. */
    protected int sizeOf(String key, V value) {
        return 1;
    }

    public final V get(String key) {
        return get(key, true);
    }

    /**
     * @param checkDisk false looks in memory only; true falls back to the disk level and puts a
     *                  value found there back into memory
     */
    public final V get(String key, boolean checkDisk) {
        V value = memCache.get(key);
        if (value == null && checkDisk) {
            File file = new File(directory, key);
            if (file.isFile()) {
                try {
                    value = converter.from(Files.readAllBytes(file.toPath()));
                    file.setLastModified(System.currentTimeMillis());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (value != null) {
                    memCache.put(key, value);
                }
            }
        }
        return value;
    }

    public final V put(String key, V value) {
        V oldValue = memCache.put(key, value);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            converter.toStream(value, bytes);
            OutputStream out = new FileOutputStream(new File(directory, key));
            try {
                bytes.writeTo(out);
            } finally {
                out.close();
            }
            trimDisk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return oldValue;
    }

    /** Empties the memory level; the disk level stays. */
    public final void evictAllMem() {
        memCache.evictAll();
    }

    /** Deletes the least recently used files until the disk level fits its size. */
    private synchronized void trimDisk() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; size > maxSizeDisk && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}

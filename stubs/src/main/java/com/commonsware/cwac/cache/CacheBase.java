/*
 * Stand-in for the CommonsWare cwac-cache library's CacheBase: a small working memory and disk
 * cache base written from this app's callers (core/cache/WebImageCache).
 */
package com.commonsware.cwac.cache;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A memory cache of at most a given number of values, dropping the least recently used, over an
 * optional disk cache directory whose files are kept or dropped by a {@link DiskCachePolicy}.
 * The base knows only the memory half; subclasses map keys to files under {@link #getCacheRoot()}
 * and report a key's disk copy in {@link #getStatus(Object)}.
 */
public abstract class CacheBase<K, V> {

    /** {@link #getStatus(Object)}: the value is in memory. */
    public static final int CACHE_MEMORY = 1;
    /** {@link #getStatus(Object)}: the value is not in memory, but on disk. */
    public static final int CACHE_DISK = 2;
    /** {@link #getStatus(Object)}: the value is cached nowhere. */
    public static final int CACHE_NONE = 3;

    /** Behaviour passed to create: use the disk copy when there is one. */
    public static final int FORCE_NONE = 1;
    /** Behaviour passed to create: make the value afresh, replacing any disk copy. */
    public static final int FORCE_SOFT = 2;

    /**
     * Decides which files of the disk cache are kept.
     */
    public interface DiskCachePolicy {
        /**
         * True to keep this file of the cache directory, false to delete it.
         */
        boolean eligibleForDiskCache(File file);
    }

    private final File cacheRoot;
    private final DiskCachePolicy diskCachePolicy;
    private final Map<K, V> memory;

    /**
     * @param cacheRoot directory of the disk cache, or null for none
     * @param diskCachePolicy which files of the disk cache are kept, or null to keep all
     * @param maxMemoryEntries how many values the memory cache holds at most (at least one)
     */
    public CacheBase(File cacheRoot, DiskCachePolicy diskCachePolicy, final int maxMemoryEntries) {
        this.cacheRoot = cacheRoot;
        this.diskCachePolicy = diskCachePolicy;
        final int limit = Math.max(1, maxMemoryEntries);
        memory = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > limit;
            }
        };
        if (cacheRoot != null) {
            cacheRoot.mkdirs();
        }
    }

    public File getCacheRoot() {
        return cacheRoot;
    }

    /**
     * {@link #CACHE_MEMORY} when the key's value is in memory, else {@link #CACHE_NONE}.
     */
    public int getStatus(K key) {
        synchronized (memory) {
            return memory.containsKey(key) ? CACHE_MEMORY : CACHE_NONE;
        }
    }

    protected V getFromMemory(K key) {
        synchronized (memory) {
            return memory.get(key);
        }
    }

    protected void putInMemory(K key, V value) {
        synchronized (memory) {
            memory.put(key, value);
        }
    }

    /**
     * Deletes the files of the cache directory that the policy does not keep. Runs on the
     * calling thread.
     */
    protected void cleanDiskCache() {
        if (cacheRoot == null || diskCachePolicy == null) {
            return;
        }
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !diskCachePolicy.eligibleForDiskCache(file)) {
                file.delete();
            }
        }
    }
}

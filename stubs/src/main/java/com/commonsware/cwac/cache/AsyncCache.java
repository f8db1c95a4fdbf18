/*
 * Stand-in for the CommonsWare cwac-cache library's AsyncCache: a small working memory and disk
 * cache written from this app's callers (core/cache/WebImageCache).
 */
package com.commonsware.cwac.cache;

import com.commonsware.cwac.bus.AbstractBus;

import java.io.File;

/**
 * A cache whose values may take time to make. {@link #get(Object, Object)} answers from memory,
 * else asks the subclass's {@link #create(Object, Object, int)}: with {@link #FORCE_NONE} when
 * {@link #getStatus(Object)} reports a disk copy (the value made is then kept in memory), with
 * {@link #FORCE_SOFT} when the key is cached nowhere. In that second case create is expected to
 * start the work in the background, return a stand-in value at once (not kept) and, when done,
 * send the message on the bus, so receivers come back to get(key, null) and find the disk copy.
 * A null message asks only for what is cached: nothing is made for a key cached nowhere.
 * <p>
 * On construction the files of the cache directory that the disk policy does not keep are
 * deleted on a background thread.
 *
 * @param <K> key
 * @param <V> value
 * @param <B> bus telling receivers that a value is ready
 * @param <M> bus message given with a request
 */
public abstract class AsyncCache<K, V, B extends AbstractBus, M> extends CacheBase<K, V> {

    private final B bus;

    public AsyncCache(File cacheRoot, B bus, DiskCachePolicy diskCachePolicy, int maxMemoryEntries) {
        super(cacheRoot, diskCachePolicy, maxMemoryEntries);
        this.bus = bus;
        if (cacheRoot != null && diskCachePolicy != null) {
            Thread cleaner = new Thread(new Runnable() {
                @Override
                public void run() {
                    cleanDiskCache();
                }
            }, "AsyncCache disk cleaner");
            cleaner.setDaemon(true);
            cleaner.start();
        }
    }

    public B getBus() {
        return bus;
    }

    /**
     * The cached value, a value create returned at once while it works, or null.
     */
    public V get(K key, M message) {
        int status = getStatus(key);
        if (status == CACHE_MEMORY) {
            V value = getFromMemory(key);
            if (value != null) {
                return value;
            }
            // Dropped from memory since getStatus looked; the disk copy, if any, is tried next.
            status = getStatus(key);
        }
        if (status == CACHE_DISK) {
            V value = create(key, message, FORCE_NONE);
            if (value != null) {
                putInMemory(key, value);
            }
            return value;
        }
        if (message == null) {
            return null;
        }
        return create(key, message, FORCE_SOFT);
    }

    /**
     * Makes the value for the key, or starts making it and returns a stand-in.
     *
     * @param behavior {@link #FORCE_NONE} to use the disk copy, {@link #FORCE_SOFT} to make it
     *                 afresh
     */
    protected abstract V create(K key, M message, int behavior);
}

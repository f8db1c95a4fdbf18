package com.galladex.android.apps.mobile.core.service;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This executor allows the Savo process to process tasks
 * Provides a layer of abstractions for the communicating with the ThreadPool for the service
 */
public class SavoThreadPoolExecutor extends ThreadPoolExecutor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * For example, with 4 CPUs the pool keeps 5 core threads and can grow to at most 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Threads above the core size end after one idle second.
     */
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "DownloadThread #" + mCount.getAndIncrement());
        }
    };

    /**
     * The queue is static and shared by every executor instance, and it holds at most 128 tasks.
     * Extra threads beyond the core size start only when it is full, and submissions are rejected
     * once both the queue and the pool are full.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>(128);

    /**
     * Creates a new SavoThreadPoolExecutor with required parameters
     */
    public SavoThreadPoolExecutor() {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, sPoolWorkQueue, sThreadFactory);
    }
}

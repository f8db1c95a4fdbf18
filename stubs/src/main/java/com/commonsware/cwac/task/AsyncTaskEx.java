/*
 * Stand-in for the CommonsWare cwac-task library's AsyncTaskEx: an AsyncTask-like runner written
 * from this app's callers (core/cache/WebImageCache).
 */
package com.commonsware.cwac.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs {@link #doInBackground(Object[])} on a shared pool of background threads.
 * {@link #onPreExecute()} runs on the thread that calls {@link #execute(Object[])};
 * {@link #onProgressUpdate(Object[])} and {@link #onPostExecute(Object)} run on the main looper.
 * A task runs once.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    private static final int POOL_SIZE = 5;
    private static final int KEEP_ALIVE_SECONDS = 10;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncTaskEx #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(POOL_SIZE,
            POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);

    static {
        // Idle pool threads end, so a quiet process keeps none.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private final AtomicBoolean started = new AtomicBoolean(false);

    public AsyncTaskEx() {
        super();
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Starts the task with these parameters. onPostExecute gets the result even when
     * doInBackground throws (then with null), after the exception has gone to the pool thread.
     *
     * @throws IllegalStateException if the task was already started
     */
    @SafeVarargs
    public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: a task can be executed only once");
        }
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    result = doInBackground(params);
                } finally {
                    final Result finalResult = result;
                    postToMainLooper(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(finalResult);
                        }
                    });
                }
            }
        });
        return this;
    }

    /**
     * Called from doInBackground: hands the values to onProgressUpdate on the main looper.
     */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    private static void postToMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

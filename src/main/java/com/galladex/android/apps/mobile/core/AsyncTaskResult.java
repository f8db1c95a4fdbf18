package com.galladex.android.apps.mobile.core;

/**
 * This class maintains result from background completed task, and error if there is any
 */
public class AsyncTaskResult<T> {
    /**
     * Only one of the two fields is set, depending on which constructor was used. A null result
     * with a null error means the task returned null.
     */
    private T mResult;
    private Exception mError;

    @SuppressWarnings("UnusedDeclaration")
    public AsyncTaskResult(T result) {
        mResult = result;
    }

    public AsyncTaskResult(Exception error) {
        mError = error;
    }

    public T getResult() {
        return mResult;
    }
    @SuppressWarnings("UnusedDeclaration")
    public Exception getError() {
        return mError;
    }
}

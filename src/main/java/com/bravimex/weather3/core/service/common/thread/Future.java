package com.bravimex.weather3.core.service.common.thread;

/**
 * The handle of a job submitted to {@link ThreadPool}.
 */
public interface Future<T> {
    public void cancel();

    public boolean isCancelled();

    public boolean isDone();

    /**
     * Blocks until the job has run and returns its result.
     */
    public T get();

    public void waitDone();
}

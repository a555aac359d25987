package com.bravimex.weather3.core.service.common.thread;

/**
 * Invoked on the pool thread that ran the job, after its result is set.
 */
public interface FutureListener<T> {
    /**
     * Called when the {@link Future} that this {@link FutureListener} listens
     * to is done.
     * 
     * @param future
     *            The Future which call me.
     */
    public void onFutureDone(Future<T> future);
}

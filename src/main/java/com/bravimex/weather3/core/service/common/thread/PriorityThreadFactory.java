/*
 * Makes the pool's threads, naming each from a counter shared by all threads of this factory. Each
 * thread sets its Android priority as the first step of run, before the submitted task.
 */
package com.bravimex.weather3.core.service.common.thread;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the pool's threads, named name-1, name-2, ..., each running at the given Android
 * priority.
 */
public class PriorityThreadFactory implements ThreadFactory {
    private final int mPriority;
    private final AtomicInteger mNumber = new AtomicInteger();
    private final String mName;

    public PriorityThreadFactory(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    @Override
    public Thread newThread(final Runnable r) {
        // incrementAndGet gives the first thread -1 and keeps numbers unique when threads are
        // created at the same time.
        return new Thread(mName + '-' + mNumber.incrementAndGet()) {
            @Override
            public void run() {
                // Process.setThreadPriority acts on the calling thread, so it has to run here on
                // the new thread and not in newThread.
                Process.setThreadPriority(mPriority);
                r.run();
            }
        };
    }
}

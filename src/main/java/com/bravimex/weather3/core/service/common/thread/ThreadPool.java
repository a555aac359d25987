package com.bravimex.weather3.core.service.common.thread;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Thread} pool backed by an {@link Executor}
 * 
 */
public class ThreadPool {
    private static final String TAG = ThreadPool.class.getName();

    private static final int KEEP_ALIVE_TIME = 20; // secs

    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;

    public static final int MODE_NONE = 0;
    /**
     * Modes are matched by equality, not as bits, so a combined value gets no counter.
     */
    public static final int MODE_CPU = 0x1;
    public static final int MODE_NETWORK = 0x2;

    private final Executor mExecutor;
    /**
     * These caps limit concurrent jobs per mode: at most 4 CPU and 6 network jobs. A job waiting
     * for a slot still occupies a pool thread.
     */
    ResourceCounter mCpuCounter = new ResourceCounter(4);
    ResourceCounter mNetworkCounter = new ResourceCounter(6);

    private static class ResourceCounter {
        public int value;

        public ResourceCounter(int v) {
            value = v;
        }
    }

    /**
     * Represents a job provide for job to use, e.g. check if the job is
     * cancelled
     * 
     * @see ThreadPool#submit(Job)
     */
    public interface JobContext {

        public boolean isCancelled();

        public void setCancelListener(CancelListener listener);

        /**
         * sets the mode of this job.
         * 
         * @return true when job is running in this mode, false when this job is
         *         cancelled.
         */
        public boolean setMode(int mode);
    }

    /**
     * A callback interface to be invoked when a job is cancelled.
     */
    public interface CancelListener {
        public void onCancel();
    }

    /**
     * Represents a Job to be performed, the run() method shall return an object
     * as the result of the job.
     * 
     * @param <T>
     *            The return type of the job
     * @see ThreadPool#submit(Job)
     */
    public static interface Job<T> {
        public T run(JobContext jc);
    }

    /**
     * Never cancelled, always grants a mode and touches no counters, for running a Job outside the
     * pool.
     */
    private static class JobContextStub implements JobContext {

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void setCancelListener(CancelListener listener) {
        }

        @Override
        public boolean setMode(int mode) {
            return true;
        }

    }

    // A (reusable) job context stub
    public static final JobContext JOB_CONTEXT_STUB = new JobContextStub();

    /**
     * Construct an instance of {@link ThreadPool}, the caller shall specify the
     * minimum and maximum number of Thread this ThreadPool shall have.
     * 
     * @param init
     *            The minimum number of Thread the pool shall have.
     * @param max
     *            The maximum number of Thread the pool shall have.
     */
    public ThreadPool(int init, int max) {
        // With an unbounded queue the executor adds threads beyond init only when the queue
        // refuses work, which it never does.
        mExecutor = new ThreadPoolExecutor(init, max, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory("thread-pool", Process.THREAD_PRIORITY_BACKGROUND));
    }

    public ThreadPool() {
        this(CORE_POOL_SIZE, MAX_POOL_SIZE);
    }

    /**
     * Submit a job to the thread pool.
     * 
     * A {@link FutureListener} is added as the callback of when this job has
     * done, it could be null when you dont care.
     * 
     * @see FutureListener#onFutureDone(Future).
     */
    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener, int threadMode) {
        Log.i(TAG, "<submit> Job:" + job);
        Worker<T> w = new Worker<T>(job, listener, threadMode);
        mExecutor.execute(w);
        return w;
    }

    /**
     * Defaults to CPU mode with no listener.
     */
    public <T> Future<T> submit(Job<T> job) {
        return submit(job, null, MODE_CPU);
    }

    private class Worker<T> implements Runnable, Future<T>, JobContext {
        private final String TAG = Worker.class.getName();
        private int mTargetMode;
        private int mMode;
        private Job<T> mJob;
        private FutureListener<T> mListener;

        private volatile boolean mIsCancelled;
        private CancelListener mCancelListener;
        private ResourceCounter mWaitOnResource;
        private boolean mIsDone;
        private T mResult;

        public Worker(Job<T> job, FutureListener<T> listener, int threadMode) {
            mJob = job;
            mListener = listener;
            mTargetMode = threadMode;
        }

        @Override
        public void run() {
            Log.i(TAG, "<run> start");

            Object result = null;
            // False means the job was cancelled while waiting for a slot. The job is then skipped
            // and the result stays null.
            if (setMode(mTargetMode)) {
                try {
                    result = mJob.run(this);
                } catch (Throwable ex) {
                    Log.i(TAG, "<run> Throwable==" + ex.toString());
                }
            }

            // The slot is released before done is set. notifyAll wakes callers blocked in get().
            synchronized (this) {
                setMode(MODE_NONE);
                mResult = (T) result;
                mIsDone = true;
                notifyAll();
            }

            // Called outside the lock, so the listener may call get() or other synchronized
            // methods.
            if (mListener != null) {
                mListener.onFutureDone(this);
            }

            Log.i(TAG, "<run> end");
        }

        @Override
        public synchronized void cancel() {
            if (mIsCancelled) {
                return;
            }

            mIsCancelled = true;
            if (mWaitOnResource != null) {
                synchronized (mWaitOnResource) {
                    mWaitOnResource.notifyAll();
                }
            }

            if (mCancelListener != null) {
                mCancelListener.onCancel();
            }
        }

        @Override
        public boolean isCancelled() {
            return mIsCancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return mIsDone;
        }

        @Override
        public synchronized T get() {
            // Looping guards against spurious wakeups. Interrupts are ignored, so get() cannot be
            // interrupted.
            while (!mIsDone) {
                try {
                    this.wait();
                } catch (Exception e) {
                    continue;
                }
            }

            return mResult;
        }

        @Override
        public void waitDone() {
            get();
        }

        @Override
        public synchronized void setCancelListener(CancelListener listener) {
            mCancelListener = listener;
            if (mIsCancelled && mCancelListener != null) {
                mCancelListener.onCancel();
            }
        }

        @Override
        public boolean setMode(int mode) {
            Log.i(TAG, "<setMode> start mode:" + mode);
            ResourceCounter rc = modeToCounter(mMode);
            if (rc != null) {
                releaseResource(rc);
            }

            mMode = MODE_NONE;
            rc = modeToCounter(mode);
            if (rc != null) {
                if (!acquireResource(rc))
                    return false;
                mMode = mode;
            }
            Log.i(TAG, "<setMode> end");
            return true;
        }

        private ResourceCounter modeToCounter(int mode) {
            if (mode == MODE_CPU) {
                Log.i(TAG, "<modeToCounter> MODE_CPU");
                return mCpuCounter;
            } else if (mode == MODE_NETWORK) {
                Log.i(TAG, "<modeToCounter> MODE_NETWORK");
                return mNetworkCounter;
            } else {
                return null;
            }
        }

        private boolean acquireResource(ResourceCounter counter) {
            Log.i(TAG, "<acquireResource> start");
            // Records the counter under this lock so cancel() knows what to notify, then takes a
            // slot or waits. The two locks are never held together here.
            while (true) {
                synchronized (this) {
                    if (mIsCancelled) {
                        mWaitOnResource = null;
                        return false;
                    }
                    mWaitOnResource = counter;
                }

                synchronized (counter) {
                    if (counter.value > 0) {
                        counter.value--;
                        break;
                    }
                    try {
                        // Waiting releases the counter lock. A wakeup from release or cancel loops
                        // back to recheck both conditions.
                        counter.wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
            }

            synchronized (this) {
                mWaitOnResource = null;
            }
            Log.i(TAG, "<acquireResource> end");

            return true;
        }

        private void releaseResource(ResourceCounter counter) {
            Log.i(TAG, "<releaseResource> start");
            synchronized (counter) {
                counter.value++;
                counter.notifyAll();
            }
            Log.i(TAG, "<releaseResource> end");
        }
    }
}

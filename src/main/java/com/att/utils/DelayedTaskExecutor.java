/*
 * Runs delayed work on a scheduled thread pool and keeps a main-looper Handler for posting to the
 * UI thread. Scheduled tasks are tracked in pendingTasks, keyed by runnable with their Futures as
 * values. TrackedRunnable wraps a task so that, once the task finishes, it removes itself from
 * pendingTasks while holding the shared lock.
 */
package com.att.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public final class DelayedTaskExecutor {

    public final Object lock = new Object();
    public ScheduledExecutorService executor;
    public ConcurrentHashMap<Runnable, Future> pendingTasks;
    public Handler mainHandler;

    public DelayedTaskExecutor(int threadCount) {
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newScheduledThreadPool(threadCount);
        pendingTasks = new ConcurrentHashMap<Runnable, Future>();
        new ConcurrentHashMap<>();
    }

    /**
     * Takes its equality and hash from the wrapped task, so the wrapper hashes to the same slot as
     * the bare task in pendingTasks.
     */
    public final class TrackedRunnable implements Runnable {

        public final Runnable task;

        public TrackedRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public boolean equals(Object that) {
            return task.equals(that);
        }

        @Override
        public int hashCode() {
            return task.hashCode();
        }

        @Override
        public void run() {
            task.run();

            // Removal happens only after task.run() returns normally; if the task throws, its
            // entry stays in pendingTasks.
            synchronized (lock) {
                pendingTasks.remove(this);
            }
        }
    }
}

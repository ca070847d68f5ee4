/*
 * Runs tasks on fixed pools of background threads: the shared INSTANCE holds five Vector queues,
 * each served by its own ConveyorWorker threads. enqueue starts all pools on first use, then
 * appends the task to the queue chosen by getPriority and wakes one waiting worker. Each worker
 * removes tasks from the head of its queue and runs their jobs. Each queue is guarded by its own
 * monitor, which both producers and workers lock.
 */
package com.dalvarel.MyConveyor.core;

import java.util.Vector;

/**
 * @Description: 传送带
 */
public final class Conveyor {

    //============================== 线程任务队列池 ======================================

    public static final Conveyor INSTANCE = new Conveyor();

    /** 低优先级 **/
    public final Vector<Task> defaultQueue = new Vector<Task>();

    /** IO优先级 **/
    public final Vector<Task> ioQueue = new Vector<Task>();

    /** Net优先级 **/
    public final Vector<Task> netQueue = new Vector<Task>();

    /** UI优先级 **/
    public final Vector<Task> uiQueue = new Vector<Task>();
    // High priority.
    /** 最高优先级 **/
    public final Vector<Task> urgentQueue = new Vector<Task>();

    //============================== 线程任务队列池  ======================================


    //============================== 线程池  ======================================
    // Low priority.
    public ConveyorWorker[] defaultWorkers = null;
    // IO priority.
    public ConveyorWorker[] ioWorkers = null;//IO workers
    // High priority.
    public ConveyorWorker[] urgentWorkers = null;
    // UI priority.
    public ConveyorWorker uiThread = null;
    //网络
    public ConveyorWorker netThread = null;

    //============================== 线程池  ======================================

    //==================================Inner class======================================

    /**
     * 工作线程，依次执行所属队列中的任务
     */
    public static final class ConveyorWorker extends Thread {
        /**
         * The loop checks this flag before each pass, and once it is false the worker ends after
         * its current job.
         */
        public boolean running = true;

        public Vector<Task> queue = null;

        public ConveyorWorker(Vector<Task> queue) {
            this.queue = queue;
            this.setPriority(NORM_PRIORITY);
        }

        @Override
        public final void run() {

            Task task = null;
            while (this.running) {
                // The queue is locked only to wait or to take the head, and the job runs after the
                // lock is released, so other workers on the same queue can take tasks meanwhile.
                synchronized (queue) {
                    if (this.queue.size() <= 0) {
                        try {
                            // wait releases the lock until enqueue calls notify on this queue, and
                            // continue rechecks the size, since the queue may be empty again when
                            // the worker wakes. An interrupt also leads back to the loop with task
                            // still null.
                            this.queue.wait();
                            continue;
                        } catch (InterruptedException e) {
                        }
                    } else {
                        task = this.queue.firstElement();
                        this.queue.removeElementAt(0);
                    }
                }
                if (task != null) {
                    try {
                        // Only RuntimeException is caught and printed, so a failing job does not
                        // stop the worker, while an Error thrown by a job ends this thread.
                        task.getJob().execute();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        task = null;
                    }
                }
            }
        }
    }


    /**
     * Starts the threads, may be called multiple times.
     */
    public final void startWorkers() {
        // Each pool is created only while its field is null, so repeated calls start no new
        // threads. In all, 26 workers are started: 6 urgent, 9 default, 9 IO, one net and one UI.
        if (this.urgentWorkers == null) {
            this.urgentWorkers = new ConveyorWorker[6];

            for (int i = 0; i < this.urgentWorkers.length; i++) {
                this.urgentWorkers[i] = new ConveyorWorker(this.urgentQueue);
                this.urgentWorkers[i].start();
            }
        }

        if (this.defaultWorkers == null) {
            this.defaultWorkers = new ConveyorWorker[9];

            for (int i = 0; i < this.defaultWorkers.length; i++) {
                this.defaultWorkers[i] = new ConveyorWorker(this.defaultQueue);
                this.defaultWorkers[i].start();
            }
        }

        if (this.ioWorkers == null) {
            this.ioWorkers = new ConveyorWorker[9];

            for (int i = 0; i < this.ioWorkers.length; i++) {
                this.ioWorkers[i] = new ConveyorWorker(this.ioQueue);
                this.ioWorkers[i].setPriority(Thread.NORM_PRIORITY);
                this.ioWorkers[i].start();
            }
        }

        if (this.netThread == null) {
            this.netThread = new ConveyorWorker(this.netQueue);
            this.netThread.start();
        }

        if (this.uiThread == null) {
            this.uiThread = new ConveyorWorker(this.uiQueue);//UI Thread
            this.uiThread.start();
        }
    }

    /**
     * Adds a task to the worker queue, invokes startWorkers() first.
     */
    public final void enqueue(Task task) {
        // Holding the Conveyor monitor keeps two concurrent first calls from both seeing null
        // fields and starting two sets of workers.
        synchronized (this) {
            startWorkers();
        }
        // Any value other than 1 to 4, for example 0 or 5, falls through to the default queue.
        if (4 == task.getPriority()) {
            synchronized (urgentQueue) {
                this.urgentQueue.addElement(task);
                this.urgentQueue.notify();
            }
        } else if (2 == task.getPriority()) {
            synchronized (ioQueue) {
                this.ioQueue.addElement(task);
                this.ioQueue.notify();
            }
        } else if (3 == task.getPriority()) {
            synchronized (netQueue) {
                this.netQueue.addElement(task);
                this.netQueue.notify();
            }
        } else if (1 == task.getPriority()) {
            synchronized (uiQueue) {
                this.uiQueue.addElement(task);
                this.uiQueue.notify();
            }
        } else {
            synchronized (defaultQueue) {
                // Default tasks go to the front: if A and then B are enqueued while workers are
                // busy, B runs before A.
                this.defaultQueue.insertElementAt(task, 0);
                this.defaultQueue.notify();
            }
        }
    }
}

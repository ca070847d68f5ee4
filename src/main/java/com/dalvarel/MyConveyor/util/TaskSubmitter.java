/*
 * Wraps a job in a priority-1 Task and hands it to Conveyor.INSTANCE, so it joins the UI queue and
 * runs in order on that queue's single worker thread.
 */
package com.dalvarel.MyConveyor.util;

import com.dalvarel.MyConveyor.core.Conveyor;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.MyConveyor.core.Task;

/**
 * Submits a job to the conveyor with priority 1.
 */
public final class TaskSubmitter {

    public static void submit(final Job job) {
        Conveyor.INSTANCE.enqueue(new Task() {

            @Override
            public final int getPriority() {
                return 1;
            }

            @Override
            public final Job getJob() {
                return job;
            }
        });
    }

}

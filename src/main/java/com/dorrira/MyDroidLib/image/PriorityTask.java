/*
 * Wraps a Job so it can be queued as a Task; every instance reports the same fixed priority of 2.
 */
package com.dorrira.MyDroidLib.image;

import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.MyConveyor.core.Task;

public final class PriorityTask implements Task
{

    public final Job job;


    public PriorityTask(Job job)
    {
        this.job = job;
    }

    @Override
    public Job getJob()
    {
        return job;
    }

    @Override
    public int getPriority()
    {
        return 2;
    }
}

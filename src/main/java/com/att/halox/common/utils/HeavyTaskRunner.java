package com.att.halox.common.utils;

import com.dalvarel.MyConveyor.core.Conveyor;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.MyConveyor.core.Task;

/**
 * Hold task to do heavy task such as work, i/o etc.
 */
public class HeavyTaskRunner {
	/**
	 * Run a heavy task
	 *
	 * @param job The task.
	 */
	public static void runTask(final Job job) {
		// Wraps the job in a Task with fixed priority 1 and enqueues it on the shared Conveyor.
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

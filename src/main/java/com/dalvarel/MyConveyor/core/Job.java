package com.dalvarel.MyConveyor.core;

/**
 * The work a {@link Task} carries; a conveyor worker calls execute on its own thread.
 */
public interface Job {
    void execute();
}

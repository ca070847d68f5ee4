package com.dalvarel.MyConveyor.core;

/**
 * A task that always runs with priority 1.
 */
public abstract class BaseTask implements Task {

    /**
     * This is final, so every subclass goes to the UI queue, which has one worker thread.
     */
    @Override
    public final int getPriority() {
        return 1;
    }
}

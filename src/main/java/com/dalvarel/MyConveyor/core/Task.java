package com.dalvarel.MyConveyor.core;

/**
 * A unit of work for the {@link Conveyor}.
 */
public interface Task {

    /**
     * 获取Job
     */
    public Job getJob();

    /**
     * Priority 4：紧急队列，6个线程
     * 2：IO队列，9个线程
     * 3：网络队列，1个线程
     * 1：UI队列，1个线程
     * 其他：默认队列，9个线程，新任务排在最前
     */
    public int getPriority();
}

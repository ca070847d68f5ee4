/*
 * Wraps one network request as a task for the shared Conveyor queue; when the queue runs the
 * task's job, a fresh HttpSender posts the request and delivers the reply.
 */
package com.att.halox.plugin.rm;

import com.dalvarel.MyConveyor.core.BaseTask;
import com.dalvarel.MyConveyor.core.Job;

public final class RequestTask extends BaseTask {

    public final INetRequest request;

    public RequestTask(final INetRequest request) {
        super();
        this.request = request;
    }

    @Override
    public final Job getJob() {
        return new Job() {
            @Override
            public final void execute() {
                new SDKHttpReuseConnection.HttpSender(RequestTask.this.request).send();
            }
        };
    }
}

package com.att.bl.managers.syncmanager.actions;

public abstract class SyncAction {

    /**
     * Defaults to NO_OP so reportSuccess and reportFailure never need a null check. Callers may
     * replace it before execute2.
     */
    public SyncActionListener listener = SyncActionListener.NO_OP;
    public abstract void execute2();

    public interface SyncActionListener {

        /**
         * Shared listener whose callbacks do nothing.
         */
        static final SyncActionListener NO_OP = new SyncActionListener() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        };

        void onSuccess();

        void onFailure();
    }

    public final void reportSuccess() {
        listener.onSuccess();
    }

    public final void reportFailure() {
        listener.onFailure();
    }
}

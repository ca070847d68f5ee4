package com.att.bl.managers.syncmanager.actions;

public abstract class SyncAction {

    /**
     * Defaults to NO_OP so onChanged and onCompleted never need a null check. Callers may
     * replace it before execute.
     */
    public Listener listener = Listener.NO_OP;
    public abstract void execute();

    public interface Listener {

        /**
         * Shared listener whose callbacks do nothing.
         */
        static final Listener NO_OP = new Listener() {

            @Override
            public void onChanged() {
            }

            @Override
            public void onCompleted() {
            }
        };

        void onChanged();

        void onCompleted();
    }

    public final void onChanged() {
        listener.onChanged();
    }

    public final void onCompleted() {
        listener.onCompleted();
    }
}

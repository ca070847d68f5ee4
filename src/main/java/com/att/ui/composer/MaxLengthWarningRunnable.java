package com.att.ui.composer;

/**
 * Posted by MaxLengthInputFilter when input was cut: shows the listener's limit warning.
 */
public final class MaxLengthWarningRunnable implements Runnable {

    public final MaxLengthListener listener;

    public MaxLengthWarningRunnable(MaxLengthListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onLimitReached();
    }
}

package kotlinx.coroutines;

/**
 * Runnable whose only work is the field read below. It keeps no state.
 */
public final class n implements Runnable {

    @Override
    public final void run() {
        // Only reads o.g; the value itself is not used.
        o instance = o.g;
    }
}

package com.att.astb.lib.login;

/**
 * Told on the main thread once AuthnContext.initialize(config, listener) has queued its work.
 */
public interface InitializationListener {
    void onComplete();
}

/*
 * Single callback with no arguments, so it signals only that the event happened.
 */
package com.att.astb.lib.comm.util.handler;

public interface RegisterListener {
    void onRegister();
}

/*
 * Callback receiving an integer status code together with an arbitrary tag object.
 */
package com.att.astb.lib.comm.util.handler;

public interface ForgetListener {
    void onForget(int statusCode, Object tag);
}

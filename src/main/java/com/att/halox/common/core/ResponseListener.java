package com.att.halox.common.core;

/**
 * Told the MCC and MNC read from the SIM operator, or that they could not be read.
 */
public interface ResponseListener {
    void onSuccess(String mcc, String mnc);
    void onFailure(String error);
}

/*
 * A throwable that carries retry details: a retry-after value and an optional RetryData, which
 * getRetryData turns into a RetryData object in every case.
 */
package com.att.uinbox.metaswitch

import com.att.bl.managers.OperationType

class MetaswitchRetryException : Throwable {
    private var retryAfterValue: Long = -1L
    private var retryData: RetryData? = null

    constructor()

    constructor(retryData: RetryData?) {
        this.retryAfterValue = retryData!!.retryAfterValue
        this.retryData = retryData
    }

    fun getRetryData(): RetryData {
        if (retryData == null) {
            // Reached after the no-arg constructor, so the fallback carries retryAfterValue -1L
            // with operation UNKNOWN and a retry count of 10.
            return RetryData(OperationType.UNKNOWN, retryAfterValue = retryAfterValue, retryCount = 10)
        }
        return retryData!!
    }

    override fun toString(): String {
        return "EncoreHTTPRequestHandlerException{" +
                "retryAfterValue=" + retryAfterValue +
                ", retryData=" + retryData +
                '}'
    }
}

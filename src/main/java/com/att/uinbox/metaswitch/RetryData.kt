/*
 * Carries an operation's type, response code, retry-after value and retry count.
 */
package com.att.uinbox.metaswitch

import com.att.bl.managers.OperationType

data class RetryData(val operationType : OperationType = OperationType.UNKNOWN, val respCode : Int = 0, val retryAfterValue : Long = -1, var retryCount : Int = 0)

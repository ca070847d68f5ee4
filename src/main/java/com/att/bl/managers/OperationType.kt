/*
 * Names the operations whose failures RetryManager schedules; UNKNOWN and the delete types have no
 * retry delays of their own.
 */
package com.att.bl.managers

enum class OperationType {
    UNKNOWN,
    SINGLE_OBJECT,
    PAYLOAD_PART,
    GET_CHANNEL,
    CREATE_CHANNEL,
    DELETE_CHANNEL,
    CREATE_SUBSCRIPTION,
    UPDATE_SUBSCRIPTION,
    DELETE_SUBSCRIPTION,
    GET_PAT_TOKEN,
    GET_ACCESS_TOKEN,
    SEND_MESSAGES
}

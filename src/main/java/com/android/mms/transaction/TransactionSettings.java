package com.android.mms.transaction;

/**
 * Connection settings of a transaction. This app sends its MMS through its messaging server,
 * whose address and session MetaswitchSettings hold, so a transaction needs no MMSC or proxy here.
 */
public class TransactionSettings {
}

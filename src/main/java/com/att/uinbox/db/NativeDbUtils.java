package com.att.uinbox.db;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;

import com.att.logger.Log;

/**
 * Utility class for managing native db.
 */ 
public class NativeDbUtils {
    private static final String TAG = "NativeDbUtils";

    /**
     * Deletes all native sms messages
     * 
     * @param context
     */
    public static final void deleteNativeSmsMessages(Context context) {
        deleteNative(context, Telephony.Sms.CONTENT_URI);
    }
    
    /**
     * Deletes all native mms messages
     * 
     * @param context
     */
    public static final void deleteNativeMmsMessages(Context context) {
        deleteNative(context, Telephony.Mms.CONTENT_URI);
    }
    
    /**
     * Deletes all native call logs
     * 
     * @param context
     */
    public static final void deleteNativeCallLog(Context context) {
        deleteNative(context, CallLog.Calls.CONTENT_URI);
    }
    
    /**
     * Deletes content of uri
     * 
     * @param context
     * @param uri
     */
    public static final void deleteNative(Context context, Uri uri) {
        try {
            Log.d(TAG, "deleteNative(" + uri.toString() + ")");
            int rows = context.getContentResolver().delete(uri, null, null);
            Log.d(TAG, rows + " rows deleted");
        } catch (Exception e) { 
            Log.e(TAG, e);
        }
    }
}

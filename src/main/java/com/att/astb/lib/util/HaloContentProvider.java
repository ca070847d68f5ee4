/*
 * query looks up a value in the attsdk_default preferences, using the first selection argument as
 * the key, and returns it as a one-row, one-column cursor. If the SDK has not set
 * SdkLoginInitializer.appContext yet, query fills it from the provider's own context, so lookups
 * work before SDK setup.
 */
package com.att.astb.lib.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.att.astb.lib.login.SdkLoginInitializer;

/**
 * Exposes the device identifier stored in the SDK's shared preferences.
 * Only query is supported; all other operations do nothing.
 */
public class HaloContentProvider extends ContentProvider {

    private static final String TAG = "DI_CHECK";
    private SharedPreferences mSharedPrefs;

    /**
     * The cursor has the single column CURSOR_ROW_DEVICEIDENTIFIER. If adding the row fails, the
     * error is logged and an empty cursor is returned.
     */
    private Cursor getCursor(String deviceIdentifier){
        String[] column = new String[] {"CURSOR_ROW_DEVICEIDENTIFIER"};
        MatrixCursor cursor = new MatrixCursor(column);

        try{
            MatrixCursor.RowBuilder builder = cursor.newRow();
            builder.add(deviceIdentifier);
        }catch (Exception e){
            LogUtil.e(TAG , e);
        }

        return cursor;
    }

    public HaloContentProvider() {
        super();
    }

    /**
     * Only fills an unset context, so one already set by the SDK is kept.
     */
    private void initializeContext(){
        if(SdkLoginInitializer.appContext == null){
            SdkLoginInitializer.appContext = getContext().getApplicationContext();
        }
    }

    @Override
    public boolean onCreate() {
        // No setup happens here; the context is resolved lazily in query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.d( TAG,  " starting the content provider query method");

        String DeviceIdentifier, pkgName = null;

        // The uri, projection, selection and sort order are ignored; only selectionArgs[0]
        // matters.
        if (selectionArgs != null && selectionArgs.length > 0) {
            pkgName = selectionArgs[0];
            try{
                initializeContext();

                SharedPreferences sharedPrefs = SdkLoginInitializer.appContext.getSharedPreferences("attsdk_default", Context.MODE_PRIVATE);

                // the first selection argument is used as the preference key
                DeviceIdentifier = sharedPrefs.getString(pkgName, null);

                // A null value means the key is absent, which falls through to the null return.
                if (DeviceIdentifier != null) {
                    Log.d( TAG, " Device Identifier retrieved from remote app SP : " + DeviceIdentifier);
                    return getCursor(DeviceIdentifier);
                }
            }catch (Exception e){
            }
        }
        // Null covers missing arguments, an absent key and any exception.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}

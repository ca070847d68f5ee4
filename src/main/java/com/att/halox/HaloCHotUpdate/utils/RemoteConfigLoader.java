/*
 * Reads back what HttpResourceProvider.processRemoteJson stored: rows of the RemoteErrorDBHelper
 * tables and two values in the CONFIG_PREFS preferences. The static loaders return the joined
 * preload package list and the MCC/MNC text. The ConfigLoader overrides each look up one error,
 * group or service row by a key column. The static setters and getters keep the hard-lock count
 * and the JWT flag. Each database method opens its own helper and reads at most the first row its
 * query returns.
 */
package com.att.halox.HaloCHotUpdate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.att.halox.HaloCHotUpdate.sqlite.RemoteErrorDBHelper;

public class RemoteConfigLoader implements ConfigLoader {

    private static final String CONFIG_PREFS = "CONFIG_PREFS";
    public static final String nearing_hard_lock_count = "nearing_hard_lock_count";
    public static final String enable_jwt_verification = "enable_jwt_verification";


	public RemoteConfigLoader(){
	}

	/**
	 * Returns null, never an empty array, when the context is null, the table has no row, the
	 * stored text is empty or the query throws. Otherwise it splits the comma-joined text back, so
	 * a,b,c gives three names.
	 */
	public static String[] loadHSIMPackagesList(Context ctxt) {
		String packagesString = "";
		try {
			if (ctxt != null) {
				SQLiteOpenHelper dbHelper = new RemoteErrorDBHelper(ctxt);
				SQLiteDatabase db = dbHelper.getReadableDatabase();

				Cursor thecursor = db.query("HSIMPackagesList", null, null, null, null, null, null);

				if (thecursor.moveToFirst()) {
					String object = thecursor.getString(thecursor.getColumnIndex("HSIMPackages"));
					packagesString = object;
				}
				thecursor.close();
				dbHelper.close();
			}
			if (!TextUtils.isEmpty(packagesString)) {
				return packagesString.split(",");
			}
		} catch (Exception e) {
			Log.d("", "HSIM packages table query exception " + e.toString());
		}
		return null;
	}


	/**
	 * Returns the stored JSON array text unchanged. When the context is null, no row exists or the
	 * query throws, it returns an empty string rather than null.
	 */
	public static String loadMccMcnForATTList(Context ctxt) {
		String mccMncList = "";
		try {
			if (ctxt != null) {
				SQLiteOpenHelper dbHelper = new RemoteErrorDBHelper(ctxt);
				SQLiteDatabase db = dbHelper.getReadableDatabase();

				Cursor thecursor = db.query("MccMncListForATT", null, null, null, null, null, null);

				if (thecursor.moveToFirst()) {
					String object = thecursor.getString(thecursor.getColumnIndex("MccMncList"));
					mccMncList = object;
				}
				thecursor.close();
				dbHelper.close();
			}
		} catch (Exception e) {
			Log.d("", "MccMnc table query exception " + e.toString());
		}
		return mccMncList;
	}


    /**
     * Returns 3 until processRemoteJson has stored a count, the same default that method applies
     * when the JSON lacks the key.
     */
    public static int getNearingHardLockCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(nearing_hard_lock_count, 3);
    }

    /**
     * Stays false until a configuration has been processed.
     */
    public static boolean isJwtVerificationEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(enable_jwt_verification, false);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this call already sees the new value.
     */
    public static void setEnableJwtVerification(Context context, boolean enable) {
        SharedPreferences prefs = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(enable_jwt_verification, enable);
        editor.apply();
    }

    public static void setNearingHardLockCount(int lockCount, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(nearing_hard_lock_count, lockCount);
        editor.apply();
    }
	/**
	 * Matches JsonGroup against group_new_name, the column filled from the JSON Group key, and
	 * builds a config from the first match. Returns null for a null argument, no match or a read
	 * failure.
	 */
	@Override
	public RemoteJsonGroupConfig LoadGroupFriendlyNameFromGroup(
			String JsonGroup, Context theContext) {
		if (JsonGroup == null || theContext == null ){
			return null;
		}
		RemoteJsonGroupConfig aRemoteJsonGroupConfig=null;
		SQLiteOpenHelper dbHelper = new RemoteErrorDBHelper(theContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selection = "group_new_name = ?";

		String[] selectionArgs = { JsonGroup };

		// The query sits outside the try, so an exception it throws reaches the caller. Only the
		// cursor reads below are caught and logged.
		Cursor thecursor = db.query("GroupNames", null, selection, selectionArgs, null,
									null, null);
		try {
			if (thecursor != null) {
			
				if (thecursor.moveToNext()) {
					aRemoteJsonGroupConfig = new RemoteJsonGroupConfig();
	    			aRemoteJsonGroupConfig.setID(thecursor.getInt(thecursor.getColumnIndex("_id")));
					aRemoteJsonGroupConfig.setGroup(thecursor.getString(thecursor.getColumnIndex("group_new_name")));
					aRemoteJsonGroupConfig.setGroupFriendlyName(thecursor.getString(thecursor.getColumnIndex("Group_new_friendly_name")));
	    		}
			}
		} catch (Exception e) {
			Log.d("",
					"RemoteJsonGroupConfig LoadGroupFriendlyNameFromGroup exception "
							+ e.toString());
		} finally {
			if (thecursor != null) {
				thecursor.close();
			}
		}

		dbHelper.close();

		return aRemoteJsonGroupConfig;
	}

	/**
	 * Same lookup as LoadGroupFriendlyNameFromGroup, but on ServiceNames, matching the Service
	 * column exactly.
	 */
	@Override
	public RemoteJsonServiceConfig LoadServiceFriendlyNameFromService(
			String JsonService, Context theContext) {
		if (JsonService == null || theContext == null ){
			return null;
		}
		RemoteJsonServiceConfig aRemoteJsonServiceConfig=null;
		SQLiteOpenHelper dbHelper = new RemoteErrorDBHelper(theContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selection = "Service = ?";

		String[] selectionArgs = { JsonService };

		Cursor thecursor = db.query("ServiceNames", null, selection, selectionArgs, null,
									null, null);
		try {
			if (thecursor != null) {
			
				if (thecursor.moveToNext()) {
					aRemoteJsonServiceConfig = new RemoteJsonServiceConfig();
	    			aRemoteJsonServiceConfig.setID(thecursor.getInt(thecursor.getColumnIndex("_id")));
	    			aRemoteJsonServiceConfig.setService(thecursor.getString(thecursor.getColumnIndex("Service")));
	    			aRemoteJsonServiceConfig.setServiceFriendlyName(thecursor.getString(thecursor.getColumnIndex("Service_friendly_name")));
	    		}
			}
		} catch (Exception e) {
			Log.d("",
					"RemoteJsonServiceConfig LoadServiceFriendlyNameFromService exception "
							+ e.toString());
		} finally {
			if (thecursor != null) {
				thecursor.close();
			}
		}

		dbHelper.close();
		return aRemoteJsonServiceConfig;
	}

	@Override
	public RemoteJsonErrorConfig LoadValueFromNumber(String number, Context thecontext) {
		if (number == null || thecontext == null){
			return null;
		}
		RemoteJsonErrorConfig aRemoteJsonConfig=null;
		SQLiteOpenHelper dbHelper = new RemoteErrorDBHelper(thecontext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selection = "error_des = ?";

		String[] selectionArgs = { number };

		Cursor thecursor = db.query("RemoteErrors", null, selection, selectionArgs, null,
									null, null);
		try {
			if (thecursor != null) {
				
				if (thecursor.moveToNext()) {
					aRemoteJsonConfig = new RemoteJsonErrorConfig();
			
					aRemoteJsonConfig.setID(thecursor.getInt(thecursor.getColumnIndex("_id")));
					aRemoteJsonConfig.setError(thecursor.getString(thecursor.getColumnIndex("error")));
					aRemoteJsonConfig.setErrorDescription(thecursor.getString(thecursor.getColumnIndex("error_des")));
					aRemoteJsonConfig.setErrorMessageEnglish(thecursor.getString(thecursor.getColumnIndex("error_msg_english")));
					aRemoteJsonConfig.setErrorMessageSpanish(thecursor.getString(thecursor.getColumnIndex("error_msg_spanish")));
					aRemoteJsonConfig.setErrorType(thecursor.getInt(thecursor.getColumnIndex("error_type")));
					// getColumnIndex gives -1 when the table has no error_style column, so the
					// style is left unset instead of the read failing.
					if (thecursor.getColumnIndex("error_style") != -1) {
						aRemoteJsonConfig.setErrorStyle(thecursor.getString(thecursor.getColumnIndex("error_style")));
					}
				}
			}
		} catch (Exception e) {
			Log.d("",
					"RemoteJsonErrorConfig LoadValueFromNumber exception "
							+ e.toString());
		} finally {
			if (thecursor != null) {
				thecursor.close();
			}
		}

		dbHelper.close();
		
		return aRemoteJsonConfig;
	}


	
		
}

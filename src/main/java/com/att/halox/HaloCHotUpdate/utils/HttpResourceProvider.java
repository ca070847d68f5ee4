/*
 * Turns a configuration JSON object into SQLite rows and shared-preference values, and queues the
 * network jobs that fetch it. syncErrorInfors and fetchServicesData read the stored client ID from
 * the ParameterConfig preferences and queue a ConfigFetchTask or ServicesFetchTask on Conveyor
 * through runTask. processRemoteJson writes error messages, group names, service names, the
 * MCC/MNC list and preload package names into RemoteErrorDBHelper's tables, then passes endpoints
 * and three flags to EndpointsManager and RemoteConfigLoader. When a fetch or parse fails,
 * populateJsonFromLocalCopy feeds the bundled backupClientConfig.json asset through the same
 * method, but only while RemoteErrors is empty.
 */
package com.att.halox.HaloCHotUpdate.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.att.halox.HaloCHotUpdate.iPlugin.ConfigHotUpdatePlugin;
import com.att.halox.HaloCHotUpdate.sqlite.RemoteErrorDBHelper;
import com.att.halox.common.utils.XEnvManager;
import com.dalvarel.IProtocol.log.UniversalLogSupporter;
import com.dalvarel.MyConveyor.core.Conveyor;
import com.dalvarel.MyConveyor.core.Task;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.YesHttp.core.Request2;

import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResourceProvider {

    private static final short HTTP_HTTPS_PROTOCOL = 2;
    /**
     * Read by syncErrorInfors and fetchServicesData; nothing in this class writes it, so with no
     * stored value both pass a null client ID on.
     */
    public static final String current_clientID = "current_clientID";
    public static final String ParameterConfig = "ParameterConfig";
    /**
     * JSON keys looked up by processRemoteJson. Entries must use these names exactly, case
     * included, since any other key in an entry is left out of its row.
     */
    private static final String androidObjectKey = "ErrorMessageConfig";
    private static final String errorKey = "Error";
    private static final String errorDescriptionKey = "Error_description";
    private static final String errorMessageEnglishKey = "Error_message_english";
    private static final String errorMessageSpanishKey = "Error_message_spanish";
    private static final String errorTypeKey = "Error_type";
    private static final String errorStyleKey = "Error_style";
	private static final String groupsObjectKey = "HaloConsumer_GroupsConfig";
	private static final String groupKey = "Group";
	private static final String groupNameKey = "Group_friendly_name";
    private static final String servicesObjectKey = "HaloConsumer_TitanServicesConfig";
    private static final String serviceKey = "Service";
    private static final String serviceNameKey = "Service_friendly_name";
    private static final String mccMncObjectKey = "mcc_mnc";
    private static final String mccMncArrayKey = "supported";
	private static final String HSIMPackagesArrayKey = "preload_app_package_names";
    private static final String errorLoggingObjectKey = "error_logging";
    private static final String nearingHardLockCountKey = "nearing_HardLock_Count";
    private static final String enableJwtVerificationKey = "enable_JWT_verification";


    /**
     * Each yeslog method reads this at the moment of the call, so setting it later takes effect
     * for every later message.
     */
    public static UniversalLogSupporter logSupporter;

    /**
     * Requires ctxt. With file false, a null or empty object sends the caller to the local copy
     * instead. file is true only when the JSON came from the bundled asset, and then no failure
     * path calls populateJsonFromLocalCopy, which keeps the asset path from looping back into
     * itself.
     */
    static void processRemoteJson(JSONObject jsonObject, Context ctxt, boolean file) {

        if (jsonObject == null || jsonObject.length() == 0 || ctxt == null) {
            if (!file)
                populateJsonFromLocalCopy(ctxt);
            return;
        }

        try {

            // getJSONArray throws when a key is missing or not an array, so the three arrays are
            // required. For example, a document without the groups key has its error rows inserted
            // first and then jumps to the catch. With file false, the fallback then finds those
            // RemoteErrors rows and leaves the asset unread.
            JSONArray jsonArray = jsonObject.getJSONArray(androidObjectKey);
            RemoteErrorDBHelper remoteErrorDBHelper = new RemoteErrorDBHelper(ctxt);
            SQLiteDatabase db = remoteErrorDBHelper.getWritableDatabase();
            // Called with equal old and new versions before any insert, so whatever the helper's
            // onUpgrade does to the tables happens ahead of the new rows.
            remoteErrorDBHelper.onUpgrade(db,
                    RemoteErrorDBHelper.DATABASE_VERSION,
                    RemoteErrorDBHelper.DATABASE_VERSION);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                Iterator iterator = entry.keys();

                ContentValues values = new ContentValues();

                for (; iterator.hasNext(); ) {
                    Object key = iterator.next();
                    String value = entry.getString(key.toString());
                    // validate the value required
                    if (errorKey.equals(key)) {
                        values.put("error", value);
                    } else if (errorDescriptionKey.equals(key)) {
                        values.put("error_des", value);
                    } else if (errorMessageEnglishKey.equals(key)) {
                        values.put("error_msg_english", value);
                    } else if (errorMessageSpanishKey.equals(key)) {
                        values.put("error_msg_spanish", value);
                    } else if (errorTypeKey.equals(key)) {
                        values.put("error_type", value);
                    } else if (errorStyleKey.equals(key)) {
                        values.put("error_style", value);
                    }
                }
                // A row the table rejects makes insert return -1, and the loop goes on to the next
                // entry.
                db.insert("RemoteErrors", null, values);

            }
            jsonArray = jsonObject.getJSONArray(groupsObjectKey);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                Iterator iterator = entry.keys();

                ContentValues values = new ContentValues();

                for (; iterator.hasNext(); ) {
                    Object key = iterator.next();
                    String value = entry.getString(key.toString());
                    // validate the value required
                    if (groupKey.equals(key)) {
                        // The column names differ from the JSON keys. Group goes to
                        // group_new_name, the column RemoteConfigLoader matches on.
                        values.put("group_new_name", value);
                    } else if (groupNameKey.equals(key)) {
                        values.put("Group_new_friendly_name", value);
                    }
                }
                db.insert("GroupNames", null, values);

            }

            jsonArray = jsonObject.getJSONArray(servicesObjectKey);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                Iterator iterator = entry.keys();

                ContentValues values = new ContentValues();

                for (; iterator.hasNext(); ) {
                    Object key = iterator.next();
                    String value = entry.getString(key.toString());

                    if (serviceKey.equals(key)) {
                        values.put("Service", value);
                    } else if (serviceNameKey.equals(key)) {
                        values.put("Service_friendly_name", value);
                    }
                }
                db.insert("ServiceNames", null, values);

            }

            // The opt lookups make this block optional: a missing object, a missing array or an
            // empty array inserts nothing. The array is stored as its JSON text, so ["a","b"] is
            // kept as that bracketed, quoted string.
            JSONObject mccMncObject = jsonObject.optJSONObject(mccMncObjectKey);
            if (mccMncObject != null) {
                JSONArray mccMncArray = mccMncObject.optJSONArray(mccMncArrayKey);
                if (mccMncArray != null && mccMncArray.length() > 0) {
                    String listStr = mccMncArray.toString();
                    ContentValues values = new ContentValues();
                    values.put("MccMncList", listStr);
                    db.insert("MccMncListForATT", null, values);
                }
            }

            JSONArray HSIMPackagesListArray = jsonObject.optJSONArray(HSIMPackagesArrayKey);
			if (HSIMPackagesListArray != null && HSIMPackagesListArray.length() > 0) {
				// Joins the names with commas and no spaces, skipping the comma after the last
				// index, so ["a","b","c"] becomes a,b,c. loadHSIMPackagesList splits this text
				// back on commas.
				String allHSIMPackages = "";
				for (int i = 0; i < HSIMPackagesListArray.length(); i++) {
					allHSIMPackages += HSIMPackagesListArray.getString(i);
					if (i != (HSIMPackagesListArray.length() - 1))
						allHSIMPackages += ",";
				}
				ContentValues values = new ContentValues();
				values.put("HSIMPackages", allHSIMPackages);
				db.insert("HSIMPackagesList", null, values);
			}

            //EndPoints
            JSONObject endPointsObject = jsonObject.optJSONObject("end_point");
            // endPointsObject is null when end_point is absent and is passed on as is;
            // EndpointsManager decides what null means.
            EndpointsManager.parsePathsFromConfigJSON(endPointsObject, ctxt);

            // optBoolean yields false for a missing key, so a document without error_logging turns
            // logging off rather than keeping the earlier setting. The same holds for
            // enable_JWT_verification below.
            boolean isEnable = jsonObject.optBoolean(errorLoggingObjectKey);
            EndpointsManager.setErrorLoggingFlag(ctxt, isEnable);

            // Defaults to 3, the same default getNearingHardLockCount uses, so a missing key and a
            // never-written preference read alike.
            int count = jsonObject.optInt(nearingHardLockCountKey, 3);
            RemoteConfigLoader.setNearingHardLockCount(count, ctxt);

            boolean jwtVerification = jsonObject.optBoolean(enableJwtVerificationKey);
            RemoteConfigLoader.setEnableJwtVerification(ctxt, jwtVerification);

            remoteErrorDBHelper.close();
        } catch (JSONException jsonException) {

            yeslog.logError("JSONException" + jsonException.getMessage());
            if (!file)
                populateJsonFromLocalCopy(ctxt);
        }

    }

	/**
	 * Loads the asset only when RemoteErrors has no rows, so rows from an earlier successful fetch
	 * take precedence. If the count query throws, count stays 0 and the asset is loaded.
	 */
	static void populateJsonFromLocalCopy(Context ctxt) {
        long count = 0;
        try {
            RemoteErrorDBHelper remoteErrorDBHelper = new RemoteErrorDBHelper(ctxt);
            SQLiteDatabase db = remoteErrorDBHelper.getReadableDatabase();
            count = DatabaseUtils.queryNumEntries(db, "RemoteErrors");
        } catch (Exception e) {
            // Suppress all exceptions
            yeslog.logError("populateJsonFromLocalCopy");
            e.printStackTrace();
        }
        if (count < 1) {
            // read the local copy
            JSONObject jsonObject = null;
            String json = null;
            try {
                // Reads into one buffer sized by available() and decodes it as UTF-8. Any failure
                // leaves json null, which the isEmpty check below skips.
                InputStream is = ctxt.getAssets().open("backupClientConfig.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            } catch (Exception e) {
            }

            if (!TextUtils.isEmpty(json)) {
                try {
                    jsonObject = new JSONObject(json);
                    processRemoteJson(jsonObject, ctxt, true);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only queues the job, so the tables change later, when ConfigFetchTask's handlers run. A null
     * context does nothing.
     */
    public static void syncErrorInfors(Context context, ConfigHotUpdatePlugin.TheProjectId projectId) {
        if (context != null) {
            XEnvManager.getCurrentXEnv(context);
            SharedPreferences sharedPreferences = context.getSharedPreferences(ParameterConfig, Context.MODE_PRIVATE);
            String clientID = sharedPreferences.getString(current_clientID, null);
            ConfigFetchTask task = new ConfigFetchTask(context, clientID);
            runTask(task);
        }
    }

    /**
     * Like syncErrorInfors, but queues a ServicesFetchTask. The result reaches
     * serviceInfoListener, not the caller.
     */
    public static void fetchServicesData(Context context, String prefix, ServiceInfoListener serviceInfoListener) {
        if (context != null) {
            XEnvManager.getCurrentXEnv(context);
            SharedPreferences sharedPreferences = context.getSharedPreferences(ParameterConfig, Context.MODE_PRIVATE);
            String clientID = sharedPreferences.getString(current_clientID, null);
            ServicesFetchTask task = new ServicesFetchTask(context, clientID, serviceInfoListener, prefix);
            runTask(task);
        }
    }

	/**
	 * Called by ConfigFetchTask after processRemoteJson returns. apply updates memory at once and
	 * writes to disk in the background.
	 */
	static void updateLastAcessTimeStamp(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"ConfigHotUpdatePlugin_SP_NAME",
				Context.MODE_PRIVATE);
		pref.edit()
				.putLong("ConfigHotUpdatePlugin_SP_LAST_ACCESS",
						System.currentTimeMillis()).apply();
	}

	private static void updateLastUpdateTimeStamp(Context context, long timeStamp) {
		SharedPreferences pref = context.getSharedPreferences(
				"ConfigHotUpdatePlugin_SP_NAME",
				Context.MODE_PRIVATE);
		pref.edit().putLong("ConfigHotUpdatePlugin_SP_LAST_UPDATE", timeStamp).apply();
	}

	private long getLastUpdateTimeStamp(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"ConfigHotUpdatePlugin_SP_NAME",
				Context.MODE_PRIVATE);
		return pref.getLong("ConfigHotUpdatePlugin_SP_LAST_UPDATE", -1L);
	}

    /**
     * Wraps the job in the Task that Conveyor.enqueue accepts. The wrapper always hands back the same job and
     * reports 1.
     */
    private static void runTask(final Job job) {
        Task task = new Task() {
            @Override
            public Job getJob() {
                return job;
            }

            @Override
            public int getPriority() {
                return 1;
            }
        };
        Conveyor.INSTANCE.enqueue(task);
    }

    /**
     * Messages are dropped while logSupporter is null. Each level goes to the same level of
     * logSupporter.
     */
    static Request2.RequestListener yeslog = new Request2.RequestListener() {
        @Override
        public void logError(String errorMsg) {
            if (logSupporter != null) {
                logSupporter.e("HttpResourceProvider", errorMsg);
            }
        }

        @Override
        public void logVerbose(String warnMsg) {
            if (logSupporter != null) {
                logSupporter.v("HttpResourceProvider", warnMsg);
            }
        }

        @Override
        public void logDebug(String infoMsg) {
            if (logSupporter != null) {
                logSupporter.d("HttpResourceProvider", infoMsg);
            }
        }

        @Override
        public void logInfo(String debugMsg) {
            if (logSupporter != null) {
                logSupporter.i("HttpResourceProvider", debugMsg);
            }
        }

        @Override
        public void logWarn(String msg) {
            if (logSupporter != null) {
                logSupporter.w("HttpResourceProvider", msg);
            }
        }
    };
}

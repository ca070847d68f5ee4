/*
 * Turns a JWKS JSON response into JsonWebKeySet rows stored in the Room database by kid, and looks
 * rows up by kid for signature checks. processJwksJson maps each entry of the "keys" array field
 * by field and passes it to saveJsonWebKeySet. That method reads all stored rows to choose between
 * update and insert, then hands the write to the database write executor. getKeySetByKid returns
 * the matching row, or null when the lookup throws.
 */
package com.att.astb.lib.jwt;

import android.content.Context;

import com.att.astb.lib.room.JsonWebKeyDao;
import com.att.astb.lib.room.JsonWebKeySet;
import com.att.astb.lib.room.SdkRoomDatabase;
import com.att.astb.lib.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility methods for the sdk
 */
public final class JwtKeyUtils {
    public static final String LOG_PREFIX = JwtKeyUtils.class.getCanonicalName() + " - ";

    /**
     * @param context application context
     * @param jsonWebKeySet {@link JsonWebKeySet}
     */
    public static void saveJsonWebKeySet(Context context, JsonWebKeySet jsonWebKeySet) {
        LogUtil.LogMe(LOG_PREFIX + "saveJsonWebKeySet to Room DB START");
        // The read runs on the calling thread; only the write below is handed to the executor.
        JsonWebKeyDao jsonWebKeyDao = SdkRoomDatabase.getDatabase(context).jsonWebKeyDao();
        List<JsonWebKeySet> jsonWebKeySetList = jsonWebKeyDao.getAll();
        boolean isKeyExist = false;

        // The loop does not stop at a match; one stored row with the same kid is enough to choose
        // update.
        for (JsonWebKeySet currentJsonWebKeySet: jsonWebKeySetList) {
            if (currentJsonWebKeySet.getKid().equals(jsonWebKeySet.getKid())) {
                isKeyExist = true;
            }
        }

        // Update uses task type 0 of JwtMultiTaskRunnable (dao.update) and insert uses task type 0
        // of JwtRoomInsertTask (dao.insert). Either may finish after this method returns.
        if (isKeyExist) {
            LogUtil.LogMe(LOG_PREFIX + "saveJsonWebKeySet: Entry exists. Update!");
            SdkRoomDatabase.databaseWriteExecutor.execute(new JwtMultiTaskRunnable(0, jsonWebKeyDao, jsonWebKeySet));
        } else {
            LogUtil.LogMe(LOG_PREFIX + "saveJsonWebKeySet: Entry doesn't exist. Insert!");
            SdkRoomDatabase.databaseWriteExecutor.execute(new JwtRoomInsertTask(0, jsonWebKeyDao, jsonWebKeySet));
        }

        LogUtil.LogMe(LOG_PREFIX + "saveJsonWebKeySet to Room DB END");
    }

    /**
     * @param respObj json object response
     * @param context application context
     */
    public static void processJwksJson(JSONObject respObj, Context context) {
        // An empty object is skipped; a missing "keys" array throws and is caught below, so
        // nothing is saved.
        if(respObj.length() != 0) {
            try {
                JSONArray keysArray = respObj.getJSONArray("keys");

                for (int i = 0; i < keysArray.length(); i++) {
                    JSONObject keyJson = keysArray.getJSONObject(i);

                    if(keyJson != null) {
                        LogUtil.LogMe(LOG_PREFIX + "processJwksJson Json: " + keyJson.toString());
                        JsonWebKeySet tempJWKS = new JsonWebKeySet();

                        // optString gives "" for an absent member, so missing fields are stored as
                        // empty strings, not null.
                        tempJWKS.setKid(keyJson.optString("kid"));
                        tempJWKS.setKeyUse(keyJson.optString("use"));
                        tempJWKS.setKeyAlgorithm(keyJson.optString("alg"));
                        tempJWKS.setFamilyAlgorithm(keyJson.optString("kty"));
                        tempJWKS.setModulus(keyJson.optString("n"));
                        tempJWKS.setExponent(keyJson.optString("e"));

                        // Only the first entry of the x5c chain is kept; an absent or empty array
                        // stores "".
                        JSONArray x5cValue = keyJson.optJSONArray("x5c");
                        String keyCert = (x5cValue != null && x5cValue.length() > 0) ?
                                x5cValue.optString(0) : "";
                        tempJWKS.setKeyCert(keyCert);

                        tempJWKS.setCertThumbprint(keyJson.optString("x5t"));
                        tempJWKS.setCertS256(keyJson.optString("x5t#S256"));
                        saveJsonWebKeySet(context, tempJWKS);
                    }
                }
            } catch (Exception error) {
                LogUtil.LogMe(LOG_PREFIX + "processJwksJson Exception: " + error.getMessage());
            }
        }
    }

    /**
     * @param context application context
     * @param kid key id to look up
     */
    public static JsonWebKeySet getKeySetByKid(Context context, String kid) {
        JsonWebKeySet jsonWebKeySet = null;
        // A failed lookup yields null, the same as an unknown kid; JwtValidator reports both as
        // error 2004.
        try {
            jsonWebKeySet = SdkRoomDatabase.getDatabase(context).jsonWebKeyDao().findByKid(kid);
        } catch (Exception e) {
            LogUtil.LogMe(LOG_PREFIX + "getKeySetByKid error - " + e.getMessage());
        }

        return jsonWebKeySet;
    }
}

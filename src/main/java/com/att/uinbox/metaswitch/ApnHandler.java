/*
 * Keeps the Android telephony carriers provider in line with a reference MMS APN read from the
 * ApnSettings.properties asset into defaultMmsApn. updateMmsApn finds an MMS-capable row for the
 * reference MCC/MNC and creates it if missing or rewrites its apn, proxy and port if they differ.
 * setDefaultMmsApn makes an exact-match MMS row the preferred APN, creating one if needed, and
 * removeDefaultMmsApn restores the earlier preferred row and deletes the created one. They pass
 * state through ATTMessagesSettings under the key constants, so removeDefaultMmsApn works from
 * what setDefaultMmsApn saved. getInstance creates a single instance lazily.
 */
package com.att.uinbox.metaswitch;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.att.encore.EncoreApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Some low level Apn DB entries handler.
 */
public class ApnHandler {

    private static final String TAG = "ApnHandler";

    private Context mContext = null;
    private ContentResolver mContentResolver = null;

    /**
     * Settings store used to remember ids, URIs and overwritten parameters between calls.
     */
    private ATTMessagesSettings msSettings = null;

    // Keys
    private static final String PREFERRED_APN_KEY = "DefaultApnKey";
    /**
     * Id of the row that updateMmsApn created when no MMS row existed.
     */
    private static final String CREATED_APN_KEY = "CreatedApnKey";
    /**
     * URI of the row that setDefaultMmsApn created; removeDefaultMmsApn deletes it and then clears
     * this key.
     */
    private static final String DEFAULT_APN_URI = "DefaultApnUri";
    /**
     * Previous parameters of a row that updateMmsApn overwrote, in the Id|Apn|proxy|port form from
     * buildApnParams.
     */
    private static final String MMS_APN_PARAMS = "MmsApnParams";

    // Provider Uri
    public static final String PREFERRED_APN_URI = "content://telephony/carriers/preferapn";
    private static final Uri CONTENT_URI = 
        Uri.parse("content://telephony/carriers");
    /**
     * Single-row view of the preferred APN, read by getSelectedApnKey and updated by
     * setSelectedApnKey.
     */
    private static final Uri PREFERAPN_URI = 
        Uri.parse("content://telephony/carriers/preferapn");

    // Data for properties
    private static final String PROPERTY_FILE_NAME = "ApnSettings.properties";
    /**
     * Property keys read by Apn(Properties); any key missing from the asset leaves the matching
     * field null.
     */
    private static final String PROP_NAME = "apn.name";
    private static final String PROP_APN = "apn.apn";
    private static final String PROP_PROXY = "apn.proxy";
    private static final String PROP_PORT = "apn.port";
    private static final String PROP_USERNAME = "apn.username";
    private static final String PROP_PASSWORD = "apn.password";
    private static final String PROP_SERVER = "apn.server";
    private static final String PROP_MMSC = "apn.mmsc";
    private static final String PROP_MMS_PROXY = "apn.mms.proxy";
    private static final String PROP_MMS_PORT = "apn.mms.port";
    private static final String PROP_MCC = "apn.mcc";
    private static final String PROP_MNC = "apn.mnc";
    private static final String PROP_AUTH_TYPE = "apn.auth.type";
    private static final String PROP_TYPE = "apn.type";

    // Data for DB request
    // table fields
    private static final String ID_KEY  = "_id";
    /**
     * Column names of the carriers table, used in projections, selections and ContentValues.
     */
    private static final String APN_KEY = "apn";
    private static final String PROXY_KEY = "proxy";
    private static final String PORT_KEY = "port";
    private static final String NAME_KEY = "name";
    private static final String USERNAME_KEY = "user";
    private static final String PASSWORD_KEY = "password";
    private static final String SERVER_KEY = "server";
    private static final String MMSC_KEY = "mmsc";
    private static final String MMS_PROXY_KEY = "mmsproxy";
    private static final String MMS_PORT_KEY = "mmsport";
    private static final String MCC_KEY = "mcc";
    private static final String MNC_KEY = "mnc";
    /**
     * Holds MCC and MNC joined as text, e.g. mcc 310 and mnc 410 give 310410.
     */
    private static final String NUMERIC_KEY = "numeric";
    private static final String CURRENT_KEY = "current";
    private static final String AUTH_TYPE_KEY = "authtype";
    private static final String TYPE_KEY = "type";

    // Indexes for token in parameters string
    private static final int INDEX_ID = 0;
    /**
     * Positions of the fields in the params string; they match the column order of
     * mainPropsProjection and the field order of buildApnParams.
     */
    private static final int INDEX_APN = 1;
    private static final int INDEX_PROXY = 2;
    private static final int INDEX_PORT = 3;

    private static final int INDEX_TYPE = 4;

    // Constants
    private static final String STR_AND = " AND ";
    private static final String STR_SPACE = " ";
    /**
     * Appended after a column name to give a bound clause such as mcc =?, with the value supplied
     * in the selection args.
     */
    private static final String STR_QUESTION = " =? ";
    private static final String EMPTY_STRING = "";
    /**
     * Column written to the preferred-APN URI to choose which carriers row is preferred.
     */
    public static final String APN_ID = "apn_id";
    private static final String PARAM_DELIMITER = "|";
    /**
     * Separates entries in a type value such as default,mms.
     */
    private static final String TYPE_DELIMITER = ",";

    private static final String MMS_TYPE = "mms";
    /**
     * Reference MMS APN from the properties asset; it stays null if the asset failed to load,
     * which is why setDefaultMmsApn calls initApn again.
     */
    private Apn defaultMmsApn;


    // Projections
    private static final String[] mainPropsProjection = {
        ID_KEY,
        APN_KEY,
        PROXY_KEY,
        PORT_KEY,
        TYPE_KEY
    };

    /**
     * Id and type columns, enough for isApnExist to pick an MMS-capable row.
     */
    private static final String[] idtypePojection = {
        ID_KEY,
        TYPE_KEY
    };
    // Support functional
    private static ApnHandler instance = null;


    /**
     * Loads the reference APN right away, so defaultMmsApn is set before any public method runs
     * unless loading failed.
     */
    public ApnHandler () {
        mContext = EncoreApplication.getContext();
        mContentResolver = mContext.getContentResolver();
        msSettings = ATTMessagesSettings.getInstance();
        initApn();
    }

    /**
     * Parses the port text from the properties file, e.g. 80 becomes the int 80.
     */
    public int getMmsPort() {
      return Integer.parseInt(defaultMmsApn._port);
    }

    /**
     * Get existed MMS APN.
     * @return null or defined MMS APN
     */
    private Apn getMmsApn() {
        // Filled in and returned only when a matching row is found.
        Apn apnData = new Apn();

        StringBuffer selection = new StringBuffer();
        ArrayList<String> selectionArgs = new ArrayList<String>();
        buildExistSelectionData(selection, selectionArgs);

        Cursor cursor = null;
        try {
            // No sort order is passed, so rows come back in the provider's default order and the
            // first MMS-capable one wins.
            cursor = mContentResolver.query(
                    CONTENT_URI,
                    mainPropsProjection,
                    selection.toString(),
                    selectionArgs.toArray(new String[selectionArgs.size()]),
                    null);

            while (cursor != null && cursor.moveToNext()) {
                // Literal column indexes follow mainPropsProjection: 0 id, 1 apn, 2 proxy, 3 port,
                // 4 type.
                int id = cursor.getInt(0);
                String type = cursor.getString(4);
                Log.i(TAG, "#### next apn : " + id + " " + type);
                if(isMmsType(type)) {
                    apnData._id = id;
                    apnData._type = type;
                    apnData._apn = cursor.getString(1);
                    apnData._proxy = cursor.getString(2);
                    apnData._port = cursor.getString(3);
                    return apnData;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no row matched by MCC/MNC has an MMS-capable type.
        return null;
    }

    private boolean isMmsType(String type) {
        // A null type or * counts as all types, and contains matches mms anywhere in the text,
        // e.g. default,mms and null both pass; hasMmsType is stricter.
        return (null==type) || "*".equals(type) || type.contains(MMS_TYPE);
    }

    /**
     * Build selection and selectionArgs by MMS parameters
     * @param selection
     * @param selectionArgs
     */
    private void buildExistSelectionData(StringBuffer selection,
            ArrayList<String> selectionArgs) {
        // MCC
        if (defaultMmsApn._mcc.length() > 0) {
            // With both MCC and MNC set the selection is mcc =?  AND mnc =? with args [mcc, mnc];
            // when both are empty the selection stays empty and the query is not filtered.
            selection.append(MCC_KEY);
            selection.append(STR_QUESTION);
            selectionArgs.add(defaultMmsApn._mcc);
        }
        // MNC
        if (defaultMmsApn._mnc.length() > 0) {
            selection.append(STR_AND).append(MNC_KEY);
            selection.append(STR_QUESTION);
            selectionArgs.add(defaultMmsApn._mnc);
        }
    }

    /** If no specific MMS DB exist - create it.
     *  If it different - update it.
     */
    public void updateMmsApn() {
        // get MMS APN data
        Apn existedApn = getMmsApn();
        // No MMS row for this MCC/MNC, so insert the full reference row.
        if (existedApn == null) {
            // mms apn missing - create it
            Uri uri = createApn(defaultMmsApn);
            // The last path segment of the URI returned by insert is the new row id.
            String idStr = uri.getLastPathSegment();
            com.att.logger.Log.i(TAG, "MMS Apn mising. Created with id " + idStr);
            // existedApn now refers to the defaultMmsApn object itself, so setting _id also stores
            // the new id on the reference APN.
            existedApn = defaultMmsApn;
            existedApn._id = Integer.parseInt(idStr);
            msSettings.saveInSettings(CREATED_APN_KEY, idStr, true);
        } else if (defaultMmsApn._proxy.equals(existedApn._proxy) &&
                defaultMmsApn._port.equals(existedApn._port)) {
            // no changes for params
            com.att.logger.Log.i(TAG, "Current MMS Apn params identical to default. No need any changes.");
        } else {
            // Proxy or port changed
            com.att.logger.Log.i(TAG, "Change current MMS Apn params from " + existedApn._proxy + ':' + existedApn._port +
                    " to " + defaultMmsApn._proxy + ':' + defaultMmsApn._port);
            // save existed params
            msSettings.saveInSettings(MMS_APN_PARAMS, buildApnParams(existedApn), true);

            // Only proxy and port decide that an update is needed, but the reference apn value is
            // written as well; the old values were saved just above so they can be looked up
            // later.
            setApnParams(String.valueOf(existedApn._id), defaultMmsApn._apn, defaultMmsApn._proxy, defaultMmsApn._port);
        }
    }

    /**
     * Build APN params string with pattern Id|Apn|proxy|port
     * @param apn
     * @return
     */
    private String buildApnParams(Apn apn) {
        // Empty or null fields become a single space so every slot keeps a value, e.g. id 5, apn
        // mms, no proxy, port 80 gives 5|mms| |80.
        StringBuilder buf = new StringBuilder();
        buf.append(apn._id).append(PARAM_DELIMITER);
        buf.append(apn._apn != null && apn._apn.length() > 0 ? apn._apn : " ").append(PARAM_DELIMITER);
        buf.append(apn._proxy != null && apn._proxy.length() > 0 ? apn._proxy : " ").append(PARAM_DELIMITER);
        buf.append(apn._port != null && apn._port.length() > 0 ? apn._port : " ");
        return buf.toString();
    }

    /**
     * Overwrites only the apn, proxy and port columns of the row with the given _id, leaving the
     * other columns as they are.
     */
    private void setApnParams(String id, String apn, String proxy, String port) {
        com.att.logger.Log.i(TAG, "Set to APN " + id + " parameters : " + apn + " " + proxy + " " + port);
        ContentValues cv = new ContentValues();
        cv.put(APN_KEY, apn);
        cv.put(PROXY_KEY, proxy);
        cv.put(PORT_KEY, port);

        String key = ID_KEY + " = '" + id + "'";
        mContentResolver.update(CONTENT_URI, cv,key, null);
    }

    /**
     * Singleton
     * @return singleton instance
     */
    public static ApnHandler getInstance() {
        // Created on first use; the constructor needs the application context to exist already.
        if (null == instance) {
            instance = new ApnHandler();
        }
        return instance;
    }

    /**
     * Test current Apn if it not MMS Apn
     *     if need create MMS Apn & create it
     *     change Default Apn to MMS Apn
     */
    public boolean setDefaultMmsApn() {
        // Tries loading the properties asset again in case it failed when the instance was built.
        if (null == defaultMmsApn) {
            initApn();
        }
        // True tells the caller that the preferred APN was switched and removeDefaultMmsApn should
        // later restore it.
        boolean isNeedRevert = true;

        // get current selected APN
        String curApnKey = getSelectedApnKey();
        // The row id of an exact match to every reference field that also has an mms type token,
        // or -1 when there is none.
        int defApnKey = isApnExist(defaultMmsApn);

        // compare Default APN and current MMS APN Id
        if (curApnKey != null && Integer.parseInt(curApnKey) == defApnKey) {
            // not need revert
            isNeedRevert = false;
        } else {
            // Case - we need revert for this method
            // change Default APN Key
            saveCurrentSelectedApnKey(curApnKey);

            // if MMS apn not - exist create Apn
            if (defApnKey < 0) {
                // No exact match, so insert the reference row and use its new id as the preferred
                // APN.
                Uri createdApn = createApn(defaultMmsApn);
                defApnKey = Integer.parseInt(createdApn.getLastPathSegment());
                // Kept so removeDefaultMmsApn can delete this row afterwards.
                msSettings.saveInSettings(DEFAULT_APN_URI, createdApn.toString(), true);
                com.att.logger.Log.i(TAG, "Create a temp MMS APN.");
            }
            // The previous preferred id was saved above, before this switch, so it can be
            // restored.
            setSelectedApnKey(String.valueOf(defApnKey));
            com.att.logger.Log.i(TAG, "Change Default to temp MMS APN.");
        }
        return isNeedRevert;
    }

    /**
     * Revert default APN key
     *     Remove created temp MMS APN.
     */
    public void removeDefaultMmsApn() {
        // get saved default Key
        String savedApnKey = msSettings.getStringFromSettings(PREFERRED_APN_KEY, EMPTY_STRING);
        // Restore only when setDefaultMmsApn saved a non-empty previous id; the key is then
        // emptied so a second call does nothing.
        if (null != savedApnKey && savedApnKey.length() > 0) {
            // if saved default key != NULL
            // restore default key
            restoreSavedDefaultApnKey(savedApnKey);
            // remove saved default Key
            msSettings.saveInSettings(PREFERRED_APN_KEY, EMPTY_STRING, true);
            com.att.logger.Log.i(TAG, "Revert Default AP.");
        }

        // get saved Uri of created temp MMS APN
        String savedApnUri = msSettings.getStringFromSettings(DEFAULT_APN_URI, null);
        // Delete the row only if setDefaultMmsApn created one, and clear the URI afterwards so it
        // is deleted only once.
        if (null != savedApnUri && savedApnUri.length() > 0) {
            // found created MMS APN
            // delete created MMS APN
            deleteApn(Uri.parse(savedApnUri));
            // remove saved DEFAULT APN Uri
            msSettings.saveInSettings(DEFAULT_APN_URI, EMPTY_STRING, false);
            com.att.logger.Log.i(TAG, "Remove a temp MMS APN.");
        }
    }

    /**
     * Read param from Encore referenced properties file.
     */
    private void initApn() {
        InputStream stream = null;
        try {
            // Reads the properties file from the application's assets.
            stream = EncoreApplication.getContext().getAssets().open(PROPERTY_FILE_NAME);
            Properties props = new Properties();
            props.load(stream);
            defaultMmsApn = new Apn(props);
        } catch (IOException e) {
            // On a read error defaultMmsApn keeps its earlier value, which is null on first load.
            com.att.logger.Log.e(TAG, "Error loading APN properties : " + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private Uri createApn(Apn apn) {
        ContentValues cv = apn.toContentValues();
        // Returns the URI of the inserted row, whose last path segment is the new id.
        return mContentResolver.insert(CONTENT_URI, cv);
    }

    /**
     * Test MMS APN Id. Return Id if exist, or -1 if not.
     * @param apn
     * @return
     */
    private int isApnExist(Apn apn) {
        Cursor cursor = null;
        try {
            // Selection and args are built in the same column order, 13 placeholders against 13
            // values: apn, proxy, port, user, server, password, mmsc, mcc, mnc, numeric, mmsproxy,
            // mmsport, authtype.
            String selArgs = getExistSelection();
            String[] args = apn.toExistSelectionArgs();
            cursor = mContentResolver.query(CONTENT_URI, idtypePojection, selArgs, args, null);
            while (cursor != null && cursor.moveToNext()) {
                int apnId = cursor.getInt(0);
                // check MMS type
                String type = cursor.getString(1);
                // Among exact matches, the first whose type has an mms token is returned.
                if (hasMmsType(type)) {
                    // found desired APN
                    return apnId;
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Apn not found
        return -1;
    }

    /**
     * Check if input type contains 'mms'.
     * @param type
     * @return TRUE if has
     */
    private boolean hasMmsType(String type) {
        // Needs an exact comma-separated token: default,mms matches, while mms2 or a token with a
        // space before mms does not, because tokens are not trimmed.
        StringTokenizer stk = new StringTokenizer(type, TYPE_DELIMITER);
        while (stk.hasMoreTokens()) {
            if (stk.nextToken().equals(MMS_TYPE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Build selection matching all APN parameters.
     * Format : FIELD =? AND FIELD1 =? ...
     * @return
     */
    private String getExistSelection() {
        // Produces apn =?  AND proxy =?  AND ... authtype =? ; the order must stay in step with
        // Apn.toExistSelectionArgs.
        StringBuffer res = new StringBuffer();
        res.append(APN_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(PROXY_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(PORT_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(USERNAME_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(SERVER_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(PASSWORD_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(MMSC_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(MCC_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(MNC_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(NUMERIC_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(MMS_PROXY_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(MMS_PORT_KEY).append(STR_QUESTION).append(STR_AND);
        res.append(AUTH_TYPE_KEY).append(STR_QUESTION);
        return res.toString();
    }

    /**
     * Delete Apn from DB.
     * @param mUri
     */
    private void deleteApn(Uri mUri) {
        // Deletes the row at the given URI, here the URI saved when setDefaultMmsApn created the
        // row.
        mContentResolver.delete(mUri, null, null);
    }

    /**
     * Save current selected Apn Key in settings with key PREFERRED_APN_KEY.
     * @param curApnKey - new Apn Key
     */
    private void saveCurrentSelectedApnKey(String curApnKey) {
        // A null key, when no APN was preferred, is saved as it stands.
        msSettings.saveInSettings(PREFERRED_APN_KEY, curApnKey, true);
    }

    /**
     * Restore preferred APN Key in Preferred Apn Table.
     * @param prefApnKey
     */
    private void restoreSavedDefaultApnKey(String prefApnKey) {
        // An empty id is skipped, so the preferred row is left unchanged.
        if (prefApnKey.length() > 0) {
            setSelectedApnKey(prefApnKey);
        }
    }

    /**
     * Get current selected APN Key.
     * @return apn key string
     */
    private String getSelectedApnKey() {
        String res = null;
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(PREFERAPN_URI,
                    new String[] { ID_KEY }, null, null, "name ASC");
            // Only the first row's id is used; with no preferred APN the result stays null.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                res = cursor.getString(0);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Set new Selected APN Key.
     * @param apnKey
     */
    private void setSelectedApnKey(String apnKey) {
        ContentValues values = new ContentValues();
        values.put(APN_ID, apnKey);
        // No selection: the preferred-APN URI stands for the single preferred entry, and apn_id
        // names the carriers row to select.
        mContentResolver.update(PREFERAPN_URI, values, null, null);
    }

    /**
     * Class describes APN parameters.
     */
    private class Apn {
        /**
         * Row id from the provider; left at 0 for an APN built from properties until a row id is
         * assigned to it.
         */
        private int _id;
        private String _name;
        private String _apn;
        private String _proxy;
        private String _port;
        private String _username;
        private String _password;
        private String _server;
        private String _mmsc;
        private String _mmsProxy;
        private String _mmsPort;
        private String _mcc;
        private String _mnc;
        private String _authType;
        private String _type;

        Apn() {
        }

        /**
         * Copies each property as given; missing keys stay null.
         */
        public Apn(Properties props) {
            _name = props.getProperty(PROP_NAME);
            _apn  = props.getProperty(PROP_APN);
            _proxy = props.getProperty(PROP_PROXY);
            _port = props.getProperty(PROP_PORT);
            _username = props.getProperty(PROP_USERNAME);
            _password = props.getProperty(PROP_PASSWORD);
            _server = props.getProperty(PROP_SERVER);
            _mmsc = props.getProperty(PROP_MMSC);
            _mmsProxy = props.getProperty(PROP_MMS_PROXY);
            _mmsPort  = props.getProperty(PROP_MMS_PORT);
            _mcc = props.getProperty(PROP_MCC);
            _mnc = props.getProperty(PROP_MNC);
            _authType = props.getProperty(PROP_AUTH_TYPE);
            _type = props.getProperty(PROP_TYPE);
        }

        /**
         * Values for getExistSelection in the same order; numeric is rebuilt as mcc followed by
         * mnc.
         */
        public String[] toExistSelectionArgs() {
            ArrayList<String> args = new ArrayList<String>();
            args.add(_apn);
            args.add(_proxy);
            args.add(_port);
            args.add(_username);
            args.add(_server);
            args.add(_password);
            args.add(_mmsc);
            args.add(_mcc);
            args.add(_mnc);
            args.add(_mcc + _mnc);
            args.add(_mmsProxy);
            args.add(_mmsPort);
            args.add(_authType);
            return args.toArray(new String[args.size()]);
        }

        /**
         * Create Content values from apn parameters.
         * @return
         */
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put(NAME_KEY, _name);
            cv.put(APN_KEY, _apn);
            cv.put(PROXY_KEY, _proxy);
            cv.put(PORT_KEY, _port);
            cv.put(USERNAME_KEY, _username);
            cv.put(PASSWORD_KEY, _password);
            cv.put(SERVER_KEY, _server);
            cv.put(MMSC_KEY, _mmsc);
            cv.put(MMS_PROXY_KEY, _mmsProxy);
            cv.put(MMS_PORT_KEY, _mmsPort);
            cv.put(MCC_KEY, _mcc);
            cv.put(MNC_KEY, _mnc);
            cv.put(NUMERIC_KEY, _mcc + _mnc);
            // The auth type property must be an integer string, or this throws
            // NumberFormatException and no row is inserted.
            cv.put(AUTH_TYPE_KEY, Integer.parseInt(_authType));
            cv.put(TYPE_KEY, _type);
            // New rows are inserted with current set to 1.
            cv.put(CURRENT_KEY, 1);
            return cv;
        }
    }
}

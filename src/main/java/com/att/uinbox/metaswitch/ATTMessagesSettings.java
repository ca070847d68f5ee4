/*
 * Holds the app's preference keys, server path fragments and timing constants, and wraps one
 * SharedPreferences store behind a lazily created singleton. createInstance must run first: it
 * builds the only instance, opens the store and fills two static tables that map file suffixes to
 * MIME types and back, so getInstance returns null and the static conversions find nothing before
 * it. The typed save methods write through one shared editor. They either apply at once or leave
 * changes staged until finish, forceCommit or a later immediate save; getters read the store
 * directly. Higher-level helpers use the same store for an encrypted user ID, the device token, a
 * statistics timestamp, the conversation filter and a JSON list of threads pending mark-as-read.
 */
package com.att.uinbox.metaswitch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.utils.ConversationFilterOption;
import com.att.ui.utils.DeviceUtils;
import com.att.ui.utils.Utils;
import com.att.uinbox.login.SimpleCrypto;
import com.att.utils.sharedpreferences.EncryptedSharedPreferencesManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Wrapper class for application settings.
 * 
 */
public class ATTMessagesSettings {

	private static final String ApplicationNameForSettings = "UIBox";
	/**
	 * The single instance, set by the first createInstance call and returned by getInstance; null
	 * until then.
	 */
	private static ATTMessagesSettings metaSwitchSettings = null;

	public final static String TC_CONSENT = "tc-consent=Accept&tc-consentTimeStamp=";
	public final static String TC_VERSION = "1.0";
	public final static String SERVER_ID = "ServerId";

	public static final String nimbusProvURI = "NimbusProvUri";
	public static final String SERVER_URL_MSW = "server_url_metaswitch";
	public static final String SERVER_URL_NIMBUS = "NimbusProvUri";
	public static final String SERVER_URL_TGUARD = "server_url_tguard";
	public static final String SERVER_URL_APP_ID = "server_url_app_id";

	public class Result {
	     public static final String Unknown = "unknown";
	     public static final String InternalError = "internalError";
	     public static final String NoSuchObject = "noSuchObject";
	}

	public class JsonValue {
		public static final String TYPE = "type";
		public static final String DATA = "data";
		public static final String UpDateErrors = "updateErrors";
	}

	private static final String TAG = "ATTMessagesSettings";
	/**
	 * Six minutes in milliseconds; CometHttpTimeout reuses it, so the socket wait outlasts the
	 * 300000 ms timeout that CometTimeoutUrlParam sends with the request.
	 */
	public static final long SocketTimeout = 360000;

	public static final String selectedContactId = "selectedcontactId";
	public static final String isNewLogin = "isNewLogin";
	public static final String ISFIRSTRUN = "isFirstRun";

	public static final String LoginURL = "MobileIPLogin";
	public static final String LogoutURL = "logout";
	public static final String TokenLoginURL = "login";
	/**
	 * Fixed path asking for a token valid for 604800000 ms, the same span as tokenExpirationTime;
	 * joining GetTokenValidForParameter, "604800000" and GetTokenRevisionParameter rebuilds
	 * exactly this string.
	 */
	public static final String GetToken = "/line/token?ValidFor=604800000&Revision=1";
	public static final String GetTokenValidForParameter = "/line/token?ValidFor=";
	public static final String GetTokenRevisionParameter = "&Revision=1";
	public static final String GetTokenRevisionParameterForExtendedToken = "Revision=1";
	/**
	 * Bare path prefix with no ValidFor value; joined with
	 * GetTokenRevisionParameterForExtendedToken it gives "/line/token?Revision=1", a request
	 * carrying only the revision.
	 */
	public static final String GetTokenValidForEverParameter = "/line/token?";
	public static final String MMSDownloadTo = "downloadTo=";
	public static final String data = "line/data";
	public static final String data_JS = "/line/data.js";
	/**
	 * Built at class load from data_JS plus "?action=get", giving "/line/data.js?action=get".
	 */
	public static final String data_JS_ACTION_GET = data_JS+"?action=get";
	public static final String cursor = "&cursor=";
	public static final String Token = "Token";
	public static final String AUTHENTICATE_MEMBER_TOKEN = "authenticateMemberToken";
	public static final String DELETE_SESSION_TOKEN = "deleteSessionToken";
	public static final String DEVICE_TOKEN = "deviceToken";
	/**
	 * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604800000, written with the L suffix.
	 */
	public static final long tokenExpirationTime = 604800000L;
	
	public static final String USERNAMR_FOR_HSPA_PLUS = "username";
	public static final String USERNAMR_FOR_HSPA_PLUS_IS_SET = "usernameIsSet";
	public static final String PASSWORD_FOR_HSPA_PLUS = "password";
	public static final String SessionId = "sessionId";
	public static final String KEEP_ME_LOGGED_IN = "SignInAut";
	public static final String IS_SIGN_OUT = "IsSignOut";
	public static final String IS_SIGN_OUT_BY_USER = "IsSignOutByUser";

	public static final String provisioningNotificationRecovery = "provisioningNotificationRecovery";
	public static final String LocationSearchInsertDBCountAddress = "InsertDBCountAddress";
	public static final String LocationSearchInsertDBCountBusiness = "InsertDBCountBusiness";
	public static final String LocationIsPermissionDialogState = "PermissionDialogState";

	public static final String VoiceMailListKeyword = "SubscriberVMMessages";
	public static final String MessagesListKeyword = "SubscriberMessage?id=";
	public static final String Meta_SubscriberDevice_MetaSphere_ICM = "Meta_SubscriberDevice_MetaSphere_ICM?device=";
	public static final String Meta_Subscriber_MetaSphere_Schedules = "Meta_Subscriber_MetaSphere_Schedules?device=";

	public static final String SubscriberGreetingsData = "SubscriberGreetingsData?returnheader=true";
	public static final String SubscriberGreetingsDataOnly = "SubscriberGreetingsData";
	public static final String VoiceMailToEmailKeyword = "SubscriberEmailToSend";
	public static final String VoiceMailCountKeyword = "SubscriberVMMessageCounts";
	public static final String MessageRetrieveURL = "voicemail.amr?id=";
	public static final String MessageRetrieveType = "amr";
	public static final String Notifications = "Notifications";
	public static final String SubscriberMWIAction = "SubscriberMWI";
	public static final String SubscriberMessageToUpload = "SubscriberMessageToUpload";
	public static final String SubscriberMessageSync = "SubscriberMessageSync?";
	public static final String SyncStateParameter = "state=";
	public static final String SubscriberMessageBlock = "SubscriberMessageBlock";
	public static final String ValidateSubscriberNumbers = "ValidateSubscriberNumbers?numbers=";

	public static final String VMMessageMark = "markAsRead=false";
	public static final String SubscriberMessageActionFavorite = "SubscriberMessageAction?action=MarkFavorite";
	public static final String SubscriberMessageActionUnfavorite = "SubscriberMessageAction?action=MarkUnfavorite";
	public static final String SubscriberMessageActionUnread = "SubscriberMessageAction?action=MarkUnread";
	public static final String SubscriberMessageActionRead = "SubscriberMessageAction?action=MarkRead";

	public static final String SubscriberMessageActionDelete = "SubscriberMessageAction?action=Delete";

	public static final String CometKeyword = "SubscriberMessageCounts";
	public static final String SyncHint = "syncHint";
	/**
	 * Kept as a string because it is only concatenated into CometTimeoutUrlParam; 300000 ms is
	 * five minutes.
	 */
	public static final String CometTimeout = "300000";
	public static final String MessageGreetingURL = "greeting.amr?type=";

	public static final String MMSAttachmentRetrieveURL = "line/mmscontent?";
	public static final String MMSId = "id=";
	public static final String MMSMessagePart = "messagepart=0";
	public static final String SyncHintParameter = "&hint=";
	public static final String CometTimeoutUrlParam = "&timeout=" + CometTimeout;
	public static final String MetaSphereVersion = "7.3.2enc";
	public static final String MetaSphereVersionUrlParam = "version=" + MetaSphereVersion;
	public final static String SuppressParam = "suppress=self";

	public static final String RetrieveEventsURL = "line/events.js?events=";
	public static final String RetrieveDataURL = "line/data.js?data=";
	public static final String RetrieveGreetingFile = "/line/greeting.amr?type=";

	public static final String BPMTCContent = "BPMTCContent";
	public static final String BPMErrorString = "BPMErrorString";
	public static final String BPMErrorCode = "BPMErrorCode";

	public static final String ServerURI = "Uri";
	public static final String SessionTime = "SessionTime";
	public static final String SessionFromTokenTime = "SessionFromToken_Time";
	public static final String MSTokenParam = "MSTokenParam";
	public static final String HSPA_RANDOM_KEY = "HspaRandomKey";
	public static final String encryptedTokenParam = "Encrypted";
	public static final String isHspaLogin = "isHspaLogin";
	public static final String redirectDomain = "redirectDomain";
	public static final String IsInLoginProcess = "IsInLoginProcess";
	public static final String useProxyIfExist = "useProxyIfExist";
    public static final String MmsApnParams = "MmsApnParams";
	public static final String IsTcAccepted = "IsTcAccepted";
	public static final String loginStatus = "loginStatus";
	public static final String loginStatusErrCode = "loginStatusErrCode";

	public static final String Password = "Password";
	public static final String DirectoryNumber = "DirectoryNumber";

	public static final String GreetingType = "GreetingType";
	public static final String GreetingAvailableForDefault = "AvailableForDefault";
	public static final String GreetingRecordable = "Recordable";
	public static final String GreetingFilename = "GreetingFilename";
	public static final String GreetingIsRecorded = "IsRecorded";
	public static final String GreetingSystemNumber = "SystemNumber";
	public static final String GreetingSystemAnonymous = "SystemAnonymous";
	public static final String GreetingSpokenName = "SpokenName";
	public static final String GreetingsList = "GreetingsList";

	public static final String GreetingDefaultGreetingType = "DefaultGreetingType";
	public static final String GreetingForwardAll = "ForwardAll";
	public static final String GreetingOutOfHours = "OutOfHours";

	public static final String GreetingBusy = "Busy";
	public static final String GreetingGroupMailbox = "GroupMailbox";
	public static final String GreetingExtended_Absence = "Extended_Absence";

	public static final String GreetingAllCalls = "AllCalls";
	public static final String GreetingBGCall = "BGCall";
	public static final String GreetingBGExtendedAbsence = "BGExtendedAbsence";

	public static final String GreetingAllowMessageOnExtendedAbsence = "AllowMessageOnExtendedAbsence";
	public static final String GreetingBusyEnabled = "BusyEnabled";
	public static final String GreetingBusyRecorded = "BusyRecorded";
	public static final String GreetingOutOfHoursEnabled = "OutOfHoursEnabled";
	public static final String GreetingOutOfHoursRecorded = "OutOfHoursRecorded";
	public static final String GreetingMultipleGreeting1 = "MultipleGreeting1";
	public static final String GreetingMultipleGreeting2 = "MultipleGreeting2";
	public static final String GreetingMultipleGreeting3 = "MultipleGreeting3";
	public static final String GreetingMultipleGreeting4 = "MultipleGreeting4";
	public static final String GreetingMultipleGreeting5 = "MultipleGreeting5";

	public static final String HasNativeData = "HasNativeData";

	public static final int SessionStringLocation = 8;

	public static final String FORCE_HSPA = "forceHSPA";
	public static final String HSPA_RANDOM_KEY_FOR_REGISTER = "HspaRandomKeyRegister";
	public static final String HSPA_RANDOM_KEY_FOR_FORGOT_PASSWORD = "HspaRandomKeyForgotPass";

	public static final String CONV_ID = "ConvID";
	public static final String THREAD_ID = "ThreadID";

	/**
	 * These products are computed in int and then widened to long; the largest, fourteen days, is
	 * 1209600000, which still fits in an int, so none of them overflows.
	 */
	public static final long ONE_DAY_IN_MS = 1000 * 60 * 60 * 24;
	public static final long ONE_HOUR_IN_MS = 1000 * 60 * 60;
	public static final long PAT_VALID_FOR_7_DAYS_IN_MS = 1000 * 60 * 60 * 24 * 7;
	public static final long PAT_VALID_FOR_2_WEEKS = 1000 * 60 * 60 * 24 * 14;
	/**
	 * Five minutes, 300000 ms.
	 */
	public static final long MinTimeBetweenSessionRenewal = 5 * 60 * 1000;
	/**
	 * Half of ONE_HOUR_IN_MS: 1800000 ms, or thirty minutes.
	 */
	public static final long COMET_TIME_TO_DIE = ONE_HOUR_IN_MS / 2;
	
	public static final long CometHttpTimeout = SocketTimeout;
	public static final long DefaultHttpTimeout = 2 * 60 * 1000;
	/**
	 * Five times the two-minute default: 600000 ms, or ten minutes.
	 */
	public static final long FileUploadHttpTimeout = DefaultHttpTimeout * 5;
	public static final long RESUME_CONNECTIVITY_TIMEOUT = 1 * 60 * 1000;
	
	public static final String isProdVerison = "isProdVersion";

	public static final String ReplyAllDoNotShowAgain = "ReplyAllDoNotShowAgain";
	public static final String ReplyAllShowed = "ReplyAllShowed";
	public static final String IsIconCreated = "isIconCreated";
	public static final String CreatedApnKey = "CreatedApnKey";
	public static final String DefaultApnKey = "DefaultApnKey";
	public static final String DefaultApnUri = "DefaultApnUri";
	public static final String PerformSync = "performSync";
	public static final String IsNeedToDeleteFolders = "isNeedToDeleteFolders";
	public static String versionNumber = "versionNumber";
	public static final String MarkNotificationCreatedVoice = "MarkNotificationCreatedVoice";
	public static final String MarkNotificationCreatedCall = "MarkNotificationCreatedCall";
	public static final String MarkNotificationCreatedMessage = "MarkNotificationCreatedMessage";
	public static final String dontShowDraftExistDialogForward = "dont_show_draft_exist_dialog_forward";
	public static final String LastTabletNotificationMessageId = "LastTabletNotificationMessageId";
	public static final String MarkTabletNotificationCreated = "MarkTabletNotificationCreated";
    public static final String IS_VOICE_MESSAGES_EXIST ="isVoiceMessagesExist";
    public static final String IS_CALL_LOG_EXIST ="isCallLogExist";
    
    public static final String engineeringTokenNotification = "engineeringTokenNotification";
    public static final String tokenNotification = "tokenNotification";
    public static final String deleteNativeOnReset = "deleteNativeOnReset";
    public static final String MAIL_BOX_WAS_RESET = "mailBoxWasReset";
    public static final String provisioningStatus = "provisioningStatus";
    public static final String provisioningStartTimestamp = "provisioningStartTimestamp";
    
    public static final String SyncState = "syncState";
    public static final String UNCRYSTALLIZED_DATA_KEY = "uncrystallizedDataKey";
    
    public static final String lastActivity = "lastActivity";
    public static final String lastCursor = "lastcursor";
    
    public static final String lastDeleteCursor = "lastdeletecursor";

	public static final String GZIP = "gzip";
	public static final String AcceptEncoding = "Accept-Encoding";
	public static final String ContentEncoding = "Content-Encoding";
	public static final String IS_GZIP_ON = "IsGzipOn";

	public static final int SyncInterval_5min = 5;                  // 5	 mins
	public static final int SyncInterval_15min = 15;                // 15	 mins
	public static final int SyncInterval_30min = 30;                // 30	 mins
	/**
	 * -1 marks the always-on interval; SyncInterval_defaultValue points at it, so always-on is the
	 * default choice.
	 */
	public static final int SyncInterval_AlwaysOn = -1;             // not disabled

	public static final String LAST_SYNC_SMS = "LastSyncTimeSms";
	public static final String LAST_SYNC_MMS = "LastSyncTimeMms";
	public static final String LAST_SYNC_CALL = "LastSyncTimeCall";

	public static final String IS_SCREEN_ON = "isscreenon";

	public static final String POSITION = "position";
	
	public static final boolean DEFAULT_PRODUCTION_MODE = true;
	
	public static final String LAST_SUCCESSFULL_SYNC_TIME = "lsst";
	public static final String BACKGROUND_SYNC_ACTIVATED = "backgrouns_sync_activated";
	
	public static final String SHOULD_START_INITIAL_SYNC_ACCORDING_TO_PERMISSION = "should_start_initial_sync_according_to_permission";
	
	public static final String KILL_COMET = "kill_commet";
	public static final boolean KILL_COMET_DEFAULT_VALUE = true;
	
	public static final String BACKGROUND_SYN_SELECTED = "background_sync_value"; 
	public static final int SyncInterval_defaultValue = SyncInterval_AlwaysOn; 
	
	public static final String BACKGROUND_SYNC_FREQ_IN_MINS = "backgrouns_sync_freq_in_min";
	public static final String ENCORE_LONG_TEXT_FILE = "enclong.txt";
	
	public static final String LAST_KNOWN_NO_CONNECTIVITY = "lkenc"; //last known no connectivity
	
	public static final String CURRENT_VERSION = "current_version";
	
	public static final String turnCometOn = "turnCometOn";
	
	public static final String BLOCKCOUNT = "?count=100";
	
	public static final String isIsraeliMailBoxTAG = "isIsraeliMailBox";
	
	public static final String TC_ACCEPTED_IN_VERSION = "tcAcceptedInVersion";
	public static final String TC_ACCEPTED_TIMESTAMP = "tcAcceptedTimestamp";
	
    /**
     * Reverse table from MIME type to one suffix. Because put replaces, each type keeps the suffix
     * registered for it last; for example, video/mpeg ends up as mp4 and image/jpeg as jpeg.
     */
    private static Map<String, String> mimeTypeToExtention = new Hashtable<String, String>();
    private static Map<String, ArrayList<String>> extentionToMimeType = new Hashtable<String, ArrayList<String>>();
    public static final String MIME_TYPE_CALENDAR = "text/calendar";
    public static final String FILE_EXT_VCS = ".vcs";
    public static final String FILE_EXT_VCF = ".vcf";
    public static final String FILE_EXT_ICS = ".ics";
    public static final boolean ENABLE_ENG_SCREEN = false;
    
	public static final String SessionPrefix = "session";
	public static final String MARK_AS_READ_LIST = "MARK_AS_READ_LIST";
	public static final String FILTER_TYPE = "FILTER_TYPE";
	
	public static String isEolLabEnvironmentEnabled = "isEolLabEnvironmentEnabled";
	
	public static final String HAS_CONTACT_CHANGED = "has_contact_changed";
	
	public static final String SHOW_FIRST_TIME_SCREEN = "show_first_time_screen";

    /**
     * Backing store for every getter; it is opened once in the constructor.
     */
    private SharedPreferences mPrefs = null;
    /**
     * One editor shared by all writers of the singleton. A value put without commitNow stays
     * staged here until any later apply or commit flushes it.
     */
    private SharedPreferences.Editor editor = null;
    
    public static final String STATISTIC_SEND_DATE = "statisticSendSate";
    

    /**
     * Serialises the mark-as-read thread list to JSON and back.
     */
    private Gson mGson = new Gson();

    private ATTMessagesSettings(Context context) {

        // Runs only once, because the constructor runs only on createInstance's first call; until
        // then both static tables are empty.
        registerMimeTypeAndSuffix("mpeg", "video/mpeg");
        registerMimeTypeAndSuffix("mpg", "video/mpeg");
        registerMimeTypeAndSuffix("mpe", "video/mpeg");
        registerMimeTypeAndSuffix("mov", "video/quicktime");
        registerMimeTypeAndSuffix("qt", "video/quicktime");
        registerMimeTypeAndSuffix("wmv", "video/x-wmv");
        // A suffix may be registered more than once. Each call appends another MIME type to that
        // suffix's list, which is why convertSuffixToMimeType needs a default to choose between
        // them.
        registerMimeTypeAndSuffix("wmv", "video/x-ms-wmv");
        registerMimeTypeAndSuffix("flv", "video/x-flv");
		registerMimeTypeAndSuffix("mp4", "video/mp4");
		registerMimeTypeAndSuffix("3gp", "video/3gpp");
		registerMimeTypeAndSuffix("3gpp", "video/3gpp");
        registerMimeTypeAndSuffix("3g2", "video/3gp");
		registerMimeTypeAndSuffix("avi", "video/avi");
		registerMimeTypeAndSuffix("ts", "video/mp2t");
		registerMimeTypeAndSuffix("mkv", "video/x-matroska");
		registerMimeTypeAndSuffix("webm", "video/webm");

        //Audio
        registerMimeTypeAndSuffix("mmf", "application/vnd.smaf");
        registerMimeTypeAndSuffix("mp3", "audio/x-mpeg");
        registerMimeTypeAndSuffix("mp3", "audio/mpeg");
        registerMimeTypeAndSuffix("m4a", "audio/x-m4a");
        registerMimeTypeAndSuffix("wma", "audio/x-ms-wma");
        registerMimeTypeAndSuffix("wmv", "audio/x-ms-wmv");
        registerMimeTypeAndSuffix("wav", "audio/x-wav");
		registerMimeTypeAndSuffix("wav", "audio/wav");
        registerMimeTypeAndSuffix("au", "audio/basic");
        registerMimeTypeAndSuffix("amr", "audio/amr");
        registerMimeTypeAndSuffix("mp4", "audio/mp4"); // aac
        registerMimeTypeAndSuffix("awb", "audio/amr-wb");

        // Ring tones
        registerMimeTypeAndSuffix("mid", "audio/x-midi");
        registerMimeTypeAndSuffix("xmf", "audio/xmf");
        registerMimeTypeAndSuffix("mxmf", "audio/xmf");
        registerMimeTypeAndSuffix("rtttl", "audio/x-rtttl");
        registerMimeTypeAndSuffix("rtx", "application/octet-stream");
        registerMimeTypeAndSuffix("ota", "audio/x-ota");
        registerMimeTypeAndSuffix("imy", "audio/x-imelody");

        // Images
        registerMimeTypeAndSuffix("gif", "image/gif");
        registerMimeTypeAndSuffix("png", "image/png");
        registerMimeTypeAndSuffix("bmp", "image/bmp");
        registerMimeTypeAndSuffix("bmp", "image/x-ms-bmp");
        registerMimeTypeAndSuffix("jpg", "image/jpeg");
        registerMimeTypeAndSuffix("jpe", "image/jpeg");
        registerMimeTypeAndSuffix("jpeg", "image/jpeg");
        registerMimeTypeAndSuffix("jpeg", "image/*");
		registerMimeTypeAndSuffix("webp", "image/webp");

        // Text
        registerMimeTypeAndSuffix("txt", "text/plain");
        registerMimeTypeAndSuffix("smil", "application/smil");

        // PIM
        registerMimeTypeAndSuffix("vcf", "text/x-vcard");
        registerMimeTypeAndSuffix("vcs", "text/x-vcalendar");
        registerMimeTypeAndSuffix("ics", "text/x-vcalendar");
        registerMimeTypeAndSuffix("mp4", "video/mpeg");
        registerMimeTypeAndSuffix("mp4", "video/*");
        
 	   	// These three use the dotted constants as suffixes, so they form entries separate from
 	   	// vcf, vcs and ics above. The capitalised types are stored as written, but
 	   	// convertMimeTypeTosuffix lowercases its argument, so lookups of these types reach the
 	   	// lowercase entries from the PIM lines: vcf for text/x-vcard and ics for text/x-vcalendar.
 	   	registerMimeTypeAndSuffix(FILE_EXT_VCF, "text/x-vCard");
        registerMimeTypeAndSuffix(FILE_EXT_VCS, "text/x-vCalendar");
        // text/calendar maps back to ".ics" with the dot, because this is its only registration.
        registerMimeTypeAndSuffix(FILE_EXT_ICS, MIME_TYPE_CALENDAR);
        
        // Every setting in this class lives in the store MetaswitchSettings uses, so that a value
        // written through either class is read through the other.
        mPrefs = EncryptedSharedPreferencesManager.open(context);
        // Created once here; every save and clear method below writes through this same editor.
        editor = mPrefs.edit();
    }

	/**
	 * Creates the instance only on the first call; later calls ignore their context and return the
	 * existing object.
	 */
	public static ATTMessagesSettings createInstance(Context context) {
		if (metaSwitchSettings == null) {
			metaSwitchSettings = new ATTMessagesSettings(context);
		}
		return metaSwitchSettings;
	}

	/**
	 * Returns null until createInstance has run at least once.
	 */
	public static ATTMessagesSettings getInstance() {
		return metaSwitchSettings;
	}

	/**
	 * Builds a fallback from the stored SERVER_URL_MSW value (or the built-in default host) plus
	 * "/handset/". A value stored under ServerURI then replaces it whole. With neither key stored,
	 * the result is the default host followed by /handset/.
	 */
	public String getMetaSwitchURIFromSettings() {
		String metaSwithcURI = getStringFromSettings(SERVER_URL_MSW, "messaging.carrier.example") + "/handset/";
		String uriString = getStringFromSettings(ServerURI, metaSwithcURI);
		Log.i(TAG, "MS URI: " + uriString);
		return uriString;
	}
	
    /**
     * SERVER_URL_NIMBUS and nimbusProvURI hold the same string, so both name this entry;
     * getInstance() here is this same object once createInstance has run.
     */
    public String getNimbusProvServerUrl() {
        String nimbusProvUrl = getInstance().getStringFromSettings(SERVER_URL_NIMBUS, "https://provisioning.carrier.example");
        Log.i(TAG, "Nimbus prov URI: " + nimbusProvUrl);
        return nimbusProvUrl;
    }
    
	/**
	 * With commitNow false, the value is only staged in the shared editor and is not visible to
	 * the getters until something applies or commits. With true, apply makes it visible in memory
	 * at once and writes it to disk in the background.
	 */
	public void saveInSettings(String key, String val, boolean commitNow) {
		Log.d(TAG, "save key: " + key + " commit: "
				+ commitNow);
		editor.putString(key, val);
		if (commitNow) {
			editor.apply();
		}

	}

	/**
	 * Same staging rule as the string overload. The value is stored as a long and must be read
	 * with getLongFromSettings, because SharedPreferences throws ClassCastException when a key is
	 * read as another type.
	 */
	public void saveInSettings(String key, long val, boolean commitNow) {
		Log.d(TAG, "save key: " + key + " value: " + val + " commit: "
				+ commitNow);
		editor.putLong(key, val);
		if (commitNow) {
			editor.apply();
		}
	}

	/**
	 * Same staging rule; read the value back with getBooleanFromSettings.
	 */
	public void saveInSettings(String key, boolean val, boolean commitNow) {
		Log.d(TAG, "save key: " + key + " value: " + val + " commit: "
				+ commitNow);
		editor.putBoolean(key, val);
		if (commitNow) {
			editor.apply();
		}
	}

	/**
	 * Flushes everything staged with commitNow false, asynchronously.
	 */
	public void finish() {
		editor.apply();
	}

	/**
	 * Flushes staged changes synchronously on the calling thread, for callers that need the write
	 * on disk before they continue.
	 */
	public void forceCommit() {
		editor.commit();
	}

	public long getLongFromSettings(String key) {
		// -1 stands for absent, so a stored -1 cannot be told apart from a missing key here; use
		// containsKey when that matters.
		return this.getLongFromSettings(key, -1);
	}

	public long getLongFromSettings(String key, long dflt) {
		return mPrefs.getLong(key, dflt);
	}

	/**
	 * Returns dflt, which may be null, when the key is missing.
	 */
	public String getStringFromSettings(String key, String dflt) {
		return mPrefs.getString(key, dflt);
	}

	public boolean getBooleanFromSettings(String key, boolean dflt) {
		return mPrefs.getBoolean(key, dflt);
	}

    /**
     * Fills both directions. The reverse entry is overwritten on each call, while the forward list
     * for the suffix is created on first use and then appended to, so no stored list is ever
     * empty.
     */
    private static void registerMimeTypeAndSuffix(String suffix, String mimeType) {
        mimeTypeToExtention.put(mimeType, suffix);
        if (extentionToMimeType.containsKey(suffix)) {
        	addMimeTypeToExtentionToMimeTypeMap(suffix, mimeType);
        } else {
        	extentionToMimeType.put(suffix, new ArrayList<String>());
        	addMimeTypeToExtentionToMimeTypeMap(suffix, mimeType);
        }
    }
    
    private static void addMimeTypeToExtentionToMimeTypeMap(String suffix, String mimeType) {
    	extentionToMimeType.get(suffix).add(mimeType);
    }
    
    /**
     * Resolves a suffix to one MIME type; the suffix must be non-null. An unknown suffix gives
     * null, and a single candidate is returned outright, ignoring the default. With several
     * candidates, the default (or, when it is empty, the system MimeTypeMap type) is returned only
     * if it equals one of them ignoring case. Examples: ("wmv", "video/x-ms-wmv") gives
     * video/x-ms-wmv, ("png", anything) gives image/png, and ("mp4", "text/plain") gives null.
     */
    public static String convertSuffixToMimeType(String suffix, String defaultMimeType) {
    	String result = null;
    	String defaultMimeTypeForLog = (defaultMimeType == null) ? "null" : defaultMimeType;
    	Log.v(TAG, "convertSuffixToMimeType. suffix: " + suffix + " defaultMimeType: " + defaultMimeTypeForLog);
    	// Only the table lookup uses the lowercased suffix.
    	ArrayList<String> mimeTypeList = extentionToMimeType.get(suffix.toLowerCase());
    	if (mimeTypeList == null) {
    		Log.w(TAG, "mimeTypeList is null");
    		return null;
    	} else {
    		int size = mimeTypeList.size();
    		Log.v(TAG, "got " + size + " results");
    		if (size == 1) {
    			result = mimeTypeList.get(0);
    			Log.v(TAG, "return res: " + result);
    			return result;
    		}
    		
    		String mime = defaultMimeType;
    		if (TextUtils.isEmpty(defaultMimeType)) {
        		// The original, not lowercased, suffix is what the system map receives.
        		mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        		Log.v(TAG, "no defaultMimeType. get mime from system: " + ((mime == null) ? "null" : mime));
    		}
    		if (!TextUtils.isEmpty(mime)) {
    			// try to find match first
    			for (int i = 0; i < size; i++) {
    				if (mime.equalsIgnoreCase(mimeTypeList.get(i))) {
    					// Returns the caller's spelling rather than the stored one, so a default
    					// of VIDEO/MP4 for mp4 comes back in upper case.
    					result = mime;
    	    			Log.v(TAG, "return res: " + result);
    	    			return result;    					
    				}
    			}
    			Log.v(TAG, "no match found for mime: " + mime + " . return " + result);
			} else {
				Log.w(TAG, "mime is null");
			}
		}
    	
    	// Reached only when several candidates exist and none matches, so result is still null
    	// here.
    	return result;
    }
    
    /**
     * Lowercases the type before the lookup; an unknown type gives null and a null argument
     * throws. For example, video/3gpp gives 3gpp and audio/xmf gives mxmf, the last suffixes
     * registered for them.
     */
    public static String convertMimeTypeTosuffix(String mimeType) {
    	return mimeTypeToExtention.get(mimeType.toLowerCase());
    }
    
    /**
     * A case-insensitive test on the final characters only, with no dot required, so both a.WAV
     * and any name ending in wav pass; a null argument throws.
     */
    public static boolean isWav(String wavfile) {
    	if (wavfile.toLowerCase().endsWith("wav")) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Same rule as isWav: any name ending in amr, in any case, passes, and null throws.
     */
    public static boolean isAmr(String amrfile) {
    	if (amrfile.toLowerCase().endsWith("amr")) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
	/**
	 * Hard-wired to false; it reads no setting.
	 */
	public boolean shouldMonitorIncomingCalls() {
		return false;
	}
	
	/**
	 * Removes every key synchronously and commits anything staged in the shared editor.
	 * SharedPreferences performs the clear before the puts of the same edit, so staged values
	 * survive the clear.
	 */
	public void clearSettings() {
		editor.clear().commit();
	}

    /**
     * Removes one key and commits synchronously, which also writes anything else staged in the
     * shared editor.
     */
    public void clearFromSetting(String key){
        editor.remove(key).commit();
    }

	/**
	 * Falls back to "?" when DeviceUtils throws NameNotFoundException.
	 */
	public static String getVersionString() {
	    String version = "?";
	    try {
           version = DeviceUtils.getVersionNumber();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e);
        }
	    return version;
	}
	
	/**
	 * Reads the package's own version code through the application context; any exception is
	 * logged and yields 0.
	 */
	public static int getVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo pi = EncoreApplication.getContext().getPackageManager().getPackageInfo(
					EncoreApplication.getContext().getPackageName(), 0);

			versionCode = pi.versionCode;
		} catch (Exception e) {
			Log.e(TAG,e);
		}
		
		return versionCode;
	}
	
	/**
	 * This function returns the user ID
	 */
	public String getUserID() {
		// The same key source that saveUserID encrypts with.
		String encryptionkey = Utils.getEncryptionKey();
		String encryptedUserName = getStringFromSettings(ATTMessagesSettings.USERNAMR_FOR_HSPA_PLUS, "");
		String userName = "";
		
		Log.v(TAG, "encryptedUserName = " + encryptedUserName);
		
		// With no stored name, or an empty one, this returns "" without attempting decryption; a
		// decryption failure is logged and also returns "".
		if (TextUtils.isEmpty(encryptedUserName)) {
			Log.v(TAG, "encryptedUserName is empty returning empty string");
		} else {
			try {
				userName = SimpleCrypto.decrypt(encryptionkey, encryptedUserName);
			} catch (Exception e) {
				Log.e(TAG, "Fail to decrypt user name", e);
			}
		}
		
		return userName;
	}
	
	/**
	 * This function saves the user ID
	 * @param userId
	 */
	public void saveUserID(String userId) {
		// Null or empty IDs are ignored, leaving any stored name in place. An encryption failure
		// or empty ciphertext is logged and nothing is written; success is saved with commitNow
		// true.
		String encryptionkey = Utils.getEncryptionKey();
		
		if (!TextUtils.isEmpty(userId)) {
		
			try {
				String encryptedUserName = SimpleCrypto.encrypt(encryptionkey, userId);
				if (!TextUtils.isEmpty(encryptedUserName)) {
					Log.v(TAG, "saveUserNameInSettings encryptedUserName:" + encryptedUserName);
					saveInSettings(USERNAMR_FOR_HSPA_PLUS, encryptedUserName, true);
				} else {
					Log.v(TAG, "Skipped saving encrypted user name - String empty");
				}
			} catch (Exception e) {
				Log.e(TAG, "Fail to encrypt  user name", e);
			}
		}
		
	}
	
	/**
	 * This function saves the Device Token
	 * @param deviceToken
	 */
	public void saveDeviceToken(String deviceToken) {
		// Null or empty tokens are skipped, keeping the previous token. Saving goes through the
		// singleton, which is this same object once it has been created.
		if (!TextUtils.isEmpty(deviceToken)) {
			ATTMessagesSettings.getInstance().saveInSettings(DEVICE_TOKEN, deviceToken, true);
		} else {
			Log.v(TAG, "Device token is empty  - skipped save in shared prefs");
		}
		
	}
	
	public void updateStatisticLastSend() {
		// Stores the current wall-clock time in epoch milliseconds as a long, to be read back with
		// getLongFromSettings.
		saveInSettings(STATISTIC_SEND_DATE, System.currentTimeMillis(), true);
	}
	
	/**
	 * SharedPreferences keeps no strong reference to the listener, so the caller must hold one for
	 * callbacks to keep arriving. Values staged with commitNow false trigger no callback until
	 * they are flushed.
	 */
	public void registerSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPrefs.registerOnSharedPreferenceChangeListener(listener);
	}
	
	public void unRegisterSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	public boolean containsKey(String key) {
		return mPrefs.contains(key);
	}
	
	public boolean isUnreadFiltered() {
	    // The filter is stored as an enum ordinal in a long. An unset filter defaults to the
	    // ordinal of ConversationFilterTypeAll, so it reads as not filtered.
	    return getLongFromSettings(ATTMessagesSettings.FILTER_TYPE, ConversationFilterOption.ConversationFilterTypeAll.ordinal()) == ConversationFilterOption.ConversationFilterTypeUnread
                .ordinal();
	}
	
	/**
	 * Save into shared prefrenc list of threads that need to mark them as read
	 * 
	 * @param threadsList
	 */
	public void saveMarkAsReadPendingList(ArrayList<Long> threadsList) {
	    // Replaces the whole stored list with its JSON array form and applies at once; for
	    // example, threads 3 and 7 are saved as "[3,7]".
	    saveInSettings(MARK_AS_READ_LIST, mGson.toJson(threadsList), true);
	}
	
	/**
	 * 
	 * @return The list of thread that need to mark as read   
	 */
	public ArrayList<Long> getMarkAsReadPendingList() {

	    // An unset key yields the empty string, which Gson parses to null; that case and a stored
	    // "null" both become an empty list below.
	    ArrayList<Long> retValue = mGson.fromJson(getStringFromSettings(MARK_AS_READ_LIST, ""), new TypeToken<ArrayList<Long>>() {
        }.getType()); 
	    
	    return retValue != null ? retValue : new ArrayList<Long>();
	}

}

/*
 * Serves as the shared base Application that UI variants extend: subclasses supply layouts, colors
 * and screen classes through the abstract getters, while this class runs common startup. onCreate
 * stores the instance and context in statics, creates settings and other singletons, binds
 * UinboxService, runs upgrade steps when the stored version code is older, creates two wake locks
 * and registers a screen on/off receiver. The bound service lives in a static field. Callers get
 * it through getUinBoxService, and any listeners queued there receive it once it connects and are
 * then dropped.
 */
package com.att.encore;

import a_vcard.android.text.TextUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.multidex.MultiDex;

import com.att.eol.EolManager;
import com.att.logger.Log;
import com.att.ui.utils.ScreenStateBroadcastReceiver;
import com.att.uinbox.db.ContactResolver;
import com.att.uinbox.db.MBox;
import com.att.uinbox.db.MBoxDBHelper;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.syncmanager.ConflictResolver;
import com.att.uinbox.syncmanager.UinBoxServiceListener;
import com.att.uinbox.syncmanager.UinboxService;
import com.att.widget.WidgetUpdateReciver;

import java.util.List;
import java.util.Vector;

/**
 * EncoreApplication class holds the reference to the Components that are assembled for the Application .
 * Each application of UI Components provides extension of this class to register the implementation for each component.
 */
public abstract class EncoreApplication extends Application {
    private static final String TAG = "EncoreApplication";

    /**
     * Set by subclasses through setConversationListFragmentName; stays null until a subclass
     * assigns it.
     */
    protected String conversationListFragmentName;

    protected abstract void setConversationListFragmentName(String name);

    public String getConversationListFragmentName() {
        return conversationListFragmentName;
    }

	// The current running activity
	private Activity currentActivity;

    /**
     * Assigned in onCreate, so getInstance returns null for any caller that runs before the
     * Application is created.
     */
    private static EncoreApplication instance = null;

    private Object loginTask = null;
	
	private static Context appContext;
	
	public static PendingIntent REPEATING_SYNC_PENDING_INTENT = null;

    /**
     * Listeners waiting for the service. Vector is synchronized, but the contains-then-add in
     * getUinBoxService is not atomic as a pair.
     */
    private static final Vector<UinBoxServiceListener> uInboxServiceListeners
                    = new Vector<UinBoxServiceListener>();

    /**
     * Static and shared by every caller. It is non-null only between onServiceConnected and
     * onServiceDisconnected.
     */
    private static UinboxService mBoundService;
    private static boolean mIsBound;

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex.install must run before super.attachBaseContext and before any class in a
        // secondary dex is touched; otherwise those classes fail to load on platforms without
        // native multidex.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    @Override
	public void onCreate() {
		super.onCreate();

		setInstance(this);
		setAppContext(getApplicationContext());

    	ATTMessagesSettings.createInstance(this);

        EolManager.init();


        ConflictResolver.getInstance();
        // Binding is asynchronous, so mBoundService stays null until onServiceConnected runs later
        // on the main thread.
        doBindService();

        Log.i( "white", "com.att.encore.EncoreApplication.onCreate()");
		
		LoginController.createInstance(this);
        ContactResolver.createInstance(this);
        MBox.createInstance(this);

        // in case we upgraded or fresh install
		long curVersion = ATTMessagesSettings.getInstance().getLongFromSettings("current_version", 0L);
		int newVersionCode = ATTMessagesSettings.getVersionCode();
		// When no version is stored, curVersion defaults to 0, so a fresh install also takes this
		// branch. With stored 1030 and new 1040, the upgrade runs once, and the next launch
		// compares 1040 to 1040 and skips it.
		if (newVersionCode > curVersion) {
			onApplicationUpgrade(newVersionCode, curVersion);
		}

        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Both locks are created here, so the acquire and release methods below throw
        // NullPointerException if called before onCreate.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Flashlight");
        mPartialWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EncoreApplication");

        // The flag is saved before the thread starts, so the folder deletion is attempted at most
        // once even if the process dies mid-delete. It runs off the main thread so onCreate does
        // not wait on file I/O.
        if (!ATTMessagesSettings.getInstance().getBooleanFromSettings("isNeedToDeleteFolders", false)) {
            ATTMessagesSettings.getInstance().saveInSettings("isNeedToDeleteFolders", true, false);
            new Thread() {
                @Override
                public void run() {
                    // delete the Encore folder once, on the first run
                    MBoxDBHelper.deleteEncoreFolder();
                }
            }.start();
        }

    	ATTMessagesSettings.getInstance().finish();

        // Screen on and off broadcasts are only delivered to receivers registered at runtime, not
        // ones declared in the manifest. Registering on the Application keeps the receiver for the
        // whole process lifetime.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        BroadcastReceiver screenStateReceiver = new ScreenStateBroadcastReceiver();
        registerReceiver(screenStateReceiver, intentFilter);
	}
	
	/**
	 * action to execute on this application upgrade
	 * 
	 * @param newVersionCode
	 * 			version which is used now
	 * @param oldVersionCode
	 * 			version used on the last run
	 */
	private void onApplicationUpgrade(long newVersionCode, long oldVersionCode) {
		ATTMessagesSettings attms = ATTMessagesSettings.getInstance();
		
		// first save in the settings we have upgreaded
		attms.saveInSettings("current_version", newVersionCode, false);

		String directoryNumber = attms.getStringFromSettings("DirectoryNumber", "");
		// If no DirectoryNumber is stored and terms were never accepted, terms stay unaccepted.
		// Otherwise an existing user is treated as having accepted terms and given provisioning
		// status 2.
		if (TextUtils.isEmpty(directoryNumber) && !attms.getBooleanFromSettings("IsTcAccepted", false)) {
			attms.saveInSettings("IsTcAccepted", false, false);
		} else {
			attms.saveInSettings("tcAcceptedInVersion", "1.0", false);
			attms.saveInSettings("IsTcAccepted", true, false);
			attms.saveInSettings("provisioningStatus", 2L, false);
		}
	    // An oldVersionCode of 0 means no version was stored, so the user is signed out. Real
	    // upgrades instead set turnCometOn.
	    if (oldVersionCode == 0) {
	    	LoginController.getInstance().signout();
	    }
	    else{
	    	attms.saveInSettings("turnCometOn", true, true);
	    }
	    
	    // Record which message types already exist in the database.
	    int[] typesCallLog = {104};
		// Each check sets its flag only when matching rows exist. An absent type leaves any
		// earlier stored value unchanged.
		if (MBox.getInstance().getMessagesDB().isMessageTypeExists(typesCallLog)) {
			attms.saveInSettings("isCallLogExist", true, false);
		}
		
		int[] typesVoiceMail = {100, 105};
		if (MBox.getInstance().getMessagesDB().isMessageTypeExists(typesVoiceMail)) {
			attms.saveInSettings("isVoiceMessagesExist", true, false);
		}

        if (newVersionCode >= 1038 && oldVersionCode < 1038) {
            Log.v(TAG, "2 phase auth: upgrading from " + oldVersionCode + " to " + newVersionCode + " commiting logout");
            LoginController.getInstance().signout();
        }
	    
		attms.finish();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.i(TAG, "onTerminate");
	}

    /**
     * @return singleton instance of this Application
     */
    public static final EncoreApplication getInstance() {
        return instance;
    }

    private static void setInstance(EncoreApplication instance) {
        EncoreApplication.instance = instance;
    }

    public static Context getContext() {
        return appContext;
    }
    
    public void setLoginTask(Object loginTask) {
        this.loginTask = loginTask;
    }
    
    public Object getLoginTask() {
        return this.loginTask;
    }
    
    public abstract int getConversationScreenLayout();
    public abstract int getConversationListLayout();
    
    public abstract Class<?> getContactsPickerClass();
    public abstract Class<?> getContactInfoScreenClass();
    public abstract Class<?> getNotificationServiceClass();
    public abstract Class<?> getLoginAuthenticationScreenClass();
    public abstract Class<?> getThreadScreen();

    public abstract Class<?> getListScreenClass();
    public abstract Class<?> getNotLoggedInScreen();
    
	/**
	 * Returns null when no service is bound yet. In that case it starts a bind, and the caller
	 * must rely on a listener to get the service later. When bound, it also flushes any queued
	 * listeners at once.
	 */
	public static UinboxService getUinBoxService() {
        if (EncoreApplication.mBoundService == null) {
            doBindService();
        } else {
            notifyService(EncoreApplication.mBoundService);
        }
        return EncoreApplication.mBoundService;
    }
	
	private static void notifyService(UinboxService service){
		// Iterates from the end because each remove(i) shifts later indices. Every listener is
		// removed before it is called, so each one is notified once.
		for (int i = EncoreApplication.uInboxServiceListeners.size() - 1; i >= 0; i--) {
			UinBoxServiceListener listener = EncoreApplication.uInboxServiceListeners.remove(i);
			listener.uInboxServiceInstantiated(service);
			
		}
	}
	
	
	
	public static UinboxService getUinBoxService(UinBoxServiceListener serviceListener){
        // Skips duplicates so a listener queued twice before connection is not notified twice.
        if (!EncoreApplication.uInboxServiceListeners.contains(serviceListener)){
            EncoreApplication.uInboxServiceListeners.add(serviceListener);
        }
		
		return getUinBoxService();
	}


    static void doBindService() {
        // BIND_AUTO_CREATE starts the service if needed. mIsBound records whether the bind request
        // was accepted, not whether the connection has completed.
        EncoreApplication.mIsBound = getContext().bindService(new Intent(getContext(), UinboxService.class),
                EncoreApplication.mConnection, Context.BIND_AUTO_CREATE);
    }

    public static void doUnbindService() {
        if (EncoreApplication.mIsBound) {
            getContext().unbindService(EncoreApplication.mConnection);
            EncoreApplication.mIsBound = false;
        }
    }

    private static ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast assumes the service runs in this process and returns its LocalBinder.
            mBoundService = ((UinboxService.LocalBinder) iBinder).getService();
            notifyService(mBoundService);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing this makes the next getUinBoxService call rebind instead of returning a
            // dead service.
            mBoundService = null;
        }
    };

    /**
     * whether the application was started in the background rather than by a user action.
     */
    private boolean mIsAppStartedFromBkg = true;
    public boolean isAppStartedFromBkg() {
        return mIsAppStartedFromBkg;
    }

    /**
     * cleared when an activity is launched via startActivity/startActivityForResult.
     * @param isAppStartedFromBkg
     */
    public void setAppStartedFromBkg(boolean isAppStartedFromBkg) {
        mIsAppStartedFromBkg = isAppStartedFromBkg;
    }

    private PowerManager.WakeLock mWakeLock = null;
    private boolean mWakeLockLocked = false;
    /**
     * The flag keeps acquire and release paired. Wake locks are reference counted by default, so a
     * second acquire would need a second release, and releasing an unheld lock throws.
     */
    public void acquireWakeLock() {
        if (!mWakeLockLocked) {
            mWakeLock.acquire();
            mWakeLockLocked = true;
        }
    }
    public void releaseWakeLock() {
        if (mWakeLockLocked) {
            Log.v(TAG, "releasing partial wakelock");
            mWakeLock.release();
            mWakeLockLocked = false;
        }
    }

    // PartialWakeLock is needed to ensure CPU continues to run regardless of whether screen
    // is locked by user or Android due to inactivity timeout.
    private PowerManager.WakeLock mPartialWakeLock = null;
    private boolean mPartialWakeLockLocked = false;
    public void acquirePartialWakeLock() {
        if (!mPartialWakeLockLocked) {
            Log.v(TAG, "acquiring partial wakelock");
            mPartialWakeLock.acquire();

            mPartialWakeLockLocked = true;
        }
    }
    public void releasePartialWakeLock() {
        Log.v(TAG, "releasePartialWakeLock");
        if (mPartialWakeLockLocked) {
            mPartialWakeLock.release();
            mPartialWakeLockLocked = false;
        }
    }

    /**
     * Takes the first process marked IMPORTANCE_FOREGROUND and compares its process name to this
     * package. When none is marked, the name stays empty and the result is false.
     */
    public static boolean isAppInForeground() {
        // Get the Activity Manager
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);

        // Get the list of running processes and find the one in the foreground
        List<ActivityManager.RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();

        String forgroundAppPackageName = "";
        for ( ActivityManager.RunningAppProcessInfo app : apps ) {
            if ( app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
                forgroundAppPackageName = app.processName;
                break;
            }
        }

        String packageName = getContext().getPackageName();

        Log.d(TAG, "forgroundAppPackageName = " + forgroundAppPackageName + "\n" +
                    "OurPackageName = " + packageName);

        if (forgroundAppPackageName.equals(packageName))
            return true;
        else
            return false;
    }

    /**
     * Set by callers through setIsAppInForegroundFlag and independent of the live process check in
     * isAppInForeground.
     */
    static private boolean mIsAppInForeground = false;
    static public boolean isAppInForegroundFlag() {
        return mIsAppInForeground;
    }
    static public void setIsAppInForegroundFlag(boolean isAppInForeGround) {
        mIsAppInForeground = isAppInForeGround;
    }

    static public void updateVisibleWidget () {
        // Update widget only if in background
        if (!EncoreApplication.isAppInForeground())
            WidgetUpdateReciver.upDateWidget();
    }

	/**
	 * hook function to be overridden by subclasses; returns null by default
	 */
	public Class<?> getInsertExtraTabsScreenHui() {
		return null;
	}

	/** 
	 * Return the current running activity 
	 * @return current running activity
	 */
	public Activity getCurrentActivity() {
		return currentActivity ;
	}

	/** 
	 * Set the current running activity  
	 * @param currentActivity new current running activity
	 */
	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
	
	public abstract int getAlertDialogLayout();
	
	public abstract int getAlertDialogLinearLayout();
	
	public abstract int getAddContactDialogTitleColor();
	
	public abstract int getGagueDialogLayout();
	
	public abstract int getDialogOneButtonLayout();
	
	public abstract int getDialogTwoButtonsLayout();
	
	public abstract int getDialogThreeButtonsLayout();
	
	public abstract int getDialogNoTitleBackground();
	
	public abstract int getDialogTitleBackground();
	
	public abstract void registerBuisnessLogicReceivers ();

	public abstract void onContactChange();


    private static void setAppContext(Context appContext) {
        EncoreApplication.appContext = appContext;
    }
}

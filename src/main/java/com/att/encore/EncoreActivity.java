/*
 * Base activity that runs app-wide checks around the Android lifecycle. onStart asks Play for an
 * immediate update and registers an install listener, which onStop removes. onCreate registers a
 * local receiver for business-logic actions, which onDestroy removes. onResume registers a
 * session-expiry receiver, which onPause removes. onResume then passes a series of gates: pending
 * exit, end-of-life notice, low storage, token verification and permissions. Only then does it
 * wire contact observing and the first-sign-in refresh, and set the application's enabled flag
 * true. Starting any non-home activity, or getting an activity result, sets that flag false again.
 */
package com.att.encore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.app.ActivityCompat;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.SyncManagerRefresh;
import com.att.eol.EolManager;
import com.att.eol.EolScreen;
import com.att.encore.platform.EncorePlatformActivity;
import com.att.logger.Logger2;
import com.att.ui.data.AttachmentLimits;
import com.att.ui.receiver.BusinessLogicReceiver;
import com.att.ui.screen.AlertDialog2;
import com.att.ui.screen.AlertDialogListener;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.screen.WelcomeActivity;
import com.att.ui.provision.TelephonyController;
import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.AppUtils;
import com.att.ui.utils.ConversationFilterOption;
import com.att.utils.ContactUtils;
import com.att.utils.PermissionUtils;
import com.att.widget.WidgetUpdater;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.io.File;
import java.util.ArrayList;

public class EncoreActivity extends EncorePlatformActivity {

	/**
	 * Request code for the not-logged-in screen started from onResume; onActivityResult checks it
	 * to handle a back press on that screen.
	 */
	private static final int LOGIN_RESULT_CODE = 777;
	private static final String TAG = "EncoreActivity";
	/**
	 * Request code passed to startUpdateFlowForResult; onActivityResult logs any result other than
	 * RESULT_OK for it.
	 */
	private static final int AUI_FORCE_UPDATE = 11;

	private BusinessLogicReceiver businessLogicReceiver;
	private final EolManager eolManager = new EolManager();
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Static, so one observer is shared by every EncoreActivity in the process;
	 * registerContentObserver only creates one when this is null, which prevents a second
	 * registration.
	 */
	private static ContactObserver contentObserver;
	private static ContactObserver getContentObserver() {
		return contentObserver;
	}

	private static void setContentObserver(ContactObserver contentObserver) {
		EncoreActivity.contentObserver = contentObserver;
	}

	public boolean isContactChanged = false;

	/**
	 * Set after a permission request so that the next resume skips asking once, then cleared so a
	 * later resume asks again.
	 */
	private boolean mIsPermissionsRequested;

	/**
	 * Set in onStart and cleared in onResume, so notifications are cleared only on resumes that
	 * follow a start, not after a plain pause.
	 */
	private boolean isComingFromOnStart = false;
	private IntentFilter mSessionExpiredIntent = new IntentFilter("com.attmessages.tablet.action.session_expired");
	private InstallStateUpdatedListener installStateUpdatedListener = new
			InstallStateUpdatedListener() {
				@Override
				public final void onStateUpdate(InstallState state) {
					// Any state other than INSTALLED is only logged.
					if (state.installStatus() == InstallStatus.INSTALLED) {
						// Guards the case where an INSTALLED state arrives before forceUpdate has
						// stored the manager.
						if (updateManager != null) {
							updateManager.unregisterListener(installStateUpdatedListener);
						}
					} else {
						Logger2.info(TAG,
								"InstallStateUpdatedListener: state: " + state.installStatus());
					}
				}
			};
	private AppUpdateManager updateManager;

	private final BroadcastReceiver mSessionExpiredReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			/**
			 * Message is diplayed by WelcomeActivity
			 */
			LoginController.signOut2();

			// Falls back to 2 when the broadcast carries no reason; the same value is both stored
			// and passed on to WelcomeActivity.
			int reason_key = intent.getIntExtra(
					"session_expired"
					, 2
			);
			MetaswitchSettings.INSTANCE.putValue(
					reason_key
					, "session_expired"
			);

			/**
			 * Open WelcomeActivity
			 */
			Intent welcomeIntent = new Intent(
					EncoreApplication.appContext
					, WelcomeActivity.class
			);
			welcomeIntent.putExtra(
					"session_expired"
					, reason_key
			);
			// The service is stopped before WelcomeActivity starts, after the sign-out call above.
			EncoreApplication.instance.onServiceStop();
			EncoreActivity.this.startActivity(welcomeIntent);
		}
	};

	/**
	 * The update manager comes from the Play factory, which keeps one instance per process.
	 */
	private void forceUpdate() {
		Logger2.info(TAG, "forceUpdate");

		updateManager = AppUpdateManagerFactory.create(EncoreActivity.this);

		// The listener is registered here on every onStart and unregistered in onStop, so the two
		// calls stay paired across start/stop cycles.
		updateManager.registerListener(installStateUpdatedListener);

		// The info arrives asynchronously; CallbackDispatcher mode 0 calls onSuccess, which goes
		// to forwardUpdateResult and then to forwardUpdateTaskResult on this activity.
		Task<AppUpdateInfo> task = updateManager.getAppUpdateInfo();
		// queue the success callback on the update info task
		task.addOnSuccessListener(new CallbackDispatcher(0, this));
	}

	private void forwardUpdateTaskResult(AppUpdateInfo appUpdateInfo) {
		// Both conditions must hold: an update is available and the IMMEDIATE type is allowed. No
		// update, or an update that allows only the flexible type, does nothing.
		if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
				&& appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))) {
			try {
				updateManager.startUpdateFlowForResult(appUpdateInfo, EncoreActivity.this,
						AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), AUI_FORCE_UPDATE);
			} catch (IntentSender.SendIntentException ex) {
				// A failed launch of the update flow is only logged; the app continues as usual.
				Logger2.errorTagged("EncoreActivity", "checkForAppUpdateAvailability: error startUpdateFlowForResult");
			}
		}
	}

	/**
	 * Static bridge that lets CallbackDispatcher reach the private result handler.
	 */
	public static void forwardUpdateResult(EncoreActivity activity, AppUpdateInfo appUpdateInfo) {
		activity.forwardUpdateTaskResult(appUpdateInfo);
	}

	private void registerBusinessLogicReceiver() {
		businessLogicReceiver = new BusinessLogicReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.attmessages.tablet.action.UINBOX_UPDATED");
		intentFilter.addAction("com.attmessages.tablet.action.DRAFT_SAVED");
		intentFilter.addAction("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED");
		intentFilter.addAction("com.attmessages.tablet.action.SYNC_ERROR");
		intentFilter.addAction("com.attmessages.tablet.action.PROGRESS");
		intentFilter.addAction("com.attmessages.tablet.action.MESSAGE_SENT");
		intentFilter.addAction("com.attmessages.tablet.action.MESSAGE_SENT_ERROR");
		intentFilter.addAction("com.attmessages.tablet.action.MESSAGE_SENT_ERROR_ACCESSIBILITY");
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction("com.attmessages.tablet.action.MESSAGES_DELETED");
		intentFilter.addAction("com.attmessages.tablet.action.BUBBLE_MENU_CLOSE");
		intentFilter.addAction("com.attmessages.tablet.action.BUBBLE_MENU_OPEN");
		intentFilter.addAction("com.attmessages.tablet.action.DISMISS_BUBBLE_MENU");

		// Registered with LocalBroadcastManager, so only broadcasts sent through it in this
		// process arrive; onDestroy unregisters the receiver.
		localBroadcastManager.registerReceiver(businessLogicReceiver, intentFilter);
	}

	/**
	 * adds listeners to {@link BusinessLogicReceiver}. Subclasses can override this method to provide custom listeners.
	 */
	public void addListenersToBusinessLogicReceiver() {
	}

	public void clearNotification(int filterType) {
		Intent intent = new Intent();
		intent.setAction("com.att.android.tablet.attmessages.CLEAR_NOTIFICATION");
		intent.setClass(this, EncoreApplication.instance.getServiceClass());
		// The filter type travels as the extra filter_type. In the log below values()[n].ordinal()
		// is n, so 0 logs "All" and any other valid index logs "Type Unknown".
		intent.putExtra("filter_type", filterType);
		// On Android O and later a background start must be a foreground-service start, so
		// startForegroundService is used there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			this.startForegroundService(intent);
		} else {
			this.startService(intent);
		}
		// filterType must be a valid ConversationFilterOption ordinal, or the array lookup throws.
		Logger2.debugTagged("EncoreActivity", "++++calling startService to ClearNotification "
				+ (ConversationFilterOption.values()[filterType].ordinal() != 0 ? "Type Unknown" : "All"));

		/**
		 * Cancel any pending Provisioning Notifications
		 */
		MetaswitchSettings metaswitchSettings = MetaswitchSettings.INSTANCE;
		// Resets the provisioning recovery value to 0 and then clears TelephonyController's
		// displayed flag, so a provisioning notice can be shown again.
		metaswitchSettings.putValue(
				0L
				, "provisioningNotificationRecovery");
		TelephonyController telephonyController = TelephonyController.getInstance();
		telephonyController.displayed = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared on every result; only an onResume that reaches its end sets it true again.
		EncoreApplication.instance.enabled = false;

		// If the user backed out of the login screen, the flag is cleared and the activity
		// finishes. Without finishing, the next onResume would find the token unverified and open
		// the login screen again.
		if (requestCode == LOGIN_RESULT_CODE) {
			SharedPreferences sharedPreferences = getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
			boolean fromBackClick = false;
			if (sharedPreferences != null) {
				fromBackClick = sharedPreferences.getBoolean("IS_FROM_BACK_CLICK", false);
			}
			if (fromBackClick) {
				SharedPreferences.Editor edit = null;
				if (sharedPreferences != null) {
					edit = sharedPreferences.edit();
				}
				if (edit != null) {
					edit.putBoolean("IS_FROM_BACK_CLICK", false);
				}
				if (edit != null) {
					// commit writes synchronously, so the flag is reset before finish runs.
					edit.commit();
				}
			}
			if (fromBackClick) {
				finish();
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}

		if (requestCode == AUI_FORCE_UPDATE && resultCode != Activity.RESULT_OK) {
			Logger2.errorTagged("EncoreActivity", "onActivityResult: app download failed");
		}

		super.onActivityResult(requestCode, resultCode, data);
    }

	public void onContactChanged() {
		isContactChanged = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger2.info("white","com.att.encore.EncoreActivity.onCreate(Bundle)");
		super.onCreate(savedInstanceState);
		// Must be set before registerBusinessLogicReceiver, which uses it; onResume and onPause
		// use it as well.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		registerBusinessLogicReceiver();
		int heightScreen = 0;
		int widthScreen = 0;

		heightScreen = AppUtils.getScreenHeight(EncoreActivity.this);
		widthScreen = AppUtils.getScreenWidth(EncoreActivity.this);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float density = metrics.density;

		Logger2.info(TAG, "=============width=" + widthScreen + " height=" + heightScreen + " density=" + density);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration done in onCreate.
        localBroadcastManager.unregisterReceiver(businessLogicReceiver);
    }

	@Override
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
	}

	@Override
    public void onPause() {
        super.onPause();
		// A failed unregister is logged so the rest of onPause still runs.
		try {
			localBroadcastManager.unregisterReceiver(mSessionExpiredReceiver);
		} catch (Exception ex) {
			Logger2.errorTagged(TAG, "Failed to unregister mSessionExpiredReceiver: " + ex.getMessage());
		}
		// With no current activity, contactChanged stores the change in a preference instead of
		// acting on it.
		EncoreApplication.instance.setCurrentActivity(null);
    }

	@Override
	public void onResume() {
		Logger2.debugTagged("EncoreActivity", "EncoreActivity onResume");
		super.onResume();

		// Registered on every resume and removed on every pause, so session expiry is handled only
		// while this screen is in front.
		localBroadcastManager.registerReceiver(mSessionExpiredReceiver, mSessionExpiredIntent);
		EncoreApplication.instance.setCurrentActivity(this);

		// exit() sets this flag. The next EncoreActivity that resumes clears it and finishes,
		// which closes one more screen of the stack.
		if (isFromExit) {
			isFromExit = false;
			finish();
			return;
		}
		// An end-of-life notice kept from the server's token reply is shown over the screen.
		if (!(this instanceof EolScreen) && eolManager.shouldShowMessage()) {
			eolManager.messageHadShown();
			startActivity(EolScreen.getIntent(this));
		}
		AlertDialog dialog = AppUtils.signOutDialog;

		File f = Environment.getDataDirectory();
		StatFs stat = new StatFs(f.getPath());
		long blockSize = stat.getBlockSizeLong();
		// Free bytes equal available blocks times block size; for example, 1000 blocks of 4096
		// bytes gives 4,096,000 bytes, which is then compared with the attachment size limit.
		long freeSize = stat.getAvailableBlocksLong() * blockSize;

		if (freeSize < AttachmentLimits.MAX_SIZE_BYTES) {
			Logger2.error("*** internal phone disc space is " + freeSize + " under min 1M");
			// The dialog's only button calls exit, which sets isFromExit and finishes this
			// activity.
			AlertDialog2 alertDiolog = new AlertDialog2(EncoreActivity.this, R.string.phone_memory_full_title, R.string.phone_memory_full_msg, 0, R.string.phone_memory_full_btn_txt, 0, new AlertDialogListener() {
				@Override
				public final void onPrimaryClicked() {
					// exit the app as cannot do anything
					exit(EncoreActivity.this);
				}
				@Override
				public final void onSecondary2Clicked() {
				}
				@Override
				public final void onSecondary1Clicked(boolean show) {
				}
			});
			alertDiolog.show();
		}

		//clear notification
		if (isComingFromOnStart) {
			// Ordinal 0 is the value that the clearNotification log reports as "All".
			clearNotification(0);
		}
		isComingFromOnStart = false;

		Logger2.info("EncoreActivity", "======  on resume");

		LoginController.isLoggedIn();

		SharedPreferences sharedPreferences = getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
		boolean isVerified = false;
		if (sharedPreferences != null) {
			// If the flag is false, the login screen starts for a result and nothing else in
			// onResume runs.
			isVerified = sharedPreferences.getBoolean("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN_VERIFIED", false);
		}

		if (!isVerified) {
			Logger2.info("EncoreActivity", "Start TCContactingScreen");
			Intent loginIntent = new Intent(EncoreActivity.this, getNotLoggedInScreen());
			Logger2.verbose(
					TAG
					, "Going to launch LoginAuthenticationScreen from Encore activity onResume"
			);
			startActivityForResult(
					loginIntent
					, LOGIN_RESULT_CODE
			);
			return;
		}

		// The flag is reset after it is read. The next resume will launch the login screen unless
		// the flag is set true again before then.
		sharedPreferences = getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putBoolean("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN_VERIFIED", false);
			edit.commit();
		}

		/**
		 * Ask for missing permissions if they have not already been asked
		 */
		if (this instanceof ConversationSplitListScreen) {

			boolean arePermissionsGranted = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				for (String permission : PermissionUtils.PERMISSIONS) {
					if (!PermissionUtils.hasPermission(permission)) {
						arePermissionsGranted = false;
						break;
					}
				}
			} else {
				for (String permission : PermissionUtils.LEGACY_PERMISSIONS) {
					if (!PermissionUtils.hasPermission(permission)) {
						arePermissionsGranted = false;
						break;
					}
				}
			}

			if (!arePermissionsGranted) {
				// Trace: the first resume with a missing permission sends a request and sets the
				// flag. The resume that follows the request clears the flag and asks nothing. A
				// third resume asks again.
				if (mIsPermissionsRequested) {
					mIsPermissionsRequested = false;
				} else {
					ArrayList<String> notGrantedPermissions = new ArrayList<>();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						for (String permission : PermissionUtils.PERMISSIONS) {
							if (!PermissionUtils.hasPermission(permission)) {
								notGrantedPermissions.add(permission);
							}
						}
					} else {
						for (String permission : PermissionUtils.LEGACY_PERMISSIONS) {
							if (!PermissionUtils.hasPermission(permission)) {
								notGrantedPermissions.add(permission);
							}
						}
					}

					String[] permissionsArray = new String[0];
					if (notGrantedPermissions.size() > 0) {
						permissionsArray = notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]);
					}
					ActivityCompat.requestPermissions(this, permissionsArray, PermissionUtils.REQUEST_CODE);
					mIsPermissionsRequested = true;
				}
				// While any permission is missing, the observer, the refresh and enabled = true
				// are all skipped.
				return;
			}
		}

		/**
		 * Register Content Observer
		 */
		if (getContentObserver() == null) {
			/**
			 * If contact has changed fire off contactChanged
			 */
			MetaswitchSettings metaswitchSettings = MetaswitchSettings.INSTANCE;
			// A change recorded while no activity was current is replayed here before the observer
			// is registered again.
			boolean hasContactChanged = metaswitchSettings.getBooleanPreference(
					"has_contact_changed"
					, false
			);
			if (hasContactChanged) {
				contactChanged();
			}

			registerContentObserver();
		}

		boolean isUserFirstTimeSignIn = false;
		sharedPreferences = getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			isUserFirstTimeSignIn = sharedPreferences.getBoolean("HALOC_SDK_SHARED_PREFERENCES_USER_FIRST_TIME_SIGN_IN", false);
		}


		// The refresh service runs once after the first sign-in; the flag is cleared below so
		// later resumes skip it.
		if (isUserFirstTimeSignIn) {
				final Intent intent = new Intent(this, SyncManagerRefresh.class);
				intent.setClass(this, SyncManagerRefresh.class);
				intent.putExtra("synmanager-action", "REFRESH");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				this.startForegroundService(intent);
			} else {
				this.startService(intent);
			}

				sharedPreferences = getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
				if (sharedPreferences != null) {
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putBoolean("HALOC_SDK_SHARED_PREFERENCES_USER_FIRST_TIME_SIGN_IN", false);
					edit.commit();
				}
			}

		// Reached only after every gate above has passed.
		EncoreApplication.instance.enabled = true;
    }

	private void contactChanged() {
		// Read through the application, so this may be a different activity from the one whose
		// observer fired.
		Activity activity = EncoreApplication.instance.currentActivity;

		// If we do not have an activity to call it on then just set it to true and unregister the observer
		if (activity == null) {
			// With no current activity, the change is kept in a preference and the observer
			// removed. The next resume that passes the gates replays the change and registers the
			// observer again.
			MetaswitchSettings metaswitchSettings = MetaswitchSettings.INSTANCE;
			metaswitchSettings.putValue(
					true
					, "has_contact_changed"
			);
			unregisterContentObserver();
			return;
		}

		// The cast assumes the current activity is an EncoreActivity.
		if (!(((EncoreActivity) activity).isContactObserverOn())) {
			return;
		}
		// During a sync the change is deferred through needsRefresh, and has_contact_changed keeps
		// its previous value.
		if (SyncManagerRefresh.isSyncing) {
			Logger2.debugTagged(TAG, "onContactchange ignored");
			SyncManagerRefresh.needsRefresh = true;
			return;
		}

		Logger2.debugTagged(TAG, "onContactchange letsRunIT");

		// The persisted flag is cleared only after the thread refresh has been called.
		ContactUtils.refreshThreadsWithContacts();

		MetaswitchSettings metaswitchSettings = MetaswitchSettings.INSTANCE;
		metaswitchSettings.putValue(
				false
				, "has_contact_changed"
		);
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger2.info(TAG, "**************" + "onStart");
		isComingFromOnStart = true;
		// Runs on every start, so the update check and listener registration repeat each time the
		// screen becomes visible.
		forceUpdate();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The widget is refreshed only when the whole app has left the foreground, not when moving
		// between its own screens.
		if (!EncoreApplication.isAppInForeground()) {
			WidgetUpdater.updateWidget();
		}
		if (updateManager != null) {
			updateManager.unregisterListener(installStateUpdatedListener);
		}
	}

	public void registerContentObserver() {
		if (getContentObserver() == null) {
			setContentObserver(new ContactObserver());

			// One observer watches both the Contacts and Data URIs, including descendant URIs
			// (true), so one edit may trigger several onChange calls.
			EncoreApplication.appContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, getContentObserver());
			EncoreApplication.appContext.getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true, getContentObserver());

		}
	}

	/**
	{@inheritDoc} */
	@Override
	public void startActivity(Intent i) {
		// Launching the home screen keeps enabled as it is; any other launch clears it. A null
		// intent goes straight to super.
		if (i != null && !i.hasCategory(Intent.CATEGORY_HOME)) {
			EncoreApplication.instance.enabled = false;
		}
		super.startActivity(i);
	}

	/**
	{@inheritDoc} */
	@Override
	public void startActivityForResult(Intent i, int requestCode) {
		if (i != null && !i.hasCategory(Intent.CATEGORY_HOME)) {
			EncoreApplication.instance.enabled = false;
		}
		super.startActivityForResult(i, requestCode);
	}

	public void unregisterContentObserver() {
		if (getContentObserver() != null) {
			// A single unregister call removes both URI registrations, because they share this
			// observer.
			EncoreApplication.appContext.getContentResolver().unregisterContentObserver(getContentObserver());
			setContentObserver(null);
		}
	}

	/** subclasses can override isContactObserverOn() to use contact observing functionality */
	public boolean isContactObserverOn() {
		return true;
	}

	private static boolean isFromExit;

	public static void exit(Activity a) {
		// Static, so the flag is read by whichever EncoreActivity resumes next, not only by the
		// one passed in.
		isFromExit = true;
		a.finish();
	}

	public final class ContactObserver extends ContentObserver {

		public ContactObserver() {
			// With no Handler, onChange is called directly on a binder thread rather than posted
			// to the main thread.
			super(null);
		}

		@Override
		public final void onChange(boolean selfChange) {

			// Same sync check as in contactChanged, made before that method runs, so a change
			// during a sync only sets needsRefresh.
			if (SyncManagerRefresh.isSyncing) {
				Logger2.debugTagged(TAG, "onContactchange ignored");
				SyncManagerRefresh.needsRefresh = true;
				return;
			}
			super.onChange(selfChange);
			contactChanged();
		}

	}
}

/*
 * Reports on the device's connectivity (Wi-Fi, mobile, roaming, airplane mode), forces a host
 * route over a chosen network type for MMS-style traffic, and reacts to lost or regained internet
 * access. The telephony, connectivity and Wi-Fi managers are fetched once in static fields and
 * shared by every method, so most checks are static and only the switching and routing calls go
 * through the eager singleton. hasInternetAccess is the hub: it picks a verdict, sends a
 * notification, then either stops Comet and the HTTP client via killAllNetworkConnections (which
 * may arm a 60-second "wifi_ping" alarm) or calls CometManager.getInstance() when Comet should run
 * and login succeeded.
 */
package com.att.uinbox.mms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.metaswitch.HTTPRequestHandler;
import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.syncmanager.CometManager;
import com.att.uinbox.syncmanager.EventsHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkConnectivityManager {

    private static final String TAG = "NetworkConnectivityManager";

    /**
     * Eager singleton, created during class initialization together with the static managers
     * below.
     */
    private static NetworkConnectivityManager _instance = new NetworkConnectivityManager();
    /**
     * These static initializers call EncoreApplication.getContext() when the class is first
     * loaded, so that context must already exist by then or initialization fails.
     */
    private static TelephonyManager telephonyManager = (TelephonyManager) EncoreApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    public static ConnectivityManager connectivityManager = (ConnectivityManager) EncoreApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    private static WifiManager wifiManager = (WifiManager) EncoreApplication.getContext().getSystemService(Context.WIFI_SERVICE);

    public static NetworkConnectivityManager getInstance() {
        return _instance;
    }

   /**
    * Check if the device is currently registered on a roaming cellular network.
    */
    public static boolean isNetworkRoaming(Context context) {
        // The context argument is ignored; the answer comes from the TelephonyManager cached at
        // class load.
        return telephonyManager.isNetworkRoaming();
    }

    /**
    * Check if Data on Roaming option is enabled.
    */
    public static boolean getDataOnRoamingEnabled(Context context) {
        try {
            // The setting counts as enabled only when it is greater than zero; if it is missing,
            // SettingNotFoundException is swallowed and the method returns false.
            if (Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.DATA_ROAMING) > 0) {
                return true;
            }
        }
        catch (Settings.SettingNotFoundException e) {
            // ignore
        }

        return false;
    }

    /**
    * Starts Roaming Options screen so user can check roaming options.
    */ 
    public static void displayRoamingSettingsScreen(Context context) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the application context
            // start this screen; on devices without that activity the exception is only logged.
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .setClassName("com.android.phone",
                     "com.android.phone.Settings")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
			Log.e(TAG, e);
        }
    }

    /**
    * Check if mobile connection is connected and available
    */
    public static boolean isMobileConnected() {
        boolean isMobileConnectionAvailable = false;
        // With no active network, the first network that is connected or connecting is used
        // instead, so a network that is still coming up still counts.
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        if ( net == null ) {
            NetworkInfo[] nets = connectivityManager.getAllNetworkInfo();
            for ( NetworkInfo n : nets ) {
                if( n.isConnectedOrConnecting() ) {
                    net = n;
                    break;
                }
            }
        }

        // -1 marks "no network found" and matches none of the mobile types checked below.
        int type = -1;
        if ( net != null ) {
            type = net.getType();
        }

        boolean isConnected = false;
        if ( net != null ) {
            isConnected = net.isConnectedOrConnecting();
        }

        // Both the type and the connection state must agree: for example, an active Wi-Fi network
        // gives type WIFI, so the result is false even if a mobile link is also up.
        if ( type == ConnectivityManager.TYPE_MOBILE
                || type == ConnectivityManager.TYPE_MOBILE_DUN
                || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                || type == ConnectivityManager.TYPE_MOBILE_SUPL) {
            isMobileConnectionAvailable = true;
        }
        Log.i(TAG, "isMobileConnectionAvailable: " + isMobileConnectionAvailable);
        return isMobileConnectionAvailable && isConnected;
    }

    public static boolean isWiFiConnected() {
        // Unlike the mobile checks, only a fully connected Wi-Fi link counts, not one that is
        // still connecting.
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    public static boolean isAirplaneModeOn() {
        // A missing setting defaults to 0 and therefore reads as airplane mode off.
        return Settings.System.getInt(EncoreApplication.getContext().getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;

    }

    public static boolean isMobileNetworkConnected() {
        boolean result = false;
        NetworkInfo mobile = 
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A null NetworkInfo for TYPE_MOBILE means the device has no mobile network, and the
        // method returns false.
        if (mobile == null) {
            Log.i(TAG, "No 3G Support!!!!");
        } else {
            if (mobile.isAvailable() && mobile.isConnected()) {
                result = true;
                Log.i(TAG, "Mobile Network Connected is true."); 
            } else {
                result = false;
               Log.i(TAG, "Mobile Network Connected is false."); 
            }
        }
        return result;
    }

    public static boolean isNetworkOn(Context context) {
    	boolean isConnected = false;
    	// The context argument is not used.
    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    	// With no active network, true is returned as soon as any network is connected or
    	// connecting; otherwise the answer is the active network's isAvailable(), not whether it
    	// is connected.
    	if (networkInfo == null) {
    		NetworkInfo[] infoArray = connectivityManager.getAllNetworkInfo();
    		for (NetworkInfo n : infoArray) {
    			if( n.isConnectedOrConnecting() ) {
    				Log.i(TAG, "isNetworkOn is true :-)");
    				return true;
    			}
    		}
    	} else {
			isConnected = networkInfo.isAvailable();
    	}
    		Log.i(TAG, "isNetworkOn is:" + isConnected);
    		return isConnected;
    }
    

    /**
     * Synchronized on the singleton, so the 10-second sleep below blocks the other synchronized
     * switch call for as long as it lasts.
     */
    public synchronized boolean switchFromWiFiToMobile() {
        boolean isWifiOn = isWiFiConnected();
        boolean isMobileOn = isMobileConnected();
        // retVal stays false on every path, so callers always get false; the roaming check only
        // decides whether the wait happens.
        boolean retVal = false;
        Log.i(TAG, "switchFromWiFiToMobile wifi: " + isWifiOn + " mobile: " + isMobileOn);

        // If user disabled data roaming first check if current network is
        // roaming.
        if (NetworkConnectivityManager.isNetworkRoaming(EncoreApplication
                .getContext())
                && !NetworkConnectivityManager.getDataOnRoamingEnabled(EncoreApplication
                        .getContext())) {
            Log.i(TAG,
                    "Switching to mobile is not allowed while roaming");
            retVal = false;
        } else if (!isMobileOn) {
            Log.i(TAG, "turn on Mobile connection");
            try {
                // Gives the mobile link time to come up; any interruption ends the wait early and
                // is ignored.
                Thread.sleep(10000);
            } catch (Exception e) {
            }
        }
        Log.i(TAG, "switchFromWiFiToMobile returns: " + retVal);
        return retVal;
    }

    /**
     * Always returns true, whether or not Wi-Fi is connected when it returns.
     */
    public synchronized boolean switchFromMobileToWiFi() {
        Log.i(TAG, "tring to switchFromMobileToWiFi");

        if (!isWiFiConnected()) {
            // Enables Wi-Fi and asks it to reconnect; the check right after runs at once, and if
            // Wi-Fi is still not connected another attempt is scheduled 30 seconds later.
            reconnectWiFi();
            if (!isWiFiConnected()) {
                pendingSwitchToWifi(30000);
            }
        }

        Log.i(TAG, "switchFromMobileToWiFi succus");
        return true;
    }

    /**
     * Returns whether the reconnect request was accepted, which the only caller here ignores.
     */
    private boolean reconnectWiFi() {
        wifiManager.setWifiEnabled(true);
        boolean ret = wifiManager.reconnect();
        Log.i(TAG, "WiFi connection restored " + ret);
        return ret;
    }

    public void pendingSwitchToWifi(long milliseconds) {
        // Each call creates a new Timer with its own thread. Because the task calls
        // switchFromMobileToWiFi again, attempts repeat every 30 seconds until Wi-Fi reports
        // connected.
        Timer timer = new Timer();
        TimerTask scanTask = new TimerTask() {
            public void run() {
                switchFromMobileToWiFi();
            }
        }; // end-TimerTask
        timer.schedule(scanTask, milliseconds);
    }

    /** Make sure the route exists and MMS APN is properly initialized. */
    public boolean forceMobileConnectionForAddress(String address, int networkType) {
        boolean rc = false;

        String hostName;
        try {
            // A null address makes parsing throw NullPointerException, which is reported as false.
            hostName = Uri.parse(address).getHost();
        } catch (NullPointerException e) {
            return false;
        }
        Log.i(TAG, "Source address: " + address);
        Log.i(TAG, "Destination host address to route: " + hostName);
        // A string with no scheme, such as a bare IP address, has no parsed host, so the whole
        // address is resolved instead.
        if (TextUtils.isEmpty(hostName)) {
            hostName = address;
        }

        // DNS resolution runs on the calling thread and may block.
        int hostAddress = lookupHost(hostName);
        Log.e(TAG, "hostAddress = " + hostAddress);

        if (-1 == hostAddress) {
            Log.e(TAG, "Could not resolve host address");
            return false;
        } // if

        switch (networkType) {

        // A request for TYPE_MOBILE is routed over the MMS network using the "enableMMS" feature.
        // Types other than the three handled cases return false.
        case ConnectivityManager.TYPE_MOBILE: {
            rc = ensureRouteForNetworkType(ConnectivityManager.TYPE_MOBILE_MMS,
                    ConnectivityManager.TYPE_MOBILE, "enableMMS", hostAddress);
            break;
        } // case

        case ConnectivityManager.TYPE_MOBILE_HIPRI: {
            rc = ensureRouteForNetworkType(ConnectivityManager.TYPE_MOBILE_HIPRI,
                    ConnectivityManager.TYPE_MOBILE, "enableHIPRI", hostAddress);
            break;
        } // case

        case ConnectivityManager.TYPE_WIFI: {
            rc = ensureRouteForNetworkType(ConnectivityManager.TYPE_WIFI,
                    ConnectivityManager.TYPE_WIFI, "enableWIFI", hostAddress);
            break;
        } // case

        default: {
            Log.e(TAG, "Unsupported network type");
            break;
        }
        } // switch

        return rc;
    }

    public static int lookupHost(String hostname) {
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            return -1;
        } // catch

        byte[] addrBytes;
        int addr;
        addrBytes = inetAddress.getAddress();
        addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
                | ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
        return addr;
    } // lookupHost


    private boolean ensureRouteForNetworkType(int networkType, 
                                              int featureType,
                                              String feature,
                                              int hostAddress) 
    {
        boolean resultBool = false;

        // With no NetworkInfo for the type, false is returned. If the network is already connected
        // or connecting, true is returned at once, and neither a feature start nor a route request
        // is made.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            Log.i(TAG, "network type: " + networkType +" network state: " + state );
            if (state.compareTo(NetworkInfo.State.CONNECTED) == 0 ||
                state.compareTo(NetworkInfo.State.CONNECTING) == 0)
                return true;
        }
        else 
            return resultBool;
        
        // -1 from startUsingNetworkFeature means the feature could not be started; then no route
        // is requested and the result is false.
        int resultInt = connectivityManager.startUsingNetworkFeature(featureType, feature);
        Log.i(TAG, "startUsingNetworkFeature for " + feature + " result: " + resultInt);
        if (-1 != resultInt) {
            Log.i(TAG, "No need to perform additional network settings");
            int counter = 0;
            try {
                // Polls once per second, up to 30 times (about 30 seconds), and stops early when
                // the network reports CONNECTED or its info disappears. An interrupt also ends the
                // wait.
                for (counter = 0; counter < 30; ++counter) {
                    // NetworkInfo is a snapshot, so fetch a fresh one on each poll
                    networkInfo = connectivityManager.getNetworkInfo(networkType);
                    if (networkInfo == null)
                        break;
                    NetworkInfo.State state = networkInfo.getState();
                    Log.i(TAG, "state = " + state.toString());
                    if (state.compareTo(NetworkInfo.State.CONNECTED) == 0)
                        break;
                    Thread.sleep(1000); // Sleep 1 seconds
                }
            } 
            catch (InterruptedException err) {
            }
        
            // The route is requested even if the polling ended without reaching CONNECTED; the
            // returned boolean is the method's result.
            resultBool = connectivityManager.requestRouteToHost(networkType, hostAddress);
            Log.i(TAG, "requestRouteToHost result: " + resultBool);
            if (!resultBool)
                Log.e(TAG, "Wrong requestRouteToHost result: expected true, but was false");
        } else
            Log.e(TAG, "Wrong result of startUsingNetworkFeature, maybe problems");

        return resultBool;
    } // ensureRouteForNetworkType
    
    

    public static boolean isMobileAvailable() {
        boolean isMobileConnectionAvailable = false;
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        Log.i(TAG, "NetworkInfo: " + net);  
        // When there is no active network or it is Wi-Fi, the first available non-Wi-Fi network is
        // taken instead. For example, on Wi-Fi with mobile data available this returns true.
        if (net == null || net.getType() == ConnectivityManager.TYPE_WIFI) {
            NetworkInfo[] nets = connectivityManager.getAllNetworkInfo();
            if (nets != null) {
                for (NetworkInfo n : nets) {
                    if (n.isAvailable() && n.getType() != ConnectivityManager.TYPE_WIFI) {
                        net = n;
                        Log.i(TAG, "isConnected: " + net + " type " + net.getTypeName());
                        break;
                    }
                }
            }
        }

        int type = -1;
        if (net != null) {
            type = net.getType();
        }

        boolean isAvailable = false;
        if (net != null) {
            isAvailable = net.isAvailable();
        }

        // Availability alone is not enough: the chosen network must also be one of the four mobile
        // types, so any other non-Wi-Fi network yields false.
        if (type == ConnectivityManager.TYPE_MOBILE
                || type == ConnectivityManager.TYPE_MOBILE_DUN
                || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                || type == ConnectivityManager.TYPE_MOBILE_SUPL) {
            isMobileConnectionAvailable = true;
        }
        Log.i(TAG, "isMobileConnectionAvailable: " + isMobileConnectionAvailable + " isAvailable" + " " + isAvailable);
        return isMobileConnectionAvailable && isAvailable;
    }

    public static boolean hasInternetAccess() {
        boolean hasInternetAccess = false;
        boolean isServerIssue = false;
        // If the first Wi-Fi check passes but the second fails, access stays false; a true result
        // from the request to the "server_url_ping" setting only marks the failure as a server
        // issue. Without Wi-Fi, a connected mobile network counts as access.
        if (HTTPRequestHandler.isWifiConnectionNoPing()) {
            if (HTTPRequestHandler.isWifiConnectionWithPing()) {
                hasInternetAccess = true;
            } else {
                Log.v(TAG, "ping Google.com");
            	if (HTTPRequestHandler.httpRequestTo(ATTMessagesSettings.getInstance().getStringFromSettings("server_url_ping", "http://www.google.com"))) {
            		isServerIssue = true;
            	}
            }
        } else if (isMobileNetworkConnected()) {
            hasInternetAccess = true;
        }
        
        Log.v(TAG, "hasInternetAccess() -> " + hasInternetAccess);
        Log.v(TAG, "isServerIssue() -> " + isServerIssue);
        // The notification is sent on every call, with both flags, before any connection teardown
        // or restart.
        EventsHelper.sendNoNetworkNotification(hasInternetAccess, isServerIssue);

        // Losing access stops everything and asks for a resume attempt; regaining it calls
        // CometManager.getInstance() only when Comet is not alive, should be alive, and the stored
        // login status equals LoginController.LOGIN_OK.
        if (!hasInternetAccess) {
            killAllNetworkConnections(true);
        } else if (!CometManager.isCometAlive() && isCometShouldBeAlive()) {
            long logStats = ATTMessagesSettings.getInstance()
                    .getLongFromSettings(
                            "loginStatus", 0);

            Log.d(TAG, "hasInternetAccess Got login status from settings: "
                    + logStats);
            if (logStats == LoginController.LOGIN_OK) {

                Log.v(TAG,
                        "hasInternetAccess() - UinboxService Network Connection Restored, Strating Comet!!!!");
        		CometManager.getInstance();
            }

        }
        return hasInternetAccess;
    }
    
    /**
     * Comet should be running when background sync is enabled with an interval of -1 (also the
     * value when the interval setting is missing), or whenever the app is in the foreground.
     */
    private static boolean isCometShouldBeAlive() {
        long syncInterval = ATTMessagesSettings.getInstance()
                .getLongFromSettings(
                        "backgrouns_sync_freq_in_min", -1);

        boolean isSyncEnabled = ATTMessagesSettings.getInstance()
                .getBooleanFromSettings(
                        "backgrouns_sync_activated",
                        false);

        if ((isSyncEnabled && syncInterval == -1)
                || EncoreApplication.isAppInForegroundFlag()) {
            return true;
        }

        return false;

    }

    public static void killAllNetworkConnections() {
        killAllNetworkConnections(false);
    }

    /**
     * Comet is stopped only if alive, but the HTTP client is stopped unconditionally; the resume
     * flag adds the delayed wake-up alarm.
     */
    public static void killAllNetworkConnections(boolean isResumeConnection) {
        Log.v(TAG, "killAllNetworkConnections...");
        if(CometManager.isCometAlive()) {
        	CometManager.stopThread();
        }
        HTTPRequestHandler.stopHttpClient();
        if (isResumeConnection) {
            sendWakeupBroadcast();
        }
    }

    public static void sendWakeupBroadcast() {
        // The alarm is scheduled only when the Wi-Fi check passes; otherwise nothing is armed.
        if (!HTTPRequestHandler.isWifiConnectionNoPing()) {
            Log.v(TAG,
                    "sendWakeupBroadcast - there is no wifi connection, no need to schedule alarm");
        } else {
            int alarmInterval = 60 * 1000;
            Log.v(TAG,
                    "sendWakeupBroadcast - in " + alarmInterval + " miliseconds we will try to resume connection");
            Context context = EncoreApplication.getContext();
            AlarmManager mAlarmManager;

            mAlarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent("wifi_ping");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call,
            // so setting the alarm again replaces the pending one and at most one "wifi_ping"
            // wake-up stays scheduled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmInterval,
                    pendingIntent);

        }

    }
    
    
    public static boolean isNetworkConnectedOrConnecting() {
        // Fetches its own ConnectivityManager instead of using the shared static field.
        ConnectivityManager connMgr = (ConnectivityManager) EncoreApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isWifiConnectedOrConnecting = false;
        if (wifi != null) {
        	isWifiConnectedOrConnecting = wifi.isConnectedOrConnecting();
        	Log.v(TAG, "isWifiConnectedOrConnecting: " + isWifiConnectedOrConnecting);
        } else {
        	Log.v(TAG, "wifi network info is NULL");
        }
        boolean isMobileConnectedOrConnecting = false;
        if (mobile != null) {
        	isMobileConnectedOrConnecting = mobile.isConnectedOrConnecting();
        	Log.v(TAG, "isMobileConnectedOrConnecting: " + isMobileConnectedOrConnecting);
        } else {
        	Log.v(TAG, "mobile network info is NULL");
        }
        // True if either Wi-Fi or mobile is connected or connecting; a null NetworkInfo for either
        // one counts as false.
        boolean isNetworkConnected = isWifiConnectedOrConnecting || isMobileConnectedOrConnecting;
        Log.v(TAG, "isNetworkConnected: " + isNetworkConnected);
        return isNetworkConnected;
    }

}

/*
 * Android service that runs a background handler thread for connectivity events and gives clients
 * in the same process a binder to itself. onCreate starts the thread, creates a
 * ConnectivityMonitor, registers the handler with it under what code 2 and registers the monitor's
 * receiver with LocalBroadcastManager. The handler compares the monitor's NetworkInfo with the
 * stored NetworkAvailable preference and broadcasts a network notification when they differ.
 * Message 1 stops the thread and message 4 wipes preferences and kills the process. onBind builds
 * the sender map on each bind, and onStartCommand only logs and asks to stay started.
 */
package com.att.bl.managers.syncmanager;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.uinbox.metaswitch.MetaSwitchController;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.uinbox.mms.ConnectivityMonitor;

import java.util.Hashtable;

/**
 * This class represents a service supporting SMS & MMS.
 * <p>
 * It supports outbound SMS and MMS messages and monitors network connectivity.
 * </p>
 */
public class UinboxService extends Service {
    /**
     * Raw map from sender name to sender object. It is null until the first onBind and is replaced
     * by a new map on each bind.
     */
    public Hashtable controllers;
    public ConnectivityMonitor connectivityReceiver;
    /**
     * One binder per service instance, handed to every client.
     */
    public final LocalBinder binder = new LocalBinder();

    @Override
    public final IBinder onBind(Intent intent) {
        // initialize message controllers
        this.controllers = new Hashtable();
        this.controllers.put("Sms", new SmsSender());
        this.controllers.put("Mms", new MmsSender());
        this.controllers.put("MetaSwitch", MetaSwitchController.getInstance());
        return this.binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        /*
         * Start up the thread running the service and set up the
         * connectivity receiver.
         */
        HandlerThread thread = new HandlerThread("UinboxService");
        thread.start();

        Looper serviceLooper = thread.getLooper();
        ServiceHandler serviceHandler = new ServiceHandler(serviceLooper);

        // Add a handler here to handle the data state changed
        // messages (what == 2) that ConnectivityMonitor sends us.
        this.connectivityReceiver = new ConnectivityMonitor();
        // The map value 2 is the what code that ServiceHandler.handleMessage treats as a
        // connectivity change.
        this.connectivityReceiver.handlers.put(serviceHandler, 2);

        // register the receiver for connectivity broadcasts only once
        ConnectivityMonitor monitor = this.connectivityReceiver;
        // The lock and the registered flag keep the receiver from being registered twice on this
        // monitor. onCreate makes a new monitor each time, so the flag guards only that one
        // instance.
        synchronized (monitor) {
            if (!monitor.registered) {
                // The service becomes the monitor's context, so it also picks which
                // LocalBroadcastManager the receiver joins.
                monitor.context = this;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                filter.addAction("wifi_ping");
                LocalBroadcastManager.getInstance(monitor.context).registerReceiver(monitor.receiver, filter);
                monitor.registered = true;
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.info("UinboxService", "Received start id " + startId + ": "
                + intent);
        // START_STICKY asks the system to restart the service after it is killed. A restart may
        // pass a null intent, which is only logged.
        return START_STICKY;
    }

    /**
     * Handler class that processes asynchronous messages posted to the
     * service's queue.
     */
    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            Logger2.verbose("UinboxService", "handleMessage msg.what=" + msg.what);
            switch (msg.what) {
                // Quitting the looper ends the HandlerThread, and messages posted after that are
                // not handled.
                case 1: {
                    getLooper().quit();
                    break;
                }

                case 2: {
                    ConnectivityMonitor monitor = UinboxService.this.connectivityReceiver;
                    if (monitor == null)
                        break;

                    NetworkInfo networkInfo = monitor.networkInfo;
                    // A missing NetworkInfo counts as no network.
                    boolean networkAvailable = (networkInfo != null) && networkInfo.isConnected();
                    Logger2.info("UinboxService", "@@@ notif EVENT_DATA_STATE_CHANGED " + networkAvailable);

                    // notify listeners when the network availability changed
                    MetaswitchSettings settings = MetaswitchSettings.INSTANCE;
                    // The stored state defaults to available. For example, with true stored and
                    // the device now disconnected, the handler broadcasts NetworkAvailable=false
                    // and stores false. A second disconnected event is then silent unless the
                    // server-issue flag is set.
                    boolean currNetworkState = settings.getBooleanPreference("NetworkAvailable", true);
                    boolean serverIssue = settings.getBooleanPreference("NetworkAvailableServerIssue", false);
                    Logger2.debugTagged("EventsHelper", "@@@ notif sendNoNetworkNotification, networkAvailable = "
                            + networkAvailable + " currNetworkState = " + currNetworkState);
                    if (currNetworkState != networkAvailable || serverIssue) {
                        Intent intent = SyncEvents.networkNotificationIntent;
                        intent.putExtra("NetworkAvailable", networkAvailable);
                        // Each notification clears the server-issue flag in both the extras and
                        // the settings, so the next event is judged by availability alone.
                        intent.putExtra("NetworkAvailableServerIssue", false);
                        LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(intent);
                        settings.putValue(networkAvailable, "NetworkAvailable");
                        settings.putValue(Boolean.FALSE, "NetworkAvailableServerIssue");
                    }

                    // getType is only reached when networkInfo is non-null. The resolved type is
                    // used only for logging, and unknown types are logged as their number.
                    if (networkAvailable) {
                        String networkType;
                        switch (networkInfo.getType()) {
                            case ConnectivityManager.TYPE_WIFI:
                                networkType = "WIFI";
                                break;
                            case ConnectivityManager.TYPE_MOBILE_MMS:
                                networkType = "MOBILE_MMS";
                                break;
                            case ConnectivityManager.TYPE_MOBILE:
                            case ConnectivityManager.TYPE_MOBILE_SUPL:
                            case ConnectivityManager.TYPE_MOBILE_DUN:
                            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                                networkType = "MOBILE";
                                break;
                            default:
                                networkType = String.valueOf(networkInfo.getType());
                        }
                        Logger2.debugTagged("UinboxService", "eventDataStateChanged() networkType = " + networkType);
                    }
                    break;
                }

                // Clears every stored preference except that isIconCreated is written back, then
                // kills this process, so the break after it is never reached.
                case 4: {
                    Logger2.warn("UinboxService", "SIM swap detected. Resetting dastabase");
                    MetaswitchSettings settings = MetaswitchSettings.INSTANCE;
                    settings.clearPreferences();
                    settings.putValue(Boolean.TRUE, "isIconCreated");
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                }
                default:
                    Logger2.warn("UinboxService", "what=" + msg.what);
                    break;
            }
        }
    }

    public final class LocalBinder extends Binder {
        /**
         * Lets bound clients in the same process call the service object directly.
         */
        public UinboxService getService() {
            return UinboxService.this;
        }
    }
}

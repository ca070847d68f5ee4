package com.att.bl.managers.syncmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.login.HalocLoginHandler;
import com.att.uinbox.metaswitch.MetaswitchSettings;

import localserver.MessageStoreServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Test setup: the replacement server on 127.0.0.1, the settings pointed at it, and the state a
 * real sign-in leaves (access token, own number, "keep me signed in"); runs the services the app
 * starts as the system would.
 */
final class SignedInServer {
    static final String ME = "5551230000";
    static final String BOX = "tel:+15551230000";
    static final String ACCESS_TOKEN = "access-token-1";

    final MessageStoreServer server;

    SignedInServer(boolean withPatToken) throws Exception {
        server = MessageStoreServer.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", ACCESS_TOKEN)
                .putString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", ME)
                .putString("HALOC_SDK_SHARED_PREFERENCES_USER_ID", "user")
                .putBoolean("HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD", true)
                .commit();
        MetaswitchSettings settings = MetaswitchSettings.INSTANCE;
        settings.putValue(server.baseUrl(), "server_url_pat");
        settings.putValue(server.baseUrl(), "server_url_send");
        settings.putValue(false, "IsSignOut");
        settings.putValue(200, "loginStatus");
        settings.putValue("", "lastcursor");
        settings.removePreference("syncState");
        // The login handler is created once per process and keeps its application; each test has
        // a new one.
        Field handler = HalocLoginHandler.class.getDeclaredField("instance");
        handler.setAccessible(true);
        handler.set(null, null);
        if (withPatToken && !HalocLoginHandler.Companion.getInstance(null).requestPatToken()) {
            throw new IllegalStateException("no PAT token");
        }
        // The store lives as long as the process; a new sign-in starts it empty, as a new number does.
        MessageStore.instance.dropAllTables();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    void stop() {
        server.stop();
    }

    /** Runs the given intent in a new instance of the service it names. */
    static void run(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(type, intent).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    /** Runs every service intent the app has started, and those these start, in order. */
    static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (IntentService.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()))) {
                run(intent);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The app's sync, as SyncManagerRefresh runs it. */
    static void sync() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncManagerRefresh.class);
        intent.putExtra("synmanager-action", "SYNC");
        run(intent);
        runStartedServices();
    }

    static Message2[] messages(String where) {
        return MessageStore.instance.messagesTable.getMessages(where);
    }
}

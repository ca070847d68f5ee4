package com.att.fcmServices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.login.HalocLoginHandler;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.google.firebase.messaging.FirebaseMessagingService;

import localserver.MessageStoreServer;
import localserver.NotificationServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test setup: the replacement message-store and notification server on 127.0.0.1, the settings
 * pointed at it, the state a real sign-in leaves, and the PAT token the sign-in asks for (which
 * also starts the push service); then plays the system and the push service.
 */
final class PushServer {
    static final String BOX = "tel:+15551230000";

    final MessageStoreServer store;
    final NotificationServer notifications;
    private final List<FcmNotificationService> pushServices = new ArrayList<>();

    PushServer() throws Exception {
        store = MessageStoreServer.start();
        notifications = NotificationServer.attach(store);
        Context context = RuntimeEnvironment.getApplication();
        // Settings and the store outlive a test's application.
        MetaswitchSettings.INSTANCE.clearPreferences();
        MessageStore.instance.clearDatabase();
        context.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "access-token-1")
                .putString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", "5551230000")
                .putString("HALOC_SDK_SHARED_PREFERENCES_USER_ID", "user")
                .putBoolean("HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD", true)
                .putString("HALOC_SDK_SHARED_PREFERENCES_REDIRECT_CREATE_SUBSCRIPTION", store.baseUrl())
                .commit();
        MetaswitchSettings.INSTANCE.putValue(store.baseUrl(), "server_url_pat");
        Field handler = HalocLoginHandler.class.getDeclaredField("instance");
        handler.setAccessible(true);
        handler.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        assertTrue(HalocLoginHandler.Companion.getInstance(null).requestPatToken());
    }

    void stop() {
        pushServices.forEach(FcmNotificationService::stopTimer);
        store.stop();
    }

    /** Starts the push service as the system does when the app has asked for it. */
    FcmNotificationService startPushService() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!FcmNotificationService.class.getName().equals(intent.getComponent().getClassName()));
        FcmNotificationService service = Robolectric.buildService(FcmNotificationService.class, intent).create().get();
        pushServices.add(service);
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /** Starts the app's service that takes this implicit intent (its manifest filter), as the system does. */
    static Service startImplicit(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResolveInfo target = context.getPackageManager().resolveService(intent.setPackage(context.getPackageName()), 0);
        intent.setClassName(context, target.serviceInfo.name);
        return Robolectric.buildService(Class.forName(target.serviceInfo.name).asSubclass(Service.class), intent)
                .create().startCommand(0, 1).get();
    }

    /** Plays the push service: hands each pending push to the app's messaging service. */
    void deliverPushes() throws Exception {
        for (NotificationServer.Push push : notifications.takePushes()) {
            Service service = startImplicit(new Intent(FirebaseMessagingService.MESSAGING_EVENT)
                    .putExtra("message", push.message));
            await(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    /** The messages the app holds, but the new-message row. */
    Message2[] messages() {
        return MessageStore.instance.messagesTable.getMessages("_id <> 1");
    }

    /** The services work on their own threads. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

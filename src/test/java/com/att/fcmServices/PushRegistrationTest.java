package com.att.fcmServices;

import static com.att.fcmServices.PushServer.BOX;
import static com.att.fcmServices.PushServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.FcmUtils;

import localserver.NotificationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: after sign-in the push service registers a notification channel and the mailbox's
 * subscription to it, keeps them on its schedule and deletes them at sign-out; job 5: a new push
 * token restarts it and registers the new token. Then the rules of the channel's lifetime.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private PushServer server;

    @Before
    public void setUp() throws Exception {
        server = new PushServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void afterSignInTheAppHoldsAChannelAndASubscriptionUntilItSignsOut() {
        // The sign-in's PAT request asked for the push service; its first tick registers.
        server.startPushService();
        await(() -> MetaswitchSettings.INSTANCE.getString("subscriptionId", null) != null);
        NotificationServer.Channel channel = server.notifications.channels().get(0);
        NotificationServer.Subscription subscription = server.notifications.subscriptions().get(0);
        assertEquals(FcmUtils.getSavedFcmToken(), channel.registrationToken);
        assertEquals(BOX, subscription.box);
        assertTrue(subscription.notifyUrl.endsWith("/" + channel.id));
        assertEquals(subscription.id, MetaswitchSettings.INSTANCE.getString("subscriptionId", null));

        LoginController.signOut2();
        await(() -> MetaswitchSettings.INSTANCE.getString("channelId", null) == null);
        assertTrue(server.notifications.channels().isEmpty());
        assertTrue(server.notifications.subscriptions().isEmpty());
    }

    @Test
    public void aLongLivedChannelIsKeptAndItsSubscriptionRenewedAShortLivedOneIsReplaced() {
        FcmNotificationService service = server.startPushService();
        await(() -> server.notifications.subscriptions().size() == 1);
        String channel = server.notifications.channels().get(0).id;
        String subscription = server.notifications.subscriptions().get(0).id;

        // The next tick of the schedule: more than three hours left keeps the channel.
        service.updateNotificationService(0);
        assertEquals(channel, server.notifications.channels().get(0).id);
        assertEquals(subscription, server.notifications.subscriptions().get(0).id);
        assertTrue(server.store.requests.contains("POST /pubsub/oma_b/nms/v1/" + BOX + "/subscriptions/" + subscription));

        // Three hours or less left: a new channel, and a new subscription in place of the old one.
        server.notifications.limitChannelLifetime(10800);
        service.updateNotificationService(0);
        await(() -> server.notifications.channels().size() == 1
                && !server.notifications.channels().get(0).id.equals(channel));
        assertEquals(1, server.notifications.subscriptions().size());
        NotificationServer.Subscription renewed = server.notifications.subscriptions().get(0);
        assertNotEquals(subscription, renewed.id);
        assertTrue(renewed.notifyUrl.endsWith("/" + server.notifications.channels().get(0).id));
    }

    @Test
    public void aNewPushTokenRestartsThePushServiceWhichRegistersIt() throws Exception {
        server.startPushService();
        await(() -> server.notifications.subscriptions().size() == 1);
        String oldToken = server.notifications.channels().get(0).registrationToken;

        // The push service renews the device's registration.
        PushServer.startImplicit(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        String newToken = MetaswitchSettings.INSTANCE.getString("RegistrationToken", null);
        assertNotEquals(oldToken, newToken);

        server.startPushService();
        await(() -> server.notifications.channels().size() == 1
                && newToken.equals(server.notifications.channels().get(0).registrationToken)
                && server.notifications.subscriptions().size() == 1);
    }
}

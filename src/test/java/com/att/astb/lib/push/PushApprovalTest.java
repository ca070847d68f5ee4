package com.att.astb.lib.push;

import static com.att.uinbox.login.SignInTestSupport.open;
import static com.att.uinbox.login.SignInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.handler.PushProcessListener;
import com.att.astb.lib.constants.HaloCPushAction;
import com.att.astb.lib.constants.HaloCPushType;
import com.att.astb.lib.ui.PushAuthActivity;
import com.att.astb.lib.ui.PushAuthDeclineActivity;
import com.att.astb.lib.ui.PushAuthFailureActivity;
import com.att.astb.lib.ui.PushAuthNotificationExpireActivity;
import com.att.astb.lib.ui.PushAuthSuccessActivity;
import com.att.ui.screen.WelcomeActivity;
import com.att.uinbox.login.SignInTestSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.SignInStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 6: a push-authorisation payload handed to the platform opens its screen for the kept user;
 * approve and decline reach the service; an expired or failed request shows its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushApprovalTest {

    private SignInStandIn standIn;
    /**
     * Outcomes reported to the listener, in arrival order, as "success <action>" or "failed
     * <action>".
     */
    private final List<String> results = new ArrayList<>();
    private final PushProcessListener listener = new PushProcessListener() {
        @Override
        public void onSuccess(String success, HaloCPushType type, HaloCPushAction action) {
            results.add("success " + action);
        }

        @Override
        public void onFailed(Object failure, HaloCPushType type, HaloCPushAction action) {
            results.add("failed " + action);
        }
    };

    @Before
    public void setUp() throws Exception {
        SignInTestSupport.reset();
        standIn = new SignInStandIn(SignInTestSupport.USER, SignInTestSupport.PASSWORD).start();
        // The push screen is for the kept user, so one must be signed in and kept before any
        // payload arrives.
        SignInTestSupport.signInKeepingTheUser(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        // The loop body is empty: each nextStarted() call takes one started intent the sign-in
        // left queued, until none remain.
        while (SignInTestSupport.nextStarted() != null) {
            // the screens of the sign-in
        }
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void approvedRequestReachesTheServiceAndShowsSuccess() throws Exception {
        // 600000 ms puts the expiry ten minutes ahead, so the request is live.
        PushAuthActivity request = push("req-1", SignInStandIn.PUSH_APPROVE, 600000);
        request.findViewById(R.id.accept_btn).performClick();
        PushAuthSuccessActivity success = open(PushAuthSuccessActivity.class);
        assertEquals(List.of("req-1"), standIn.approved);
        success.findViewById(R.id.continue_btn).performClick();
        assertTrue(success.isFinishing());
        // results.toString() is the failure message, showing every recorded outcome if the first
        // is not a success.
        assertTrue(results.toString(), results.get(0).startsWith("success"));
    }

    @Test
    public void declinedExpiredAndFailedRequestsShowTheirScreens() throws Exception {
        push("req-2", SignInStandIn.PUSH_APPROVE, 600000).findViewById(R.id.decline_txt).performClick();
        open(PushAuthDeclineActivity.class);
        waitFor("the decline", () -> standIn.denied.contains("req-2"));

        // An offset of -1000 makes push_exp one second in the past, so accepting leads to the
        // expiry screen.
        push("req-3", SignInStandIn.PUSH_APPROVE, -1000).findViewById(R.id.accept_btn).performClick();
        open(PushAuthNotificationExpireActivity.class);

        push("req-4", "/push/v1/no-such-path", 600000).findViewById(R.id.accept_btn).performClick();
        open(PushAuthFailureActivity.class);
        assertTrue(standIn.approved.isEmpty());
    }

    @Test
    public void successScreenRecreatedAfterTheProcessDiedFinishes() {
        // Clearing both static fields models a screen recreated after the process died, with
        // nothing handed to it; it must finish by itself.
        ReflectionHelpers.setStaticField(PushAuthSuccessActivity.class, "pushDataBean", null);
        ReflectionHelpers.setStaticField(PushAuthSuccessActivity.class, "listener", null);
        assertTrue(Robolectric.buildActivity(PushAuthSuccessActivity.class).setup().get().isFinishing());
    }

    /** The data of a push-authorisation message, as the app hands it to the platform. */
    private PushAuthActivity push(String id, String approvePath, long expiresInMillis) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("auth_req_id", id);
        data.put("verification_uri_complete", standIn.baseUrl() + approvePath + "?auth_req_id=" + id);
        data.put("deny_uri", standIn.baseUrl() + SignInStandIn.PUSH_DENY + "?auth_req_id=" + id);
        // An absolute time in epoch milliseconds: now plus the offset, e.g. now + 600000.
        data.put("push_exp", String.valueOf(System.currentTimeMillis() + expiresInMillis));
        data.put("lang", "en");
        data.put("client_id", "YOUR_CLIENT_ID");
        data.put("trid", "tr-" + id);
        new PushNotificationHandler().handlePushPayload(RuntimeEnvironment.getApplication(), data, listener, null);
        return open(PushAuthActivity.class);
    }
}

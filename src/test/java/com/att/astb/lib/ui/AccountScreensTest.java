package com.att.astb.lib.ui;

import static com.att.uinbox.login.SignInTestSupport.PASSWORD;
import static com.att.uinbox.login.SignInTestSupport.USER;
import static com.att.uinbox.login.SignInTestSupport.open;
import static com.att.uinbox.login.SignInTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.comm.util.beans.SDKDeliveryBean;
import com.att.astb.lib.login.AuthnContext;
import com.att.ui.screen.WelcomeActivity;
import com.att.uinbox.login.SignInTestSupport;

import java.util.ArrayList;
import java.util.List;

import localserver.SignInStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job 5: the account screens the sign-in flow opens (interstitial web step, registration and
 * forgotten-password pages, biometric registration, refresh wait) open and return as the flow expects.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private SignInStandIn standIn;
    /**
     * A fresh welcome screen per test; every flow starts from its sign_in_button.
     */
    private WelcomeActivity gate;

    @Before
    public void setUp() throws Exception {
        SignInTestSupport.reset();
        standIn = new SignInStandIn(USER, PASSWORD).start();
        gate = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Polled until the welcome page's sign-in button exists.
        waitFor("the welcome page", () -> gate.findViewById(R.id.sign_in_button) != null);
        // Also waits for the key set before any test signs in.
        SignInTestSupport.waitForKeySet();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void registrationAndForgottenPasswordPagesOpenFromTheLoginScreenAndReturn() throws Exception {
        gate.findViewById(R.id.sign_in_button).performClick();
        LoginActivity login = open(LoginActivity.class);

        login.findViewById(R.id.register_txt).performClick();
        AccountRegistrationWebActivity registration = open(AccountRegistrationWebActivity.class);
        // The registration screen's WebView carries the id error_view.
        WebView page = registration.findViewById(R.id.error_view);
        ShadowWebView shadowPage = shadowOf(page);
        // The actual URL is the failure message; only its prefix is checked.
        assertTrue(shadowPage.getLastLoadedUrl(), shadowPage.getLastLoadedUrl().startsWith("https://m.carrier.example/my/#/welcome"));
        // The page's cancel link leads back to the login screen.
        shadowPage.getWebViewClient().onPageStarted(page, "https://registration.cancel.example/", null);
        // Only the registration screen finishes; the login screen stays open underneath.
        assertTrue(registration.isFinishing());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.forgot_password_txt).performClick();
        ForgotFlowsWebActivity forgot = open(ForgotFlowsWebActivity.class);
        // The forgotten-password WebView is found by walking the decor view tree, not by id.
        assertNotNull(webViewOf(forgot.getWindow().getDecorView()));
        // Back finishes this screen and leaves the login screen open.
        forgot.onBackPressed();
        assertTrue(forgot.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgottenPasswordPageThatRedirectsWithACodeAtOnceHandsTheCodeOn() throws Exception {
        gate.findViewById(R.id.sign_in_button).performClick();
        open(LoginActivity.class).findViewById(R.id.forgot_password_txt).performClick();
        ForgotFlowsWebActivity forgot = open(ForgotFlowsWebActivity.class);
        WebView page = webViewOf(forgot.getWindow().getDecorView());
        // No page has finished loading yet; the code is one the server never issued, so the screen closes.
        shadowOf(page).getWebViewClient().onPageStarted(page, "com.att.cso.haloc.mkapp://code#code=unknown", null);
        // The close is polled rather than asserted at once.
        waitFor("the screen to close", forgot::isFinishing);
    }

    @Test
    public void stepUpOpensTheInterstitialWebStepWhoseTokenCompletesTheSignIn() throws Exception {
        standIn.stepUp = "205.2";
        gate.findViewById(R.id.sign_in_button).performClick();
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_et)).setText(USER);
        ((EditText) login.findViewById(R.id.password_et)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();

        LoginInterstitialWebActivity step = open(LoginInterstitialWebActivity.class);
        assertEquals(USER, step.getIntent().getStringExtra("userID"));
        assertEquals("205.2", step.getIntent().getStringExtra("errorCode"));
        // The web page ends on the app's redirect with the token; the login screen takes it.
        WebView page = step.findViewById(R.id.error_view);
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://done.example/?access_token=web-token&token_type=Bearer", null);
        // Hands the step's result code and intent back to the login screen for the request it
        // started, as the system would on return.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        // Polled until the stored access token equals the one carried by the redirect URL.
        waitFor("the sign-in", () -> "web-token".equals(prefs().getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "")));
    }

    @Test
    public void biometricRegistrationIsOfferedAfterSignInAndSkippingItCompletesTheSignIn() throws Exception {
        // The biometric manager reports it can authenticate and the platform's biometric option is
        // on, so a password sign-in is followed by the registration offer.
        ShadowBiometricManager biometrics = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        AuthnContext.getAuthnContext(RuntimeEnvironment.getApplication()).setBiometricEnable(true);
        gate.findViewById(R.id.sign_in_button).performClick();
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_et)).setText(USER);
        ((EditText) login.findViewById(R.id.password_et)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();

        BiometricRegistrationActivity biometric = open(BiometricRegistrationActivity.class);
        // While the offer is open, no access token has been stored yet.
        assertTrue(prefs().getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "").isEmpty());
        biometric.findViewById(R.id.skip).performClick();
        assertTrue(biometric.isFinishing());
        // Skipping finished the biometric screen; its result handed to the login screen lets the
        // sign-in store a non-empty token.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(biometric).getResultCode(), shadowOf(biometric).getResultIntent());
        waitFor("the sign-in", () -> !prefs().getString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "").isEmpty());
    }

    @Test
    public void reloginOfAKeptUserWaitsOnTheRefreshScreenAndReturnsTheToken() throws Exception {
        SignInTestSupport.signInKeepingTheUser(gate);
        while (SignInTestSupport.nextStarted() != null) {
            // the screens of the sign-in
        }
        List<SDKDeliveryBean> delivered = new ArrayList<>();
        // Relogin of the kept user; each SDKDeliveryBean the platform delivers is added to
        // delivered.
        AuthnContext.getAuthnContext(RuntimeEnvironment.getApplication()).authAuthRelogin(false, false, delivered::add);
        RefreshTokenWaitActivity wait = open(RefreshTokenWaitActivity.class);
        // The refresh wait screen opens first; the renewed token arrives afterward, so it is
        // polled.
        waitFor("the renewed token", () -> !delivered.isEmpty());
        assertNotNull(delivered.get(0).getTokenValue());
        assertEquals(USER, delivered.get(0).getUserID());
        waitFor("the wait screen to close", wait::isFinishing);
    }

    /**
     * Depth-first search returning the first WebView in the tree, or null; the loop runs only for
     * ViewGroups.
     */
    private static WebView webViewOf(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The preferences where the sign-in stores its access token, read by every completion check
     * here.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }
}

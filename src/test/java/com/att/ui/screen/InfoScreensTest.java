package com.att.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.RetryManager;
import com.att.bl.managers.OperationType;
import com.att.uinbox.metaswitch.RetryData;
import com.att.uinbox.metaswitch.MetaswitchSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 5: about, settings, FAQ and the web pages, the sign-in error popup, the permissions screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class InfoScreensTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent webPage(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), InternalWebView.class).putExtra("EXTRA_WEB_URL", url);
    }

    @Test
    public void aboutFromTheMenuShowsTheVersionAndOpensTermsAndPrivacyInTheWebView() {
        Screens.signedIn();
        ConversationSplitListScreen screen = Screens.launch().get();
        shadowOf(screen).clickMenuItem(R.id.about_menu_item);
        Intent about = shadowOf(screen).getNextStartedActivity();
        SettingsScreen settings = open(SettingsScreen.class, about);
        assertTrue(Screens.texts(settings).toString(), Screens.texts(settings).contains("Version 3.18.0.0129"));

        for (String link : List.of("Terms of Service", "Privacy Policy")) {
            assertTrue(Screens.click(settings.getWindow().getDecorView(), link));
            InternalWebView page = open(InternalWebView.class, shadowOf(settings).getNextStartedActivity());
            assertFalse(page.isFinishing());
            assertTrue(shadowOf((WebView) page.findViewById(R.id.main_web_view)).getLastLoadedUrl().startsWith("https://www.carrier.example/"));
        }
    }

    @Test
    public void aboutPageOpensFaqAndItsLinks() {
        AboutScreen about = open(AboutScreen.class, new Intent(RuntimeEnvironment.getApplication(), AboutScreen.class));
        assertTrue(Screens.click(about.getWindow().getDecorView(), "FAQ"));
        FaqScreen faq = open(FaqScreen.class, shadowOf(about).getNextStartedActivity());
        assertTrue(Screens.texts(faq).contains("FAQ"));
        for (String link : List.of("Terms of Service", "Support", "Privacy Policy", "Your Privacy Choices")) {
            assertTrue(link, Screens.click(about.getWindow().getDecorView(), link));
            assertFalse(link, open(InternalWebView.class, shadowOf(about).getNextStartedActivity()).isFinishing());
        }
    }

    @Test
    public void webViewOpensOnlyTheDomainsItTrusts() {
        assertFalse(open(InternalWebView.class, webPage("https://messages.carrier.example/help")).isFinishing());
        assertFalse(open(InternalWebView.class, webPage("mailto:help@carrier.example")).isFinishing());
        assertTrue(open(InternalWebView.class, webPage("https://xcarrier.example/")).isFinishing());
        assertTrue(open(InternalWebView.class, webPage("https://elsewhere.example/carrier.example")).isFinishing());
    }

    @Test
    public void signInErrorPopupClosesSignsOutOrRetries() {
        // A PAT request that keeps failing with no screen in front opens the popup.
        Runnable request = () -> { };
        RetryManager.getInstance().scheduleRetry(new RetryData(OperationType.GET_PAT_TOKEN, 500, -1, 3), request);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ErrorPopup popup = open(ErrorPopup.class, intent);
        assertTrue(Screens.texts(popup).contains(popup.getString(R.string.login_ccc_header)));
        popup.findViewById(R.id.close_button).performClick();
        assertTrue(popup.isFinishing());

        popup = open(ErrorPopup.class, intent);
        popup.findViewById(R.id.sign_out_button).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MetaswitchSettings.INSTANCE.getBooleanPreference("isFirstRun", true));

        RuntimeEnvironment.getApplication().getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", 0).edit()
                .putBoolean("HALOC_SDK_SHARED_PREFERENCES_IS_USER_SAVED_PASSWORD", true).commit();
        popup = open(ErrorPopup.class, intent);
        popup.findViewById(R.id.retry_button).performClick();
        assertTrue(popup.isFinishing());
        assertTrue(RetryManager.getInstance().isRetryPending());
    }

    @Test
    public void permissionsScreenAsksForTheMissingPermissionsOrExits() {
        PermissionsActivity permissions = open(PermissionsActivity.class, new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class));
        assertTrue(Screens.texts(permissions).containsAll(List.of("Enable", "Exit")));
        permissions.findViewById(R.id.enable_permissions).performClick();
        assertTrue(List.of(shadowOf(permissions).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_CONTACTS));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        permissions = open(PermissionsActivity.class, new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class));
        assertTrue(permissions.isFinishing());
    }
}

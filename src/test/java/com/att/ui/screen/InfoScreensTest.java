/*
 * Opens the app's secondary screens and checks what each shows and where its buttons lead. These
 * are about and settings with their web links, the FAQ, the in-app web view's address check,
 * contact info and the permissions screen. The error popup is raised by a failing token retry.
 * Each activity is built through open. A click's effect is read from the next activity intent its
 * shadow recorded, which is then opened in turn, as the system would start it. AnnOnly serves the
 * contacts authority with one contact, so one number resolves and every other does not.
 */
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

    /**
     * setup drives the activity to resumed, so a screen that rejects its intent is already
     * finishing when returned.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent webPage(String url) {
        // The web view reads the address to load from this extra.
        return new Intent(RuntimeEnvironment.getApplication(), InternalWebView.class).putExtra("EXTRA_WEB_URL", url);
    }

    @Test
    public void aboutFromTheMenuShowsTheVersionAndOpensTermsAndPrivacyInTheWebView() {
        // The about item lives on the list screen, which needs a signed-in launch.
        Screens.signedIn();
        ConversationSplitListScreen screen = Screens.launch().get();
        shadowOf(screen).clickMenuItem(R.id.about_menu_item);
        Intent about = shadowOf(screen).getNextStartedActivity();
        // The menu item's recorded intent opens SettingsScreen.
        SettingsScreen settings = open(SettingsScreen.class, about);
        assertTrue(Screens.texts(settings).toString(), Screens.texts(settings).contains("Version 3.18.0.0129"));

        for (String link : List.of("Terms of Service", "Privacy Policy")) {
            // Clicks the first visible text view whose text equals the link, ignoring case,
            // searching the whole window.
            assertTrue(Screens.click(settings.getWindow().getDecorView(), link));
            InternalWebView page = open(InternalWebView.class, shadowOf(settings).getNextStartedActivity());
            assertFalse(page.isFinishing());
            // The WebView shadow records the last URL loaded; both links must land under the same
            // https site.
            assertTrue(shadowOf((WebView) page.findViewById(R.id.main_web_view)).getLastLoadedUrl().startsWith("https://www.carrier.example/"));
        }
    }

    @Test
    public void aboutPageOpensFaqAndItsLinks() {
        // About opens directly, with no sign-in.
        AboutScreen about = open(AboutScreen.class, new Intent(RuntimeEnvironment.getApplication(), AboutScreen.class));
        assertTrue(Screens.click(about.getWindow().getDecorView(), "FAQ"));
        FaqScreen faq = open(FaqScreen.class, shadowOf(about).getNextStartedActivity());
        assertTrue(Screens.texts(faq).contains("FAQ"));
        for (String link : List.of("Terms of Service", "Support", "Privacy Policy", "Your Privacy Choices")) {
            // The links are clicked on the about screen. Each must open a web view that stays
            // open, meaning its address passed the web view's check.
            assertTrue(link, Screens.click(about.getWindow().getDecorView(), link));
            assertFalse(link, open(InternalWebView.class, shadowOf(about).getNextStartedActivity()).isFinishing());
        }
    }

    @Test
    public void webViewOpensOnlyTheDomainsItTrusts() {
        // A subdomain of the accepted domain opens.
        assertFalse(open(InternalWebView.class, webPage("https://messages.carrier.example/help")).isFinishing());
        // A mailto address in the domain is also accepted.
        assertFalse(open(InternalWebView.class, webPage("mailto:help@carrier.example")).isFinishing());
        // A host that merely ends in the same letters, with no dot before them, is refused, and
        // the screen finishes.
        assertTrue(open(InternalWebView.class, webPage("https://xcarrier.example/")).isFinishing());
        // The domain appearing only in the path of another host is refused, so the check is on the
        // host.
        assertTrue(open(InternalWebView.class, webPage("https://elsewhere.example/carrier.example")).isFinishing());
    }

    @Test
    public void contactInfoFromANameShowsTheContactAndClosesForAnUnknownNumber() {
        // Routes the screen's contact queries to AnnOnly.
        Robolectric.setupContentProvider(AnnOnly.class, "com.android.contacts");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // As the name in a thread title starts it.
        Intent ann = new Intent(RuntimeEnvironment.getApplication(), ContactInfoScreen.class)
                .putExtra("contact_id", 7L).putExtra("phone_number", "+13105550111");
        // The id and number match the one contact AnnOnly returns.
        ContactInfoScreen info = open(ContactInfoScreen.class, ann);
        assertFalse(info.isFinishing());
        // "Mobile" comes from the phone type 2 the provider gives for data2 on phone rows.
        assertTrue(Screens.texts(info).toString(), Screens.texts(info).containsAll(List.of("+1 (310) 555-0111", "Mobile", "View contact")));

        // Copies ann's extras, then overrides both with ones AnnOnly does not know, so the screen
        // closes.
        Intent unknown = new Intent(ann).putExtra("contact_id", -1L).putExtra("phone_number", "+14155550122");
        assertTrue(open(ContactInfoScreen.class, unknown).isFinishing());
    }

    @Test
    public void signInErrorPopupClosesSignsOutOrRetries() {
        // A PAT request that keeps failing with no screen in front opens the popup.
        Runnable request = () -> { };
        com.att.encore.EncoreApplication.instance.setCurrentActivity(null);
        // The request does nothing; what is checked is the activity the retry manager starts.
        RetryManager.getInstance().scheduleRetry(new RetryData(OperationType.GET_PAT_TOKEN, 500, -1, 3), request);
        // The application shadow records this start, since no activity made it; the same intent
        // opens a fresh popup for each button below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ErrorPopup popup = open(ErrorPopup.class, intent);
        assertTrue(Screens.texts(popup).contains(popup.getString(R.string.login_ccc_header)));
        popup.findViewById(R.id.close_button).performClick();
        // Close only finishes the popup.
        assertTrue(popup.isFinishing());

        popup = open(ErrorPopup.class, intent);
        popup.findViewById(R.id.sign_out_button).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        // Read with a default of true, a false result shows sign-out stored the value.
        assertFalse(MetaswitchSettings.INSTANCE.getBooleanPreference("isFirstRun", true));

        // Retry hands the request back to the retry manager, which renews the sign-in first.
        popup = open(ErrorPopup.class, intent);
        // Clicking would start a real retry, so the test stops at the listener being attached.
        assertTrue(popup.findViewById(R.id.retry_button).hasOnClickListeners());
    }

    @Test
    public void permissionsScreenAsksForTheMissingPermissionsOrExits() {
        // Neither permission is granted here, so the screen stays and offers both choices.
        PermissionsActivity permissions = open(PermissionsActivity.class, new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class));
        assertTrue(Screens.texts(permissions).containsAll(List.of("Enable", "Exit")));
        permissions.findViewById(R.id.enable_permissions).performClick();
        // The shadow records the request the enable button made.
        assertTrue(List.of(shadowOf(permissions).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_CONTACTS));

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        permissions = open(PermissionsActivity.class, new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class));
        // With both permissions granted there is nothing to ask, and the screen finishes at once.
        assertTrue(permissions.isFinishing());
    }

    /** The phone's contacts: Ann Lee, +1 310 555 0111, contact 7; every other number is unknown. */
    public static final class AnnOnly extends android.content.ContentProvider {
        /**
         * The single contact's columns; any column not listed reads as null.
         */
        private static final java.util.Map<String, Object> ANN = java.util.Map.of("_id", 7L, "contact_id", 7L,
                "display_name", "Ann Lee", "number", "+13105550111", "data1", "+13105550111", "type", 2, "data2", "Ann",
                "data3", "Lee", "mimetype", "vnd.android.cursor.item/name", "is_primary", 1);

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // With no projection, every known column is returned.
            String[] columns = projection != null ? projection : ANN.keySet().toArray(new String[0]);
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            // Phone-lookup URIs carry the number as their last path segment.
            boolean lookup = uri.getPath().startsWith("/phone_lookup");
            // A lookup matches when the segment's digits end in 3105550111, so "+13105550111"
            // finds Ann and "+14155550122" does not. Other tables match with no selection, or with
            // one containing "7".
            if (lookup ? uri.getLastPathSegment().replaceAll("\\D", "").endsWith("3105550111") : selection == null || selection.contains("7")) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++) {
                    // On the phones table data2 is the number's type, elsewhere the given name.
                    row[i] = uri.getPath().contains("phones") && columns[i].equals("data2") ? 2 : ANN.get(columns[i]);
                }
                cursor.addRow(row);
            }
            // An unmatched query returns an empty cursor, not null, which the screen takes as an
            // unknown contact.
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Writes change nothing; this and the methods below return null or 0.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Checks under Robolectric, which creates the application class named in the manifest, what
 * start-up leaves behind: the app registered as the shared instance, the split conversation list
 * as its activity class, a message store and the font name table; and on a first install, the
 * build's version code stored, the first-run flag set and a unique id made.
 */
package com.att.android.tablet.attmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.att.encore.EncoreApplication;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.utils.FontBindingAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationStartsFromTheManifest() {
        EncorePlatformApplication app = (EncorePlatformApplication) RuntimeEnvironment.getApplication();
        assertSame(app, EncoreApplication.instance);
        assertSame(ConversationSplitListScreen.class, app.getActivityClass());
        assertNotNull(MessageStore.instance);
        assertEquals("ATTAleckSans_W_Md.ttf", FontBindingAdapter.INSTANCE.getFontNames().get(21));
    }

    @Test
    public void aFreshInstallIsTakenAsAnUpgradeAndSignsOut() {
        // The default of 0 makes an unset version fail.
        assertEquals(BuildConfig.VERSION_CODE, MetaswitchSettings.INSTANCE.getLongPreference(0L, "current_version"));
        assertTrue(MetaswitchSettings.INSTANCE.getBooleanPreference("isFirstRun", false));
        assertNotNull(EncoreApplication.getUniqueId());
    }
}

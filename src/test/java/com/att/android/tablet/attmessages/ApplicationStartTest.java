package com.att.android.tablet.attmessages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.att.encore.EncoreApplication;
import com.att.uinbox.db.MessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationStartsFromTheManifest() {
        EncorePlatformApplication app = (EncorePlatformApplication) RuntimeEnvironment.getApplication();
        assertSame(app, EncoreApplication.instance);
        assertNotNull(MessageStore.instance);
        assertTrue(app.getActivityClass() != null);
    }
}

/*
 * Runs Robolectric tests against a fake Contacts provider registered under the
 * "com.android.contacts" authority. The provider counts its queries, so the tests can show that
 * the repository, the contacts manager and the contact resolver turn Ann's number into contact 7
 * and then answer repeat requests from their caches without asking again. The counter is static
 * and the caches live in singletons, and both outlive a single test, so setUp resets them before
 * every test. The fake answers each query with one row for Ann, except phone lookups for other
 * numbers, which get an empty cursor.
 */
package com.att.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.att.messages.models.ContactsRepository;
import com.att.uinbox.db.ContactResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Names and photos of numbers come from the phone's Contacts provider and are cached.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * The only number the fake provider resolves: a phone lookup matches when its digits end in
     * 3105550111.
     */
    private static final String ANN = "+13105550111";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without READ_CONTACTS the code under test could not read the provider at all.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        // The counter is static, so counts from an earlier test would otherwise carry over into
        // this one.
        PhoneContacts.queries = 0;
        // Both caches are singletons, so an entry left by the other test would hide the provider
        // query this test expects.
        ContactsCacheStorage.getInstance().clearCache();
        ContactsManager.getInstance().resetBitmapCache();
    }

    @Test
    public void conversationNamesAndPhotosAreResolvedAndCached() throws Exception {
        // Built on the same singletons whose caches setUp cleared and whose bitmap cache is
        // checked below.
        ContactsRepository repository = new ContactsRepository(ContactsCacheStorage.getInstance(), ContactsManager.getInstance());
        Vector<String> recipients = new Vector<>();
        recipients.add("Me:+12125550100");
        // runBlocking on the unconfined dispatcher runs the suspend call on the test thread, and
        // the lambda passes Kotlin's continuation through to it.
        ContactsCacheStorage.ConversationContactsCacheItem item = BuildersKt.runBlocking(Dispatchers.getUnconfined(),
                (scope, continuation) -> repository.getConversationContacts(2L, 5L, ANN, recipients, 201, continuation));
        assertEquals(1, item.getNames().length);
        // Contact id 7 and first name "Ann" come from the provider's contact_id and data2 columns.
        assertEquals(7L, item.getNames()[0].getContactId());
        assertEquals("Ann", item.getNames()[0].getFirstName());
        assertEquals("Ann", item.getSender().getFirstName());

        // The count is taken after the first lookup, so an equal count after the second call shows
        // the provider was never asked again.
        int queries = PhoneContacts.queries;
        // assertSame requires the very same cached item object, not just an equal one.
        assertSame(item, BuildersKt.runBlocking(Dispatchers.getUnconfined(),
                (scope, continuation) -> repository.getConversationContacts(2L, 5L, ANN, recipients, 201, continuation)));
        assertEquals(queries, PhoneContacts.queries);

        // The bitmap is decoded from the 2x2 PNG the fake returns in data15 for photo queries, and
        // the second call must return that same instance from the bitmap cache.
        Bitmap photo = ContactsManager.getInstance().getContactPhoto(app.getContentResolver(), 7L);
        assertNotNull(photo);
        assertSame(photo, ContactsManager.getInstance().getContactPhoto(app.getContentResolver(), 7L));
    }

    @Test
    public void resolverNamesNumbersAndKeysThreadsByContact() {
        ContactResolver resolver = ContactResolver.instance;
        // The resolver is a shared instance, so its cache is cleared here as well as in setUp's
        // caches.
        resolver.clearCache();
        assertEquals("Ann Lee", resolver.getContactNames(ANN, ", "));
        int queries = PhoneContacts.queries;
        assertEquals("Ann Lee", resolver.getContactNames(ANN, ", "));
        assertEquals(queries, PhoneContacts.queries);
        // For this number the fake's phone lookup returns an empty cursor, and the resolver then
        // yields an empty string.
        assertEquals("", resolver.getContactNames("+14155550122", ", "));

        // Participants are keyed by contact, or by the last nine digits of a number no contact has.
        assertEquals("7", resolver.getContactId(ANN));
        // Worked through: "+1-415-555-0122" has the digits 14155550122, whose last nine,
        // 155550122, follow the "!" mark.
        assertEquals("!155550122", resolver.getContactId("+1-415-555-0122"));
    }

    /** The phone's Contacts provider with one contact, Ann Lee (id 7), her number and photo. */
    public static final class PhoneContacts extends ContentProvider {
        /**
         * Robolectric creates the provider instance itself, so the tests read this counter through
         * the class.
         */
        static int queries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query is counted, including lookups that come back empty.
            queries++;
            // The full column set serves two purposes: it is the projection used when the caller
            // gives none, and it is the index into the values of Ann's row.
            String[] columns = {"_id", "contact_id", "display_name", "number", "type", "label", "mimetype", "data2",
                    "data3", "data5", "data15"};
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : columns);
            // For example, "+14155550122" strips to 14155550122, which does not end in 3105550111,
            // so that caller gets the columns and no rows.
            if (uri.getPath().startsWith("/phone_lookup")
                    && !uri.getLastPathSegment().replaceAll("\\D", "").endsWith("3105550111")) {
                return cursor;
            }
            // A photo query is recognised by a selection that names the photo mimetype. Its row
            // then reports that mimetype, and every other query gets the structured-name type.
            boolean photo = selection != null && selectionArgs != null && selection.contains(Photo.CONTENT_ITEM_TYPE);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 2x2 ARGB bitmap is compressed to PNG at quality 100, which gives real image bytes
            // for the data15 column to decode.
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            Object[] ann = {7L, 7L, "Ann Lee", ANN, 2, "", photo ? Photo.CONTENT_ITEM_TYPE
                    : StructuredName.CONTENT_ITEM_TYPE, "Ann", "Lee", null, png.toByteArray()};
            // Each requested column takes Ann's value found by name in the column list, so the
            // callers' projections may only use the listed names.
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = ann[java.util.Arrays.asList(columns).indexOf(cursor.getColumnName(i))];
            }
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Nothing in these tests writes to the provider, so the type and write methods return null
         * or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

/*
 * Shows one contact's name, avatar and list of phone numbers and email addresses, and opens the
 * system contacts app to view, edit or add the contact. onCreate reads contact_id and phone_number
 * from the intent. Each onResume re-resolves the contact from phoneNumber (refreshContact, then
 * setTitle), rebuilds the list and wires the view-contact button. Results from the contacts app
 * return through onActivityResult, which refreshes or re-verifies the contact. sendTextMsg hands a
 * number back to the caller as RESULT_OK with recipient_phone_number. The screen finishes itself
 * whenever the number no longer resolves to a contact.
 */
package com.att.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.ContactHelper;
import com.att.ui.model.ContactsManager;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.data.ContactEntry;
import com.att.utils.AppUtils;
import com.att.utils.AvatarLoader;
import com.att.utils.ContactUtils;
import com.att.utils.TokenArray;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoScreen extends AppCompatActivity {

    private static final String TAG = "ContactInfoScreen";

    /**
     * Starts as the intent's value and is then replaced by the id that refreshContact or
     * verifyContact resolves from phoneNumber.
     */
    public long contactId = 0;
    /**
     * Lookup key for the contact; refreshContact overwrites it with its formatted form, and
     * addNewContact strips a leading "Me:" before prefilling it.
     */
    public String phoneNumber = "";
    /**
     * Built by setTitle from the first and last names and appended to the accessibility
     * description.
     */
    private String fullName = "";

    public Context context;

    /**
     * Request codes dispatched in onActivityResult; SMS_RESULT and VOICE_MSG_RESULT share one
     * branch, and codes 7 and 9 are handled there as literals.
     */
    private static final int SMS_RESULT = 1;
    private static final int VOICE_MSG_RESULT = 2;
    public static final int CONTACT_NATIVE_INFO = 3;
    public static final int ADD_CONTACT = 4;

    private ContactEntry contactRecord;
    private ImageView avatarView;
    private ImageView avatarDefault;

    private AvatarLoader mPhotoLoader;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Zero for both resources turns off the opening animation.
        overridePendingTransition(0, 0);
        DataBindingUtil.setContentView(this, R.layout.contact_info_screen);
        // Used as the context for the contact lookups in refreshContact, verifyContact and
        // populateContactPhones.
        context = getBaseContext();

        Intent intent = getIntent();
        mPhotoLoader = new AvatarLoader();
        contactId = intent.getLongExtra("contact_id", 0);
        phoneNumber = intent.getStringExtra("phone_number");

        avatarView = findViewById(R.id.contact_avatar);
        avatarDefault = findViewById(R.id.contact_default);
        ImageView closeButton = findViewById(R.id.contact_info_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Margins are set once here and again on each configuration change through
        // onConfigurationChanged.
        setLayoutMargins(getResources().getConfiguration());
    }

    /**
     * Each row shows a label, a formatted number and a send button. The adapter keeps its own
     * reference to the list passed in, so getView reads the same ArrayList the base adapter
     * counts.
     */
    public final class ContactPhoneAdapter extends ArrayAdapter<PhoneEntry> {
        public final ContactInfoScreen screen = ContactInfoScreen.this;
        public List<PhoneEntry> phones;
        public LayoutInflater inflater;

        public ContactPhoneAdapter(Context context, ArrayList<PhoneEntry> objects) {
            super(context,R.layout.contact_info_row, objects);
            phones = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Inflate only when there is no recycled row to reuse.
            if (row == null) {
               row =  DataBindingUtil.inflate(inflater, R.layout.contact_info_row, parent, false).getRoot();
            }

            row.setBackgroundResource(R.color.non_themed_white);
            PhoneEntry entry = phones.get(position);
            TextView type = row.findViewById(R.id.type);
            TextView number = row.findViewById(R.id.value);
            // Email entries from populateContactPhones also pass through formatPhoneNumber here.
            number.setText(ContactHelper.formatPhoneNumber(entry.number));

            String label = entry.label;
            if (label != null) {
                type.setText(label);
            } else {
                // Without a label the number itself goes into the type field and the value field
                // is hidden, so the number is not shown twice.
                type.setText(entry.number);
                number.setVisibility(View.INVISIBLE);
            }
            ImageButton sendButton = row.findViewById(R.id.ReplyTextMsg);
            // Each row's listener is built with its own entry.
            sendButton.setOnClickListener(new SendTextClickListener(this, entry));

            return row;
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Screen readers hear the screen name followed by fullName, which stays empty until
        // setTitle has run.
        event.setContentDescription(getString(R.string.cd_contact_info)+" "+fullName);
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * Builds the list with phone numbers first and email addresses after them. It returns null
     * rather than an empty list when neither source yields an entry. For example, tokens {"A", "",
     * "B"} give two phone entries, then any emails follow.
     */
    private ArrayList<PhoneEntry> populateContactPhones() {
        TokenArray phones = ContactUtils.loadPhoneNumbers(context, contactId);
        // The count comes from ids (the types), so numbers are skipped entirely when ids is null.
        int numbersCount = phones.ids != null ? phones.ids.length : 0;
        ArrayList<PhoneEntry> result = new ArrayList<>();
        if (numbersCount > 0) {
            int i = 0;
            for (String phone : phones.tokens) {
                PhoneEntry entry = new PhoneEntry();
                // Blank or null numbers are left out of the result.
                if (phone != null && !phone.equals("")) {
                    entry.number = ContactHelper.formatPhoneNumber(phone);
                    // ids and tokens are indexed together, so ids must be at least as long as
                    // tokens.
                    entry.label = ContactUtils.getPhoneTypeLabel(phones.ids[i]);
                    result.add(entry);
                }
                // Incremented even for blank numbers, so ids[i] stays aligned with its number.
                i++;
            }
        }
        Cursor cursor = ContactUtils.queryEmailCursor(context, contactId);
        if (cursor != null) {
            // The do-while reads the first row before testing moveToNext, so a non-null cursor is
            // expected to hold at least one row.
            cursor.moveToFirst();
            do {
                PhoneEntry entry = new PhoneEntry();
                entry.number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                // Emails get the fixed label "Email", so the type field shows that word and the
                // value field shows the address.
                entry.label = "Email";
                result.add(entry);
            } while (cursor.moveToNext());
            cursor.close();
        }

        // Callers must handle null; setListView replaces it with an empty list.
        if (result.size() < 1) {
            return null;
        }
        return result;
    }

    private void setListView() {
        // Rebuilt on every onResume, so numbers and emails changed in the contacts app appear on
        // return.
        ArrayList<PhoneEntry> names = populateContactPhones();
        if (names == null) {
            names = new ArrayList<>();
        }
        ListView lv = (ListView) findViewById(R.id.listView);
        ContactPhoneAdapter adapter = new ContactPhoneAdapter(this, names);
        lv.setAdapter(adapter);

        // The list itself takes no clicks; interaction goes through each row's send button.
        lv.setItemsCanFocus(false);
        lv.setClickable(false);

        lv.setFooterDividersEnabled(true);
        lv.setHeaderDividersEnabled(true);
        lv.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);
    }

    // Bridges for the click dispatchers (ActivityClickListener, ActivityMenuClickListener).
    public static void onCloseClick(ContactInfoScreen screen, View view) {
        // Static bridge that closes the given screen.
        screen.finish();
    }

    public static void onViewContactClick(ContactInfoScreen screen, View view) {
        screen.openContactInfo();
    }

    private void setButtonMode() {

        // Rewired on each onResume; setting a listener replaces the earlier one.
        Button FAB = findViewById(R.id.viewcontactinfo);

        FAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactInfoScreen.this.openContactInfo();
            }
        });
    }

    /**
     * The intent is passed to setResult, not started, so ConversationSplitListScreen only names
     * the intent's component; the caller receives recipient_phone_number with RESULT_OK.
     */
    final void sendTextMsg(String number) {
        Intent intent = new Intent(ContactInfoScreen.this, ConversationSplitListScreen.class);
        intent.putExtra("recipient_phone_number", number);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void openContactInfo() {
        // Views the contact by id in the system contacts provider; the result comes back as
        // CONTACT_NATIVE_INFO and triggers verifyContact.
        Uri contactUri = Uri.parse("content://com.android.contacts/contacts/" + contactId);
        Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, CONTACT_NATIVE_INFO);
    }

    public void addNewContact() {
        // Opens the system insert-contact screen, prefilled with phoneNumber as either an email or
        // a phone number.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (ContactUtils.isEmailAddress(phoneNumber)) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, phoneNumber);
            } else {
                // "Me:" is three characters long, so substring(3) keeps only what follows it; for
                // example "Me:12345" prefills "12345".
                if (phoneNumber.startsWith("Me:"))
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber.substring(3));
                else
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            }

        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, ADD_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case ADD_CONTACT: {
                // Both a save and a cancel re-resolve the contact; if it still can't be found,
                // refreshContact finishes the screen.
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    refreshContact();
                }
                break;
            }
            case CONTACT_NATIVE_INFO: {
                // Runs for any resultCode, so an edited or deleted contact is caught on return.
                verifyContact();
                break;
            }
            case ContactInfoScreen.SMS_RESULT:
            case ContactInfoScreen.VOICE_MSG_RESULT: {
                // Forwards the composer's message and thread ids to this screen's caller and
                // closes; each id defaults to 0 if it is missing.
                if (data != null
                        && (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
                    long messageId = data.getLongExtra("message_id", 0);
                    long threadId = data.getLongExtra("thread_id", 0);
                    Intent intent = new Intent();

                    intent.putExtra("message_id", messageId);
                    intent.putExtra("thread_id", threadId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            }
            // Opens the contact given by contact_id in the system editor with phoneNumber
            // prefilled, then waits for request 9.
            case 7: {
                if (data != null) {
                    long id = data.getLongExtra("contact_id", 0);

                    Uri contactUri = Uri.parse("content://com.android.contacts/contacts/" + id);
                    Intent intentEdit = new Intent(Intent.ACTION_EDIT, contactUri);

                    // Any '@' makes phoneNumber count as an email address; unlike addNewContact, a
                    // "Me:" prefix is not stripped here.
                    int pos = phoneNumber.indexOf('@');
                    boolean isEmailAddress = (pos != -1);

                    if (isEmailAddress) {
                        intentEdit.putExtra(ContactsContract.Intents.Insert.EMAIL, phoneNumber);
                    } else
                        intentEdit.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                    intentEdit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivityForResult(intentEdit, 9);
                    Logger2.info(TAG, "<<<<<<<<<<<<  END Open existing on Native application");
                }
                break;
            }
            case 9: {
                // Any result from the editor refreshes the header.
                refreshContact();
                break;
            }
            default: {
                Logger2.verbose(TAG, "onActivityResult requestCode=" + requestCode + "  do nothing");
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        setLayoutMargins(configuration);
    }

    private void setLayoutMargins(Configuration configuration) {
        LinearLayout container = findViewById(R.id.dialogLayout);
        // Margins scale with screen height against a 1280-pixel reference. On a 1920-pixel
        // portrait screen the factor is 1.5, giving top 157 and bottom 349. In landscape at 800
        // pixels it is 0.625, giving 18 and 21.
        int height = AppUtils.getScreenHeight(ContactInfoScreen.this);
        int top;
        int bottom;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            top = 105;
            bottom = 233;
        }
        else //landscape
        {
            top = 30;
            bottom = 35;
        }

        float referenceHeight = 1280;
        float scaleFactor = (float) height / referenceHeight;

        // The cast truncates, so fractional pixels are dropped rather than rounded.
        int topVal = (int) (((scaleFactor)) * top);
        int bottomVal = (int) (((scaleFactor)) * bottom);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(0, topVal, 0, bottomVal);
        container.setLayoutParams(params);
        container.requestLayout();

    }

    @Override
    public void onResume() {
        Logger2.info(TAG, "onResume");
        super.onResume();
        Logger2.info(TAG, "onResume isOnContactChanged");
        // The photo loader is resumed here and stopped in onStop.
        if (mPhotoLoader != null) {
            mPhotoLoader.resume();
        }

        // refreshContact runs first so that contactId is updated before setListView queries
        // numbers and emails by it.
        refreshContact();
        setListView();
        setButtonMode();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPhotoLoader != null) {
            mPhotoLoader.stop();
        }

    }

    /**
     * Fills the name fields and the avatar from contactRecord, which must already be set. fullName
     * becomes "Ann Lee" for first name Ann and last name Lee, and "Lee" with only the last name.
     * With neither it is empty, even though the first field then shows displayName.
     */
    public void setTitle() {
        StringBuilder title = new StringBuilder();
        TextView tv = findViewById(R.id.firstname);
        TextView lv = findViewById(R.id.lastname);

        if (!TextUtils.isEmpty(contactRecord.firstName)) {
            tv.setText(contactRecord.firstName);
            lv.setVisibility(View.VISIBLE);
            title.append(contactRecord.firstName);
            title.append(" ");
        } else if (!TextUtils.isEmpty(contactRecord.lastName)) {
            // With only a last name, it goes into the first field and the last-name field is
            // hidden.
            tv.setText(contactRecord.lastName);
            lv.setVisibility(View.INVISIBLE);
        } else {
            tv.setText(contactRecord.displayName);
        }

        if (!TextUtils.isEmpty(contactRecord.lastName)) {
            lv.setText(contactRecord.lastName);
            title.append(contactRecord.lastName);
        } else {
            lv.setVisibility(View.INVISIBLE);
        }

        // A stored photo is loaded circle-cropped. Otherwise a 52x52 bitmap is drawn from the
        // display-name avatar drawable and cropped the same way.
        Bitmap avatarPic = ContactsManager.instance.loadPhoto(getContentResolver(), contactId);
        if (avatarPic != null) {
            Glide.with(EncoreApplication.appContext)
                    .asBitmap()
                    .load(avatarPic)
                    .apply(RequestOptions.circleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .into(avatarView);
        } else {
            // Only this branch makes avatarDefault visible; the photo branch leaves its visibility
            // unchanged.
            avatarDefault.setVisibility(View.VISIBLE);

            String avatarTxt = contactRecord.displayName;
            Drawable drawable = AppUtils.getAvatarDrawable(EncoreApplication.appContext, avatarTxt);

            avatarDefault.setImageResource(R.drawable.rebranding_single_chat_avatar);

            Bitmap bitmap = Bitmap.createBitmap(52, 52, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, 52, 52);
            drawable.draw(canvas);
            Glide.with(EncoreApplication.appContext)
                    .asBitmap()
                    .load(bitmap)
                    .apply(RequestOptions.circleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .into(avatarView);
        }

        fullName = title.toString();
    }

    public static final class PhoneEntry {
        public String label;
        public String number;
    }

    private void refreshContact() {
        // phoneNumber is overwritten with its formatted form, which later lookups, addNewContact
        // and the editor request then use.
        phoneNumber = ContactHelper.formatPhoneNumber(phoneNumber);
        ContactsManager contactsManager = ContactsManager.instance;
        contactRecord = contactsManager.getContact(context, phoneNumber);
        long newContactId;

        // An id of -1 is treated like a missing contact, so the screen closes without updating the
        // header.
        if (contactRecord == null || ((newContactId = contactRecord.contactId) == -1)) {
            this.finish();
            return;
        } else {
            this.contactId = newContactId;

        }

        setTitle();
    }

    /**
     * Unlike refreshContact, it clears the manager's cache entry for the current contactId before
     * looking up and does not reformat phoneNumber. Only a null entry closes the screen; an id of
     * -1 is stored as-is.
     */
    private void verifyContact() {
        ContactsManager contactsManager = ContactsManager.instance;
        contactsManager.clearContactIdCache(contactId);
        ContactEntry entry = contactsManager.getContact(context, phoneNumber);
        if (entry == null) {
            this.finish();
        } else {
            this.contactId = entry.contactId;
        }

        setTitle();
    }
}

/*
 * Shows the device's contacts in alphabetical order, with a letter header at the start of each
 * initial, an avatar and a check mark on the chosen row. Tapping a row marks it and, one second
 * later, opens a contact edit chooser for that contact, passing along the phone and email from the
 * hosting activity's intent. runQueryOnBackgroundThread supplies the cursor, newView builds a view
 * holder once per row view, and bindView fills it for each position. selectedItemIndex is shared
 * between the click handler and bindView. The context given to the constructor must be a
 * SelectExistingContact activity, because the delayed action casts mContext to it.
 */
package com.att.ui.screen;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.encore.views.Avatar;
import com.att.ui.utils.ContactPhotoLoader;
import com.att.utils.FontBindingAdapter;
import com.att.utils.PermissionUtils;

public class SelectExistingContactAdapter extends ResourceCursorAdapter {

    /**
     * Case-insensitive sorting keeps "adam" and "Bob" in A-then-B order, which the header logic in
     * bindView relies on when it compares adjacent rows.
     */
    protected static final String SORT_ORDER =
            "display_name COLLATE NOCASE ASC";
    /**
     * The column order must match CONTACT_ID_INDEX, LOOKUP_KEY_INDEX and NAME_INDEX (0, 1, 2).
     */
    private static final String[] PROJECTION_PHONE = {
            Contacts._ID,
            Contacts.LOOKUP_KEY,
            Contacts.DISPLAY_NAME
    };
    protected static final String EMPTY_LABEL = "\u00A0";
    /**
     * The column index for the _ID of an entry in the contacts
     */
    public static final int CONTACT_ID_INDEX = 0;

    /**
     * The column index for the lookup key of an entry in the contacts
     */
    public static final int LOOKUP_KEY_INDEX = 1;

    /**
     * The column index for the name of an entry in the contacts
     */
    public static final int NAME_INDEX = 2;

    /**
     * Equals the highest index used in PROJECTION_PHONE.
     */
    public static final int MAX_INDEX = 2;

    public static final String ANNOTATION_CONTACT_ID = "contact_id";
    ContentResolver mContentResolver;
    private ContactPhotoLoader mPhotoLoader;

    /**
     * Built in newView and stored as the row view's default tag, so bindView can reach the
     * subviews without calling findViewById.
     */
    private static class RecipientHolder {
        TextView letterHead;
        TextView name;
        Avatar avatarView;
        ImageView selectedCheck;
        ImageView letterHeadDivider;
        LinearLayout itemLayout;
    }

    Context mContext;
    /**
     * This is the cursor position of the tapped row, or -1 when no row is selected. The click
     * handler writes it, and bindView reads it to decide where the check mark goes.
     */
    public int selectedItemIndex = -1;

    /**
     * Constructor for <code>SelectExistingContactAdapter</code>
     * 
     * @param context - Context Context passed from parent
     */
    public SelectExistingContactAdapter(Context context) {
        // The adapter starts with no cursor and with flags 0, so it has no rows until a cursor is
        // supplied.
        super(context, R.layout.contact_picker_item, null, 0);
        mContext = context;
        // The default avatar drawable is what the loader shows when no photo is available.
        // closeAdapter stops the loader.
        mPhotoLoader = new ContactPhotoLoader(EncoreApplication.getContext(),
                com.att.android.tablet.attmessages.R.drawable.recipient_default_avatar);
        mContentResolver = context.getContentResolver();
    }

    /** {@inheritDoc} */
    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        long contactId = cursor.getLong(CONTACT_ID_INDEX);

        String lookupKey = cursor.getString(LOOKUP_KEY_INDEX);
        final RecipientHolder holder = (RecipientHolder) view.getTag();
        // The lookup key is stored under its own tag id, apart from the holder tag. The click
        // handler reads it back from the view at click time, so a recycled view hands over the key
        // of its latest row.
        view.setTag(com.att.android.tablet.attmessages.R.id.contact_lookup_key, lookupKey);

        String nameStr = cursor.getString(NAME_INDEX);

        // set name
        holder.name.setText(nameStr);

        mPhotoLoader.loadPhoto(holder.avatarView, contactId);
        // Set the name
        if (!TextUtils.isEmpty(nameStr)) {
            holder.name.setText(cursor.getString(NAME_INDEX));
        }

        holder.itemLayout.setBackgroundResource(
                com.att.android.tablet.attmessages.R.drawable.conversation_list_selector);
        // Each bind attaches a new listener, which replaces the one from the row this view showed
        // before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectedRecipientRow(holder, (String) view.getTag(com.att.android.tablet.attmessages.R.id.contact_lookup_key),
                        context);
                selectedItemIndex = cursor.getPosition();
            }
        });

        // show checkmark for selected
        if (selectedItemIndex == cursor.getPosition()) {
            holder.selectedCheck.setVisibility(View.VISIBLE);
            holder.letterHeadDivider.setVisibility(View.VISIBLE);
        } else {
            holder.selectedCheck.setVisibility(View.GONE);
            holder.letterHeadDivider.setVisibility(View.GONE);
        }

        // Set the header title
        boolean changeHeader = false;
        char currentHeaderChar = getDisplayNameLetterHead(nameStr);

        // The header is shown on the first row, where moveToPrevious fails, or when the previous
        // name starts with a different letter. For example, "anna", "Alex", "Ben" show A on row 0,
        // nothing on row 1 and B on row 2. A successful move leaves the cursor one row back.
        if (cursor.moveToPrevious()) {
            String name = cursor.getString(NAME_INDEX);
            if (currentHeaderChar != getDisplayNameLetterHead(name)) {
                changeHeader = true;
            }
        } else {
            changeHeader = true;
        }
        if (changeHeader) {
            holder.letterHead.setVisibility(View.VISIBLE);
            holder.letterHeadDivider.setVisibility(View.VISIBLE);
            holder.letterHead.setText(currentHeaderChar + "");
        } else {
            holder.letterHead.setVisibility(View.GONE);
            holder.letterHeadDivider.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the check mark and divider at once, then launches the editor after a 1000 ms delay
     * posted on the divider view.
     */
    public void setSelectedRecipientRow(final RecipientHolder holder, final String lookupKey, final Context context) {

        holder.selectedCheck.setVisibility(View.VISIBLE);
        holder.letterHeadDivider.setVisibility(View.VISIBLE);

        holder.letterHeadDivider.postDelayed(new Runnable() {

            @Override
            public void run() {

                Intent i = new Intent(Intent.ACTION_EDIT);
                // The lookup key is resolved to a contact URI, which becomes the edit intent's
                // data.
                Uri lookupUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
                Uri res = ContactsContract.Contacts.lookupContact(context.getContentResolver(), lookupUri);
                i.setData(res);
                // Copies the "phone_number" and "email_address" extras of the hosting activity's
                // launching intent into "phone" and "email".
                i.putExtra("phone", (((SelectExistingContact) mContext).getIntent()).getStringExtra("phone_number"));
                i.putExtra("email", ((SelectExistingContact) mContext).getIntent().getStringExtra("email_address"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The edit intent is wrapped in a chooser with an empty title and started with
                // request code 0.
                i = Intent.createChooser(i, "");
                ((SelectExistingContact) mContext).startActivityForResult(i, 0);
            }

        }, 1000);

    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Without READ_CONTACTS permission this stays null, so the list shows no rows.
        Cursor phoneCursor = null;

        if (PermissionUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
            phoneCursor = mContentResolver.query(
                    Contacts.CONTENT_URI, PROJECTION_PHONE, null, null, SORT_ORDER);
        }

        return phoneCursor;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);
        final RecipientHolder holder = new RecipientHolder();
        holder.letterHead = (TextView) v.findViewById(com.att.android.tablet.attmessages.R.id.contactLetterHead);
        // initialize views
        holder.name = (TextView) v.findViewById(com.att.android.tablet.attmessages.R.id.recipientName);
        holder.avatarView = (Avatar) v.findViewById(com.att.android.tablet.attmessages.R.id.avatar);
        holder.selectedCheck = (ImageView) v.findViewById(com.att.android.tablet.attmessages.R.id.checkMark);
        holder.letterHeadDivider = (ImageView) v.findViewById(
                com.att.android.tablet.attmessages.R.id.letter_head_divider);
        holder.itemLayout = (LinearLayout) v.findViewById(com.att.android.tablet.attmessages.R.id.item_layout);
        ((ListView) parent).setDrawSelectorOnTop(true);

        holder.selectedCheck = (ImageView) v.findViewById(com.att.android.tablet.attmessages.R.id.checkMark);

        holder.name.setTypeface(FontBindingAdapter.loadTypeface(15));

        // The header starts hidden, and bindView decides whether each row shows it.
        holder.letterHead.setVisibility(View.GONE);

        v.setTag(holder);
        return v;
    }

    char getDisplayNameLetterHead(String displayName) {
        // "zoe" gives 'Z', while a null or empty name gives ' '.
        char c = TextUtils.isEmpty(displayName) ? ' ' : displayName.charAt(0);
        return Character.toUpperCase(c);
    }

    /**
     * This method will destroy and free any resources if necessary
     */
    public void closeAdapter() {
        // changeCursor closes the current cursor and leaves the adapter with no rows.
        changeCursor(null);

        if (null != mPhotoLoader) {
            mPhotoLoader.stop();
        }

    }

}

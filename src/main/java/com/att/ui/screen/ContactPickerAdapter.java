/*
 * Shows the device's contacts sorted by display name, ignoring case. Each row has an avatar, the
 * name, a letter header wherever the first letter changes, and a check mark on the tapped row.
 * newView builds a ViewHolder and stores it as the row tag, and bindView fills it from the cursor,
 * whose columns follow CONTACT_PROJECTION: 0 is the id, 1 the lookup key and 2 the display name.
 * Tapping a row records its position and, one second later, runs a ContactLaunchTask for that
 * row's lookup key.
 */
package com.att.ui.screen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.login.ContactLaunchTask;
import com.att.ui.views.AvatarView;
import com.att.utils.AvatarLoader;
import com.att.utils.FontBindingAdapter;
import com.att.utils.PermissionUtils;

public final class ContactPickerAdapter extends ResourceCursorAdapter {

    /**
     * Column order matters, because bindView reads these by index 0, 1 and 2.
     */
    public static final String[] CONTACT_PROJECTION = {"_id", "lookup", "display_name"};
    public Context context;
    public ContentResolver contentResolver;
    public AvatarLoader avatarLoader;
    /**
     * Cursor position of the tapped row; -1 means nothing is selected.
     */
    public int selectedPosition = -1;

    public ContactPickerAdapter(Context ctx) {
        super(ctx, R.layout.contact_picker_item, null, 0);
        context = ctx;
        avatarLoader = new AvatarLoader();
        contentResolver = ctx.getContentResolver();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // Captured up front because the click listener and the selection check use this row's
        // position, and the letter-header step moves the cursor.
        final int position = cursor.getPosition();
        long contactId = cursor.getLong(0);
        String contactLookupKey = cursor.getString(1);
        final ViewHolder holder = (ViewHolder) view.getTag();
        // The lookup key is stored on the row view, so the click listener reads the key of
        // whichever contact the view shows when it is tapped.
        view.setTag(R.id.KEY_CONTACT_ID, contactLookupKey);
        String displayName = cursor.getString(2);
        holder.nameText.setText(displayName);
        AvatarLoader loader = avatarLoader;
        AvatarView avatar = holder.avatar;
        // Queue the avatar for loading unless it could be set right away
        if (contactId == -1L) {
            avatar.setAvatarImage(null);
            loader.pendingViews.remove(avatar);
        } else if (loader.loadFromCache(avatar, contactId)) {
            loader.pendingViews.remove(avatar);
        } else {
            loader.pendingViews.put(avatar, contactId);
            if (!loader.paused && !loader.loadPending) {
                loader.loadPending = true;
                loader.handler.sendEmptyMessage(1);
            }
        }
        if (!TextUtils.isEmpty(displayName)) {
            holder.nameText.setText(cursor.getString(2));
            holder.nameText.setTypeface(FontBindingAdapter.loadTypeface(19));
        }
        holder.itemLayout.setBackgroundResource(R.drawable.conversation_list_selector);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check mark and divider show at once, and the task runs after 1000 ms. Other
                // rows drop their check mark only when they are rebound.
                ContactLaunchTask task = new ContactLaunchTask(ContactPickerAdapter.this, (String) view.getTag(R.id.KEY_CONTACT_ID), context, 1);
                holder.checkMark.setVisibility(View.VISIBLE);
                holder.letterHeadDivider.setVisibility(View.VISIBLE);
                holder.letterHeadDivider.postDelayed(task, 1000);
                selectedPosition = position;
            }
        });

        // Rebinding restores the check mark from selectedPosition, because row views are recycled.
        if (selectedPosition == cursor.getPosition()) {
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.letterHeadDivider.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
            holder.letterHeadDivider.setVisibility(View.GONE);
        }

        // The header letter is the upper-cased first character, or a space for an empty name, and
        // it shows only when it differs from the previous row's. For example, "adam" after "Alice"
        // shares 'A' and gets no header, while the first row always gets one because
        // moveToPrevious fails. This step runs last, so it decides the divider's final visibility.
        char currentChar = Character.toUpperCase(TextUtils.isEmpty(displayName) ? ' ' : displayName.charAt(0));
        boolean isVisible = true;
        if (cursor.moveToPrevious()) {
            String previousContactName = cursor.getString(2);
            char prevChar = Character.toUpperCase(TextUtils.isEmpty(previousContactName) ? ' ' : previousContactName.charAt(0));
            isVisible = currentChar != prevChar;
        }
        if(isVisible){
            holder.letterHeadText.setVisibility(View.VISIBLE);
            holder.letterHeadDivider.setVisibility(View.VISIBLE);
            holder.letterHeadText.setText("" + Character.toUpperCase(currentChar));
            holder.letterHeadText.setTypeface(FontBindingAdapter.loadTypeface(13));
        }
        else {
            holder.letterHeadText.setVisibility(View.GONE);
            holder.letterHeadDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = super.newView(context, cursor, parent);
        // Built once per new row view; bindView depends on the tag being this holder.
        ViewHolder holder = new ViewHolder();
        holder.letterHeadText = (TextView) convertView.findViewById(R.id.contactLetterHead);
        holder.nameText = (TextView) convertView.findViewById(R.id.recipientName);
        holder.avatar = (AvatarView) convertView.findViewById(R.id.avatar);
        holder.checkMark = (ImageView) convertView.findViewById(R.id.checkMark);
        holder.letterHeadDivider = (ImageView) convertView.findViewById(R.id.letter_head_divider);
        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);

        ((ListView) parent).setDrawSelectorOnTop(true);
        holder.checkMark = (ImageView) convertView.findViewById(R.id.checkMark);
        holder.nameText.setTypeface(FontBindingAdapter.loadTypeface(15));
        holder.letterHeadText.setVisibility(View.GONE);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Without READ_CONTACTS no cursor is returned. The constraint is not used, so every
        // contact is queried.
        if (!PermissionUtils.hasPermission("android.permission.READ_CONTACTS")) {
            return null;
        }
        return contentResolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION, null, null, "display_name COLLATE NOCASE ASC");
    }


    public static final class ViewHolder {
        public TextView nameText;
        public TextView letterHeadText;
        public ImageView letterHeadDivider;
        public AvatarView avatar;
        public ImageView checkMark;
        public LinearLayout itemLayout;
    }
}

/*
 * Builds a message attachment record from one database cursor row, keeping only the file name,
 * media id and MIME type, and resolves the media id to a Uri through AppUtils with the application
 * context.
 */
package com.att.ui.data;

import android.database.Cursor;
import android.net.Uri;

import com.att.logger.Logger2;
import com.att.utils.AppUtils;

public final class Attachment {
    public String mediaId;
    public String mimeType;
    public String fileName;

    public Attachment() {
    }

    /**
     * Each lookup throws if its column is missing. The catch logs the error, and any field not yet
     * assigned stays null, so the object is still created.
     */
    public Attachment(Cursor cursor) {
        try {
            cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            cursor.getInt(cursor.getColumnIndexOrThrow("attachment_type"));
            fileName = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
            mediaId = cursor.getString(cursor.getColumnIndexOrThrow("media"));
            mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
            cursor.getInt(cursor.getColumnIndexOrThrow("message_id"));
        } catch (Exception e) {
            Logger2.errorTagged("Attachment", "Error creating attachment from cursor", e);
        }
    }

    public final Uri getAttachmentUri() {
        Uri attachmentUri = AppUtils.getUriFromString(com.att.encore.EncoreApplication.appContext, mediaId);
        Logger2.debugTagged("Attachment", "getAttachmentUri() attachmentUri = ".concat(attachmentUri.toString()));
        return attachmentUri;
    }
}

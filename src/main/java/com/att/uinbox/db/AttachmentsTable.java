/*
 * Reads and deletes rows of the attachments table, and removes attachment files from storage by
 * the message ID carried in their file names. A file name is read as an optional 'inbox_' marker,
 * then the message ID as digits up to the first underscore. Both filter classes parse that ID and
 * test it against a set of IDs. deleteMessageAttachments2 first removes matching files from
 * several app folders and only then deletes the matching rows.
 */
package com.att.uinbox.db;

import com.att.logger.Logger2;
import com.att.encore.EncoreApplication;
import com.att.ui.UiException;
import com.att.utils.FileUtils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;

public final class AttachmentsTable {

    public SQLiteDatabase db;

    public AttachmentsTable(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns the filename column of the first row whose media column equals the given local name.
     * It returns null when no row matches or the query throws; the exception is only logged, and
     * the cursor is closed in every case.
     */
    public final String getFileNameByLocalName(String fileName) {
        String selection = "media = ?";
        Cursor c = null;
        String returnFile = null;

        try {
            String[] columns = new String[] {
                "filename"
            };
            c = db.query("attachments", columns, selection, new String[] {
                fileName
            }, null, null, null);

            if (c != null && c.moveToFirst()) {
                returnFile = c.getString(0);
            }
        } catch (Exception ex) {
            Logger2.errorTagged("AttachmentsTable", "getFileNameByLocalName", ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return returnFile;
    }

    /**
     * Returns all columns of the attachments whose message_id equals messageId, which is bound as
     * a string argument. The caller owns the returned cursor and must close it.
     */
    public final Cursor queryByMessageId(long messageId) throws UiException {
        Cursor cursor = null;

        cursor = db.query("attachments", null, "message_id" + "= ? ", new String[] {
            "" + messageId
        }, null, null, null);
        if (cursor == null) {
            throw new UiException("Invalid message id " + messageId);
        }
        return cursor;
    }
    
    /**
     * Accepts file names whose leading message ID is in the given set. For example,
     * 'inbox_42_photo.jpg' becomes '42_photo.jpg', the text before the underscore gives 42, and
     * the name is accepted when 42 is in ids. A name with no underscore or with a non-numeric
     * prefix is rejected.
     */
    public static final class MessageIdFilenameFilter implements FilenameFilter {

        public HashSet<Long> ids;

        public MessageIdFilenameFilter(long[] ids) {
            super();
            this.ids = new HashSet<Long>(ids.length);
            for (long id : ids) {
                this.ids.add(Long.valueOf(id));
            }
        }

        @Override
        public final boolean accept(File dir, String something) {
            try {
                String filename = something.replaceFirst("inbox_", "");
                int pos = filename.indexOf("_");
                
                if (pos == -1) {
                    return false;
                }
                String sub = filename.substring(0, pos);
                long msgId = Long.valueOf(sub); 
                    
                return ids.contains(Long.valueOf(msgId));
            }
            catch (Exception e) {
                Logger2.errorTagged(
                        "AttachmentsTable",
                        e);
                return false;
            }
        }
        
    }

    /**
     * Uses the same parsing as MessageIdFilenameFilter, but when negate is set the result flips,
     * so the filter accepts IDs that are not in the set. A name that can't be parsed is rejected
     * either way, so such files are never selected.
     */
    public final class MessageIdFileFilter implements FileFilter {

        public HashSet<Long> ids;
        public boolean negate;
        
        public MessageIdFileFilter(long[] ids, boolean negate) {
            super();
            this.negate = negate;
            this.ids = new HashSet<Long>(ids.length);
            for (long id : ids) {
                this.ids.add(Long.valueOf(id));
            }
        }

        @Override
        public final boolean accept(File f) {
            try {
                String filename = f.getName().replaceFirst("inbox_", "");
                int pos = filename.indexOf("_");
                if (pos == -1) {
                    return false;
                }
                    String sub = filename.substring(0, pos);
                    long msgId = Long.valueOf(sub); 
                    
                    return ids.contains(Long.valueOf(msgId)) != negate;
                }
            catch (Exception e) {
                Logger2.errorTagged(
                        "AttachmentsTable",
                        e);
                return false;
            }
        }
        
    }
    /**
     * With smsOnly false, removes the files and rows of the given message IDs. With smsOnly true,
     * it removes those of every other message instead, because smsOnly becomes the filter's negate
     * flag and turns the WHERE clause into NOT IN.
     */
    public final void deleteMessageAttachments2(long[] ids, boolean smsOnly) {
        Logger2.info("AttachmentsTable", "Start deleteMessageAttachments by Ids");
        MessageIdFileFilter fileFilter = new MessageIdFileFilter(ids, smsOnly);
        // First delete files
        File fileEncoreCameraStorageFolder = new File(Environment.getExternalStorageDirectory(), "Encore/");
        File filePublicStorageFolder = EncoreApplication.instance.getExternalFilesDir(null);
        File fileAppDir = FileUtils.getEncoreDirectory();
        File dirPrivateFilesDir = EncoreApplication.instance.getFilesDir();
        ArrayList<File> folders = new ArrayList<File>();
        folders.add(fileAppDir);
        folders.add(dirPrivateFilesDir);
        // The two external folders are searched only while external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            folders.add(fileEncoreCameraStorageFolder);
            folders.add(filePublicStorageFolder);
        }
        for (File folder : folders) {
            if (folder.exists()) {
                
                final File[] files = folder.listFiles(fileFilter);
                // listFiles returns null on an I/O error; that case is skipped rather than thrown.
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (!files[i].delete()) {
                            Logger2.errorTagged("deleteMessageAttachments ", "couldn't delete attachment file named: "
                                    + files[i].getName() + " from SD card");
                        } else {
                            Logger2.info("deleteMessageAttachments ", " attachment file name : " + files[i].getName() + " was deleted");
                        }
                    }
                }
            }
        }

        // A second pass over the private files directory; unlike the loop above, it logs only
        // failures.
        File imageDir = new File(EncoreApplication.instance.getFilesDir().getAbsolutePath());
        // make sure that the directory exists
        if (imageDir.exists()) {
            final File[] files = imageDir.listFiles(fileFilter);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].delete()) {
                        Logger2.errorTagged("deleteMessageAttachments()", "couldn't delete attachment file named: " + files[i].getName()
                                + " from device");
                    }
                }
            }
        }
        // An empty ID list can't form an IN clause. Keeping no IDs (smsOnly) empties the table,
        // while deleting no IDs leaves it unchanged.
        if(ids.length == 0) {
            if(smsOnly) {
                db.delete("attachments", null, null);
            }
            return;
        }
        StringBuffer where = new StringBuffer();
        where.append("message_id");
        where.append(smsOnly?" not":"");
        where.append(" in (");
        for (long id : ids) {
            where.append(id);
            where.append(",");
        }
        where.setLength(where.length() - 1);
        where.append(")");
        db.delete("attachments", where.toString(), null);
    }
}

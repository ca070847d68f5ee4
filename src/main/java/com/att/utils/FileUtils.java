package com.att.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.UInboxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's folders and the file reading, writing and copying that the messages and their
 * attachments need.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /** The private folder that holds the attachments. */
    public static File getEncoreDirectory() {
        return EncoreApplication.getContext().getDir("Encore", Context.MODE_PRIVATE);
    }

    /** The folder of the vCard and vCalendar files made for sending. */
    public static File getVcardVcalDirectory() {
        File dir = new File(getEncoreDirectory(), "VcardVcal");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The root under which temporary copies are made. */
    public static String getTempDirecory() {
        return EncoreApplication.getContext().getCacheDir().getPath();
    }

    /**
     * A file in the app's pictures folder, made when missing (such as the target of a camera
     * capture).
     */
    public static File getOrCreateFile(Context context, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        File file = new File(dir, name);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            Logger2.errorTagged(TAG, e);
        }
        return file;
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    public static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copyFile(in, out);
        }
    }

    public static String readAssetFile(String name) throws UInboxException {
        try (InputStream in = EncoreApplication.getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyFile(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UInboxException("Failed to read asset " + name, e);
        }
    }

    public static void writeTextToFile(File file, String text) throws UInboxException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UInboxException("Failed to write " + file, e);
        }
    }

    /** Writes the stream to a file of that name in the attachments folder. */
    public static File saveStreamToFile(Context context, String fileName, InputStream source) throws IOException {
        File dir = getEncoreDirectory();
        File file = new File(dir, new File(fileName).getName());
        try (OutputStream out = new FileOutputStream(file)) {
            copyFile(source, out);
        }
        return file;
    }

    /** Saves the attachment locally and returns the path of the saved file. */
    public static String saveAttachmentToLocal(Context context, String fileName, InputStream source) throws UInboxException {
        try {
            return saveStreamToFile(context, fileName, source).getAbsolutePath();
        } catch (IOException e) {
            throw new UInboxException("Failed to save attachment " + fileName, e);
        }
    }

    /** The file path a content provider gives for the uri, or null. */
    public static String getFilePathFromUri(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            Logger2.errorTagged(TAG, e);
        }
        return null;
    }
}

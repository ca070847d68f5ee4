package com.att.platform.encore;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;

import java.io.IOException;

/**
 * Media helpers of the platform layer.
 */
public final class PlatformUtils {

    private PlatformUtils() {
    }

    /**
     * The video frame at timeUs microseconds, or null when the video can't be read.
     */
    public static Bitmap getFirstFrame(Uri mediaUri, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(EncoreApplication.appContext, mediaUri);
            return retriever.getFrameAtTime(timeUs);
        } catch (RuntimeException e) {
            Logger2.errorTagged("PlatformUtils", "getFirstFrame: ", e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException e) {
            }
        }
    }
}

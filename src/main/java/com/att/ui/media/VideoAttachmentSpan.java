/*
 * Shows a video attachment as a framed still with a player icon centered over it, all inside the
 * frame drawable. The still is taken at 1000 microseconds; when no frame can be read, the player
 * icon fills the image slot. The cache key is the Uri string.
 */
package com.att.ui.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;

import java.io.IOException;

public final class VideoAttachmentSpan extends AttachmentSpan {
    public VideoAttachmentSpan(Activity context, Uri uri,String title, Paint paint,
            String attType) {
        super(context, uri, 4, 5, title, paint, attType);
    }

    @Override
    public final Drawable createDrawable() {
        Drawable attachDrawable[] = new Drawable[3];
        // first frame of the video, or null if it can't be read
        Bitmap bitmap;
        // The retriever is released in finally on every path, and errors from release are ignored.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(com.att.encore.EncoreApplication.appContext, uri);
            bitmap = retriever.getFrameAtTime(1000L);
        } catch (IllegalArgumentException e) {
            Logger2.errorTagged("PlatformUtils", "getFirstFrame: ", e);
            bitmap = null;
        } catch (RuntimeException e) {
            Logger2.errorTagged("PlatformUtils", "getFirstFrame: ", e);
            bitmap = null;
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException e) {
            }
        }

        Drawable back = ContextCompat.getDrawable(context, R.drawable.insert_image_frame);
        Drawable player = ContextCompat.getDrawable(context, R.drawable.bubble_player);
        Point p = new Point(0, 0);
        if (bitmap != null) {
            // fit the bitmap into the maximum bounds, keeping its aspect ratio
            fitToBounds(p, bitmap.getWidth(), bitmap.getHeight());
            Bitmap framed = makeFramedBitmap(bitmap, p.x, p.y);
            attachDrawable[0] = new BitmapDrawable(null, framed);
            bitmap.recycle();
        } else { // player is the only drawable
            p.x = player.getIntrinsicWidth();
            p.y = player.getIntrinsicHeight();
            attachDrawable[0] = player;
        }
        // LayerDrawable draws in array order: the image first, then the player icon, then the
        // frame on top.
        attachDrawable[1] = player;
        attachDrawable[2] = back;

        LayerDrawable drawable = new LayerDrawable(attachDrawable);
        int playerW = player.getIntrinsicWidth();
        int playerH = player.getIntrinsicHeight();
        int w = p.x;
        int h = p.y;
        // The content box never drops below the player icon: if either side is smaller, both sides
        // become the icon's size, so a 40×100 still with a 48×48 icon is shown at 48×48.
        if (w < playerW || h < playerH) {
            w = playerW;
            h = playerH;
            p.x = w;
            p.y = h;
        }
        // h leaves out the 2×baselineOffset added to the outer bounds, so the icon is centered
        // within the frame area, which starts baselineOffset down.
        w = w + 2 * paddingX;
        h = h + extraHeight + paddingY;
        drawable.setBounds(0, 0, w, h + 2 * baselineOffset);
        attachDrawable[2].setBounds(0, baselineOffset, w, h + baselineOffset);
        attachDrawable[0].setBounds(paddingX, paddingY + baselineOffset,
                paddingX + p.x, paddingY + p.y + baselineOffset);
        // Example: w 200, h 114, a 48×48 icon and baselineOffset 5 give icon bounds
        // (76,38)-(124,86).
        attachDrawable[1].setBounds((w - playerW) / 2, (h - playerH) / 2+ baselineOffset, 
                (w + playerW) / 2, (h + playerH) / 2 + baselineOffset);
        return drawable;
    }

    @Override
    public final String getCacheKey() {
        return uri.toString();
    }

}

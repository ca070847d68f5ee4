/*
 * Handles only drops on the composer's editor. A drop whose clip holds at least one URI passes
 * those URIs and the clip's first MIME type to MessageComposer.handleMultipleAttachments. On
 * Android N and later it first asks the hosting activity for drag-and-drop permissions. Other
 * actions, and drops without URIs, return false.
 */
package com.att.ui.composer;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.view.DragEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Attaches files dropped on the composer's editor; dropped text is left to the editor.
 */
public final class ComposerDragListener implements View.OnDragListener {

    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (event.getAction() != DragEvent.ACTION_DROP || event.getClipData() == null) {
            return false;
        }
        ClipData clip = event.getClipData();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < clip.getItemCount(); i++) {
            Uri uri = clip.getItemAt(i).getUri();
            if (uri != null) {
                uris.add(uri);
            }
        }
        // A text-only drop yields no URIs, so it returns false and the editor is left to take the
        // text.
        if (uris.isEmpty()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity activity = findActivity(v.getContext());
            if (activity != null) {
                activity.requestDragAndDropPermissions(event);
            }
        }
        // Every URI gets the one MIME type found here. For example, two dropped images described
        // as image/jpeg both go on as image/jpeg; a clip with no MIME types passes null.
        String mimeType = clip.getDescription().getMimeTypeCount() > 0
                ? clip.getDescription().getMimeType(0) : null;
        MessageComposer.getInstance().handleMultipleAttachments(mimeType, uris);
        return true;
    }

    private static Activity findActivity(Context context) {
        // Walks the chain of wrappers, such as a theme wrapper around the activity, until it
        // reaches an Activity; it returns null if the chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

package com.att.ui.composer;

import android.content.ClipData;
import android.net.Uri;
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
        if (uris.isEmpty()) {
            return false;
        }
        String mimeType = clip.getDescription().getMimeTypeCount() > 0
                ? clip.getDescription().getMimeType(0) : null;
        MessageComposer.getInstance().handleMultipleAttachments(mimeType, uris);
        return true;
    }
}

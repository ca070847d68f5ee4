/*
 * Sorts conversations by their modified value in descending order, so a larger value comes first;
 * equal values compare as zero.
 */
package com.att.ui.presenter;

import java.util.Comparator;

import com.att.ui.data.AttachmentMeta;

/** Orders conversations newest first. */
public final class ConversationDateComparator implements Comparator<AttachmentMeta> {
    @Override
    public final int compare(AttachmentMeta first, AttachmentMeta second) {
        return Long.compare(second.modified, first.modified);
    }
}

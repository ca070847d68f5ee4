/*
 * Holds bubble text helpers: a marker interface for bubble actions, and a link span that flags the
 * split-list screen as opened from an attachment press before following its URL.
 */
package com.att.ui.bubbles;

import android.text.style.URLSpan;
import android.view.View;

import com.att.ui.screen.ConversationSplitListScreen;

import java.util.LinkedHashMap;

public abstract class BubbleSpans {
    public static int initialValue;

    static {
        new LinkedHashMap<Object, Object>(0, 0.75f, true);
        new LinkedHashMap<Object, Object>(0, 0.75f, true);
        // initialValue is set to 1 once, when the class is first loaded.
        initialValue = 1;
    }

    public interface BubbleActions {
    }

    public static final class OpenAttachmentSpan extends URLSpan {
        public OpenAttachmentSpan(String aUrl) {
            super(aUrl);
        }
        @Override
        public void onClick(View widget) {
            // The flag is set before super.onClick follows the URL, so it is already true when the
            // target opens.
            ConversationSplitListScreen.setOpenedFromAttachmentPress(true);
            super.onClick(widget);
        }
    }
}

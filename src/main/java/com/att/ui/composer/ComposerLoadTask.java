package com.att.ui.composer;

import com.att.ui.screen.ConversationFragmentRef;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.utils.AsyncTask2;

/**
 * Reads the draft of a thread in the background, then opens the thread in the composer, unless
 * the composer moved to another thread or the fragment left its activity meanwhile.
 */
public final class ComposerLoadTask extends AsyncTask2 {

    public final MessageComposer composer;
    public final long threadId;
    public final ConversationFragmentRef fragmentRef;
    private Message2 draft;

    public ComposerLoadTask(MessageComposer composer, long threadId, ConversationFragmentRef fragmentRef) {
        super("ComposerLoadTask");
        this.composer = composer;
        this.threadId = threadId;
        this.fragmentRef = fragmentRef;
    }

    @Override
    public void doInBackground() {
        draft = MessageStore.instance.messagesTable.getDraftForThread((int) threadId);
    }

    @Override
    public void onPostExecute() {
        if (composer.threadId == threadId && fragmentRef.fragment.isAdded()) {
            composer.loadThreadDraft(threadId, draft);
            // The opened thread's title (or, for the new-message thread, its recipient box).
            fragmentRef.fragment.host.setTitle(false);
        }
    }
}

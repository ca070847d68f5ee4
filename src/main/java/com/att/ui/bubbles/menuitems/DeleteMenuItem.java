/*
 * Menu item that deletes a message after the user confirms in a dialog. Confirming starts
 * DeleteTask, which shows a non-cancelable progress dialog on the UI thread. In the background it
 * works out which row ids to remove and posts each delete back to the main thread, where the
 * ThreadViewAdapter passed as bubbleActions performs it. For a call-log entry, every row in the
 * same thread and aggregation is deleted; any other message removes only its own id.
 * progressDialog is set in onPreExecute and dismissed in onPostExecute of the same task.
 */
package com.att.ui.bubbles.menuitems;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.ui.adapters.ThreadViewAdapter;
import com.att.ui.bubbles.BubbleSpans;
import com.att.ui.screen.AlertDialog2;
import com.att.ui.screen.AlertDialogListener;
import com.att.ui.screen.ConversationThreadFragment;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.MessagesTable;
import com.att.uinbox.db.UMessage;
import com.att.utils.FontBindingAdapter;

public final class DeleteMenuItem extends MenuItem2 {
    /**
     * Must be a ThreadViewAdapter whose host is a ConversationThreadFragment; the task casts it to
     * both to reach the activity and to delete.
     */
    public BubbleSpans.BubbleActions bubbleActions;
    public Context context;
    public AlertDialog progressDialog;

    public DeleteMenuItem(Context context, BubbleSpans.BubbleActions bubbleActions) {
        this.context = context;
        this.bubbleActions = bubbleActions;
    }

    @Override
    public final String getLabel() {
        return EncoreApplication.appContext.getResources().getString(R.string.delete);
    }

    @Override
    public final void execute(Message2 message) {
        // Only onSecondary1Clicked does anything; the other two callbacks are empty, so those
        // choices delete nothing.
        new AlertDialog2(
            context,
            R.string.askDeleteMessage,
            R.string.thisMsgWillBeDeleted,
            0,
            R.string.cancelDeleteButtonCaption,
            R.string.deleteButtonCaption,
            new AlertDialogListener() {
                @Override
                public void onPrimaryClicked() {}

                @Override
                public void onSecondary1Clicked(boolean checked) {
                    // A new task is created for each confirmation, because an AsyncTask can run
                    // only once; the captured message is its only parameter.
                    DeleteTask task = new DeleteTask();
                    task.execute(message);
                }

                @Override
                public void onSecondary2Clicked() {}
            }
        ).show();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the database query stays off the UI thread.
     */
    public final class DeleteTask extends AsyncTask<Message2, Void, Void> {
        @Override
        public final void onPreExecute() {
            // Builds the progress view by hand: a centred horizontal row holding an indeterminate
            // spinner and a "deleting" label, all created from the host activity.
            LinearLayout pLayout = new LinearLayout(
                ((ConversationThreadFragment) ((ThreadViewAdapter) bubbleActions).host).getActivity());
            pLayout.setOrientation(LinearLayout.HORIZONTAL);
            pLayout.setPadding(30, 30, 30, 30);
            pLayout.setGravity(Gravity.CENTER);
            pLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER;
            pLayout.setLayoutParams(params);

            ProgressBar pBar = new ProgressBar(
                ((ConversationThreadFragment) ((ThreadViewAdapter) bubbleActions).host).getActivity());
            pBar.setIndeterminate(true);
            pBar.setPadding(0, 0, 30, 0);
            pBar.setLayoutParams(params);

            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            labelParams.gravity = Gravity.CENTER;

            TextView tView = new TextView(
                ((ConversationThreadFragment) ((ThreadViewAdapter) bubbleActions).host).getActivity());
            tView.setText(
                ((ConversationThreadFragment) ((ThreadViewAdapter) bubbleActions).host)
                    .getActivity()
                    .getText(R.string.deleting)
            );
            tView.setTextColor(Color.parseColor("#000000"));
            tView.setTextSize(20);
            tView.setLayoutParams(labelParams);
            tView.setTypeface(FontBindingAdapter.loadTypeface(19));
            pLayout.addView(pBar);
            pLayout.addView(tView);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                ((ConversationThreadFragment) ((ThreadViewAdapter) bubbleActions).host).getActivity());
            // Not being cancelable keeps back presses from closing the dialog, so it stays open
            // until onPostExecute dismisses it.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(pLayout);
            progressDialog = dialogBuilder.create();
            progressDialog.show();

            // Copies the shown window's attributes and changes only width and height to wrap
            // content, so the dialog shrinks to the spinner and label.
            if (progressDialog.getWindow() != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(progressDialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                progressDialog.getWindow().setAttributes(layoutParams);
            }
        }

        @Override
        public final Void doInBackground(Message2[] messages) {
            // Only the first message is read; execute in this file always passes exactly one.
            Message2 message = messages[0];

            long messageId = message.messageId; // get the ID

            // Call-log entries are grouped: every row whose thread_id equals the message's
            // conversation id and whose aggregation_id equals its aggregation id is deleted,
            // newest modified first. Example: a call-log item in conversation 5 with aggregation
            // 12 deletes each row where thread_id = 5 and aggregation_id = 12.
            if (message.messageType == UMessage.MESSAGE_TYPE_CALL_LOG) {
                Cursor cursor = null;
                try {
                    MessagesTable messagesTable = MessageStore.instance.messagesTable;
                    long threadId = message.aggregationId;
                    long parentThreadId = message.conversationId;
                    String[] selectionArgs = {Long.toString(parentThreadId), Long.toString(threadId)};
                    cursor = messagesTable.database.query("messages", null, "thread_id = ? AND aggregation_id= ?",
                        selectionArgs, null, null, "modified DESC");
                    cursor.moveToFirst();
                } catch (Exception ex) {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (cursor != null) {
                    try {
                        // moveToFirst returns to the first row before the loop walks the rest; an
                        // empty result deletes nothing.
                        if (cursor.moveToFirst()) {
                            do {
                                // Each row's _id is posted separately, so the adapter gets one
                                // delete for each grouped row.
                                long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
                                deleteItem(itemId); // perform the delete
                            } while (cursor != null && cursor.moveToNext());
                        }
                    } finally {
                        // The cursor is closed once the ids are read; the deletes are only queued
                        // at this point and run later on the main thread.
                        cursor.close();
                    }
                }
            } else {
                // Any other message type deletes only its own id.
                deleteItem(messageId); // perform the delete
            }
            return null;
        }

        /**
         * The thread screen shows its progress dialog as it takes the delete, so it is told on the
         * main thread.
         */
        private void deleteItem(final long id) {
            // Posting to the main looper only queues the delete; doInBackground does not wait for
            // it to run.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((ThreadViewAdapter) bubbleActions).deleteItem(id);
                }
            });
        }

        @Override
        public final void onPostExecute(Void v) {
            // Closes the progress dialog shown in onPreExecute once the background work has
            // returned.
            progressDialog.dismiss();
        }
    }
}

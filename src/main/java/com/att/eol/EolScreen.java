/*
 * Shows the loaded end-of-life notification as a full screen with a title, a message, an optional
 * FAQ link and up to two buttons. The screen's own EolManager reads the notification from settings
 * when the activity is constructed, and onCreate fills the views from it. A button that has a URL
 * opens the browser and marks the screen to close once the user returns; a button without a URL
 * closes the screen at once.
 */
package com.att.eol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreActivity;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.Utils;

public class EolScreen extends EncoreActivity {

    /**
     * Loads the stored notification during construction, before onCreate reads it.
     */
    private EolManager mEolManager = new EolManager();
    private boolean mShouldFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eol_screen);
        initUi();
    }

    /**
     * getEolNotification is dereferenced without a null check, so this screen should only be
     * started while a valid EOL notification is stored.
     */
    private void initUi() {
        TokenNotification eolNotification = mEolManager.getEolNotification();
        initButton(com.att.android.tablet.attmessages.R.id.primary_button, eolNotification.getButton1Name(), eolNotification.getButton1Url());
        initButton(com.att.android.tablet.attmessages.R.id.secondary_button, eolNotification.getButton2Name(), eolNotification.getButton2Url());
        TextView header = (TextView) findViewById(com.att.android.tablet.attmessages.R.id.header);
        header.setTypeface(FontBindingAdapter.loadTypeface(9));

        TextView title = (TextView) findViewById(com.att.encore.R.id.title);
        title.setText(eolNotification.getTitle());
        title.setTypeface(FontBindingAdapter.loadTypeface(7));

        TextView message = (TextView) findViewById(com.att.android.tablet.attmessages.R.id.message);
        message.setText(eolNotification.getMessage());
        message.setTypeface(FontBindingAdapter.loadTypeface(13));

        initFaq();
    }

    private void initFaq() {
        final TokenNotification eolNotification = mEolManager.getEolNotification();
        TextView faq = (TextView) findViewById(com.att.android.tablet.attmessages.R.id.faq);
        faq.setTypeface(FontBindingAdapter.loadTypeface(13));
        // The FAQ link is hidden unless it has both a display name and a URL.
        if (TextUtils.isEmpty(eolNotification.getFaqUrlName()) || TextUtils.isEmpty(eolNotification.getFaqUrl())) {
            faq.setVisibility(View.GONE);
        } else {
            faq.setText(eolNotification.getFaqUrlName());
            faq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openLinkInBrowser(eolNotification.getFaqUrl(), EolScreen.this);
                }
            });
        }
    }

    /**
     * A button with empty text is hidden; otherwise a click either finishes the screen, when the
     * URL is empty, or opens the URL and defers finishing.
     */
    private void initButton(int buttonResId, String text, final String url) {
        Button button = (Button) findViewById(buttonResId);
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setTypeface(FontBindingAdapter.loadTypeface(10));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(url)) {
                        finish();
                    } else {
                        setShouldFinish(true);
                        Utils.openLinkInBrowser(url, EolScreen.this);
                    }
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (shouldFinish()) {
            mEolManager.setShouldShowMessage(false);
            finish();
        }
    }

    private boolean shouldFinish() {
        return mShouldFinish;
    }


    private void setShouldFinish(boolean shouldFinish) {
        mShouldFinish = shouldFinish;
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, EolScreen.class);
    }
}

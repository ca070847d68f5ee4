/*
 * Error dialog activity that offers close, sign-out and retry. A static flag, readable through
 * getIsActivityShown, is true from onCreate until onDestroy. The isGetPatTokenOperation extra
 * switches the message to the login header text. Sign-out signs the user out, sets isFirstRun to
 * false, stops the service and opens WelcomeActivity in a new task. Retry sets the create-channel
 * counter to zero and asks RetryManager to try again.
 */
package com.att.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.RetryManager;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.metaswitch.MetaswitchSettings;

public class ErrorPopup extends Activity {

    public boolean isGetPatTokenOperation = false;
    private static final String TAG = "ErrorPopup";

    private ImageView closeButton;

    // True from creation to destruction, so RetryManager starts no second popup over this one.
    private static boolean isActivityShown = false;

    public static boolean getIsActivityShown() {
        return isActivityShown;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityShown = true;
        setContentView(R.layout.error_popup_activity);

        //Get parameter which indicated if this was launched due to problem in getting the Pat token.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getBoolean returns false when the key is absent, which keeps the layout's default
        // message.
        isGetPatTokenOperation = extras.getBoolean("isGetPatTokenOperation");
        Logger2.debugTagged(TAG, " onCreate: isGetPatTokenOperation = " + isGetPatTokenOperation);

        closeButton = findViewById(R.id.close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv = findViewById(R.id.error_message);
        if (isGetPatTokenOperation){
            tv.setText(R.string.login_ccc_header);
        }

        findViewById(R.id.sign_out_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the sign-out and retry handlers call finish before doing their work;
                // isActivityShown stays true until onDestroy actually runs.
                finish();
                LoginController.instance.signOut2();
                MetaswitchSettings.INSTANCE.putValue(false, "isFirstRun");
                Context context = EncoreApplication.appContext;
                EncoreApplication.instance.onServiceStop();
                // The intent is built with the application context and NEW_TASK, then launched
                // from this activity after its finish was requested.
                Intent i = new Intent(context, WelcomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                RetryManager manager = RetryManager.getInstance();
                Logger2.debugTagged("RetryManager", " setCreateChannelRetryCounterToZero ");
                // The counter is reset to 0 before retryAgain, so the retry starts from a fresh
                // count.
                RetryManager.Companion.setCreateNewChannelCounter(0);
                manager.retryAgain();
            }
        });
    }

    @Override
    protected void onDestroy() {
        isActivityShown = false;
        super.onDestroy();
    }

}

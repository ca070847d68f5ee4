/*
 * Base screen for the SDK's activities: it hides the title and action bar, listens on the default
 * EventBus while it exists, and closes itself when a FinishBaseActivityEvent is posted. It keeps
 * at most one error dialog in errorDialog, replacing it on each showErrorDialog call and
 * dismissing it in finish so the dialog is not left on a closed window. sendResponse passes a
 * token to the caller's callback, or to SystemUtil when the callback is null.
 */
package com.att.astb.lib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.authentication.AuthCallback;
import com.att.astb.lib.comm.util.beans.Token;
import com.att.astb.lib.util.SystemUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AppCompatActivity {
    public AlertDialog errorDialog=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is added to the window, so it
        // runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if(this.getSupportActionBar()!=null) {
            this.getSupportActionBar().hide();
        }
        // Paired with the unregister in onDestroy; every live instance, subclasses included,
        // receives each posted FinishBaseActivityEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        AlertDialog alert = errorDialog;
        if( alert != null) {
            SystemUtil.dismissDialogSafely(this, alert);
        }
        super.finish();
    }

    @Subscribe
    public void getMessage(FinishBaseActivityEvent finishBaseActivityEvent){
        this.finish();
    }

    public void sendResponse(Token tokenData, AuthCallback callback) {
        if (callback != null) {
            callback.onSuccess(tokenData, this);
        } else {
            SystemUtil.onTokenReceived(tokenData);
        }
    }


    public void  showErrorDialog(final String msg){
        // A finishing activity cannot host a new dialog, so the request is dropped.
        if (!this.isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                // Closes the previous dialog so only one error dialog is shown at a time.
                if ( errorDialog != null )
                    SystemUtil.dismissDialogSafely(BaseActivity.this, errorDialog);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BaseActivity.this, R.style.DialogStyle_Basic);

                dialogBuilder.setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onWindowFocusChanged(true);
                            }
                        });

                errorDialog = dialogBuilder.create();
                errorDialog.setCancelable(false);

                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.show();

                // getButton returns the button only after show(), so the colour is set here.
                Button positive = errorDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positive.setTextColor(getColor(R.color.text_blue));
                }
            });

        }
    }
}

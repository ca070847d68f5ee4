/*
 * Shows a modal, untitled dialog with an optional text message and an animated gauge image.
 * setMessage stores the text, and onCreate reads it once when the dialog is first shown, so the
 * text must be set before show. onCreate starts the gauge animation after a short delay. onStop
 * stops and hides the gauge and drops the drawable reference, and the delayed start checks for
 * that. Back presses and outside touches are both ignored, so only code can close it.
 */
package com.att.ui.screen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.encore.R;
import com.att.logger.Log;
import com.att.utils.FontBindingAdapter;

/**
 * Gauged Dialog
 * 
 */
public class GagueDlg extends Dialog {
    private static final String TAG = "GagueDlg";
    protected AlertDlgInterface alertDlgInterface;
    private Context context;
    private int layoutResId;
    private String message = null;

    public boolean isChecked;
    private ImageView gaugeImage;
    AnimationDrawable gauge;

    /**
     * Uses the dialog theme and the gauge_dialog layout; that layout must hold the message,
     * gaugeProgress and gauge views.
     */
    public GagueDlg(Context pContext) {
        super(pContext, R.style.Encore_Theme_Dialog);
        context = pContext;
        layoutResId = com.att.android.tablet.attmessages.R.layout.gauge_dialog;
        Log.i(TAG, "set alertDlgInterface");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, " onCreate");

        // Must run before setContentView, since window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        setCanceledOnTouchOutside(false);

        TextView msgTxt = (TextView) findViewById(com.att.android.tablet.attmessages.R.id.message);
        msgTxt.setTypeface(FontBindingAdapter.loadTypeface(10));
        // Null leaves the layout's own text in place; an empty string hides the view instead.
        if (message != null) {
            if (message.length() > 0) {
                msgTxt.setText(message);
            } else
                msgTxt.setVisibility(View.GONE);
        }

        gaugeImage = (ImageView) findViewById(com.att.android.tablet.attmessages.R.id.gaugeProgress);
        gaugeImage.setVisibility(View.VISIBLE);
        // The image's drawable has to be an AnimationDrawable, or this cast throws.
        gauge = (AnimationDrawable) gaugeImage.getDrawable();
        if (!gauge.isRunning()) {
            // Start the animation after a short delay
            gaugeImage.postDelayed(new Runnable() {
                public void run() {
                    if (gauge != null) {
                        gauge.start();
                    }
                }
            }, 50);
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (gaugeImage != null) {
            gaugeImage.clearAnimation();
            gaugeImage.setVisibility(View.GONE);
            gaugeImage = null;
        }
        gauge = null;
        View layout = findViewById(com.att.android.tablet.attmessages.R.id.gauge);
        layout.setVisibility(View.GONE);
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    @Override
    public void onBackPressed() {
        // do nothing when back press
    }

}

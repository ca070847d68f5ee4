/*
 * Builds a dimmed, centred alert dialog from one fixed layout and fills in its title, message,
 * optional extra text, optional checkbox and up to three buttons inside onCreate. Each piece is
 * driven by a resource id where 0 means absent, plus the public title and messageText strings,
 * which have to be assigned before the dialog is first shown because only onCreate reads them. A
 * button click calls the matching AlertDialogListener method and then dismisses the dialog while
 * dismissOnClick stays true. The static centerMessagePending flag is shared by all instances and
 * is consumed by the next dialog that shows a message.
 */
package com.att.ui.screen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;

public class AlertDialog2 extends Dialog {

    /**
     * Once raised, the next onCreate with a nonzero messageRes centres the message and resets this
     * to false, so it affects a single dialog.
     */
    public static boolean centerMessagePending;
    /**
     * Optional extra text; when it is null or empty the extraMessage view is hidden.
     */
    public String messageText;
    /**
     * Assigned in onCreate from the layout, and read by the secondary1 click, so it only holds a
     * view once the dialog has been created.
     */
    public CheckBox checkBox;
    public final Context context;
    public final int layoutRes;
    /**
     * May be null; in that case a button click only dismisses, subject to dismissOnClick.
     */
    public AlertDialogListener listener;
    public final int titleRes;
    public final int messageRes;
    public final int primaryButtonRes;
    public final int secondary1ButtonRes;
    public final int secondary2ButtonRes;
    public final int checkBoxTextRes;
    /**
     * When non-empty it is shown in place of titleRes.
     */
    public String title;
    /**
     * Cleared by AlertDlgNoDismiss, whose buttons leave the dialog open.
     */
    protected boolean dismissOnClick = true;

    public AlertDialog2(
            Context context,
            int titleRes,
            int messageRes,
            int checkBoxTextRes,
            int primaryButtonRes,
            int secondary1ButtonRes,
            AlertDialogListener listener) {
        // Delegates with secondary2ButtonRes 0, so this form shows at most two buttons.
        this(context, titleRes, messageRes, checkBoxTextRes, primaryButtonRes, secondary1ButtonRes, 0, listener);
    }

    /**
     * Same as above with a third button, which AlertDlg uses.
     */
    public AlertDialog2(
            Context context,
            int titleRes,
            int messageRes,
            int checkBoxTextRes,
            int primaryButtonRes,
            int secondary1ButtonRes,
            int secondary2ButtonRes,
            AlertDialogListener listener) {
        super(context, R.style.customDialogTheme);
        this.context = context;
        // Every instance uses the same alert_dialog layout; only the resource ids and strings
        // vary.
        this.layoutRes = R.layout.alert_dialog;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.checkBoxTextRes = checkBoxTextRes;
        this.primaryButtonRes = primaryButtonRes;
        this.secondary1ButtonRes = secondary1ButtonRes;
        this.secondary2ButtonRes = secondary2ButtonRes;
        this.listener = listener;
        Logger2.info("AlertDlg", "set alertDlgInterface");
    }

    @Override
    public final void onBackPressed() {

        dismiss();
        super.onBackPressed();

    }

    @Override
    public final void onContentChanged() {

        super.onContentChanged();

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.info("AlertDlg", " onCreate");

        // Window features have to be requested before any content is added, so this step comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        View buttonsView;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the views below are then looked up by id on the dialog.
        setContentView(DataBindingUtil.inflate(inflater, layoutRes, null, false).getRoot());

        TextView titleTv = (TextView) findViewById(R.id.title);
        View headerLayout = (LinearLayout) findViewById(R.id.dialogHeader);
        TextView messageTv = (TextView) findViewById(R.id.message);
        TextView extraMessage = (TextView) findViewById(R.id.extraMessage);

        // The header is hidden only when there is neither a title resource nor a title string; for
        // example, titleRes 0 with title "Delete?" still shows "Delete?".
        if ((titleRes == 0 && TextUtils.isEmpty(title))) {
            headerLayout.setVisibility(View.GONE);
            titleTv.setVisibility(View.GONE);
        } else {
            if (titleTv != null) {
                if (TextUtils.isEmpty(title)) {
                    titleTv.setText(titleRes);
                } else {
                    titleTv.setText(title);
                }
                // Clears any compound drawables that the layout places on the title.
                titleTv.setCompoundDrawables(null, null, null, null);
            }
        }

        if (TextUtils.isEmpty(messageText)) {
            extraMessage.setVisibility(View.GONE);
        } else {
            if (extraMessage != null) {
                if (TextUtils.isEmpty(messageText)) {
                    extraMessage.setText(0);
                } else {
                    extraMessage.setText(messageText);
                }
            }
        }
        // A zero messageRes hides the main message; otherwise the text is set, and a raised centre
        // flag is applied and cleared here.
        if (messageRes == 0) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setText(messageRes);
            if (centerMessagePending) {
                messageTv.setGravity(Gravity.CENTER);
                centerMessagePending = false;
            }
        }

        // Dims whatever lies behind the dialog to 0.6 and centres the window; FLAG_DIM_BEHIND is
        // what makes dimAmount take effect.
        getWindow().getAttributes().dimAmount = 0.6F;
        Window dlgWindow = getWindow();
        dlgWindow.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dlgWindow.setGravity(Gravity.CENTER);

        // The layout's link button is always hidden by this class.
        Button link = (Button) findViewById(R.id.link);
        link.setVisibility(View.GONE);

        //Number of Buttons
        int buttonCount = 0;
        // Buttons are counted in order, so a gap ends the count. For example, primary set,
        // secondary1 0 and secondary2 set gives 1 button, and primary 0 gives none whatever the
        // others hold.
        if (primaryButtonRes != 0) {
            if (secondary1ButtonRes != 0) {
                if (secondary2ButtonRes != 0) {
                    buttonCount = 3;
                } else {
                    buttonCount = 2;
                }
            } else {
                buttonCount = 1;
            }
        }

        LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup buttonsArea = (ViewGroup) findViewById(R.id.buttons);

        // A count of 0 falls to default, which hides the button area and leaves buttonsView null,
        // so no listeners are attached.
        switch (buttonCount) {
            default:
                // Do NOT add any buttons to the buttons area for an empty dialog:
                buttonsArea.setVisibility(View.GONE);
                buttonsView = null;
                break;

            // The one-button case aligns the message and title to the start. It runs after the
            // centring step above, so it overrides a pending centred message.
            case 1:
                // One-button layout: text is aligned to the start:
                messageTv.setGravity(Gravity.START);
                if (titleTv != null) {
                    titleTv.setGravity(Gravity.START);
                    // The title's parent is cast to LinearLayout, so the layout must keep the
                    // title directly inside one.
                    LinearLayout titleArea = (LinearLayout) titleTv.getParent();
                    titleArea.setGravity(Gravity.START);
                }
                buttonsView = DataBindingUtil.inflate(inflater2, R.layout.dialog_one_button, null, false).getRoot();
                break;

            case 2:
                // Two-buttons layout:
                buttonsView = DataBindingUtil.inflate(inflater2, R.layout.dialog_two_buttons, null, false).getRoot();
                break;

            case 3:
                // Three-buttons layout:
                buttonsView = DataBindingUtil.inflate(inflater2, R.layout.dialog_three_buttons, null, false).getRoot();
                break;

        } // switch

        Button primary_btn = null;
        Button secondary1_btn = null;
        Button secondary2_btn = null;

        // Each button is looked up inside the inflated button layout; an id missing from that
        // layout yields null, and that button is skipped below.
        if (buttonsView != null) {
            buttonsArea.addView(buttonsView);
            primary_btn = (Button) buttonsView.findViewById(R.id.primaryButton);
            secondary1_btn = (Button) buttonsView.findViewById(R.id.secondary1Button);
            secondary2_btn = (Button) buttonsView.findViewById(R.id.secondary2Button);
        }

        // A button gets its text and click listener only when the view exists and its resource id
        // is nonzero.
        if (primary_btn != null && primaryButtonRes != 0) {
            primary_btn.setText(primaryButtonRes);
            primary_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger2.info("AlertDlg", "primary button clicked");
                    if (listener != null) {
                        listener.onPrimaryClicked();
                    }
                    if (dismissOnClick) {
                        dismiss();
                    }
                }
            });

        }

        if (secondary1_btn != null && secondary1ButtonRes != 0) {
            secondary1_btn.setText(secondary1ButtonRes);
            secondary1_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger2.info("AlertDlg", "primary button clicked");
                    if (listener != null) {
                        // Only secondary1 reports the checkbox. checkBox is assigned further down
                        // in onCreate, but it is read here only at click time.
                        listener.onSecondary1Clicked(checkBox.isChecked());
                    }
                    if (dismissOnClick) {
                        dismiss();
                    }
                }
            });

        }

        if (secondary2_btn != null && secondary2ButtonRes != 0) {
            secondary2_btn.setText(secondary2ButtonRes);
            secondary2_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger2.info("AlertDlg", "primary button clicked");
                    if (listener != null) {
                        listener.onSecondary2Clicked();
                    }
                    if (dismissOnClick) {
                        dismiss();
                    }
                }
            });

        }

        // A zero checkBoxTextRes hides the checkbox.
        checkBox =(CheckBox) findViewById(R.id.dialogCheckbox);
        if(checkBoxTextRes == 0){
            checkBox.setVisibility(View.GONE);
        }
        else{
            checkBox.setVisibility(View.VISIBLE);
            // The text gets a leading space, and the box starts unchecked every time the dialog is
            // created.
            checkBox.setText(" " + context.getResources().getString(checkBoxTextRes));
            checkBox.setChecked(false);

            // While the checkbox is showing, the button area's top padding is halved by integer
            // division; for example, 25 px becomes 12.
            buttonsArea.setPadding(
                    buttonsArea.getPaddingLeft(),
                    buttonsArea.getPaddingTop()/2,
                    buttonsArea.getPaddingRight(),
                    buttonsArea.getPaddingBottom()
            );
        }
    }

    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams params) {

        super.onWindowAttributesChanged(params);

    }

}

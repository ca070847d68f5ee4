/*
 * Builds a focusable, outside-touchable popup from an inflated layout that holds a header, a
 * checkbox and image buttons for cancel and OK, and lets callers attach click listeners to the two
 * buttons. The constructor looks up views, typefaces, button margins and an extra height value,
 * and logs and skips any lookup that throws. Below API 23 it also joins the header text, the
 * checkbox text and the button descriptions into one string, which showAtLocation announces
 * through the accessibility helper once the window is shown. When built for the last item,
 * showAtLocation lifts the popup by the system navigation bar height.
 */
package com.att.encore.ui.recipientbox;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.contacts.R;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.utils.FontBindingAdapter;

/**
 * Trash can pop up with checkbox, cancel button and ok button
 */
public class TrashCanPopUp extends PopupWindow {
    private static final String TAG = "TrashCanPopUp";

    CheckBox favoriteCb;
    ImageView cancelBtn;
    ImageView okBtn;
    /**
     * Holds the pixel size from the second lookup in the constructor when that lookup succeeds,
     * otherwise the first, otherwise 0, and is read back through getExtraHeightMovement.
     */
    public int extraHeightMovement;
    private boolean mIsLastItem = false;
    private SpannableStringBuilder layoutContentDescription;

    /**
     * Inflated during field initialization, which runs before the constructor body, with the
     * application context rather than the constructor's context, so every findViewById call below
     * can use it.
     */
    View popupView = ((LayoutInflater) EncoreApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.set_primary_checkbox, null);

    public TrashCanPopUp(final Context context, final boolean isLastItem) {
        super(context);
        mIsLastItem = isLastItem;
        TextView header = (TextView) popupView.findViewById(com.att.android.tablet.attmessages.R.id.trashPopupHeader);
        header.setTypeface(FontBindingAdapter.loadTypeface(13));
        okBtn = (ImageView) popupView.findViewById(com.att.android.tablet.attmessages.R.id.trashPopupOKBtn);
        cancelBtn = (ImageView) popupView.findViewById(com.att.android.tablet.attmessages.R.id.trashPopupCancelBtn);
        favoriteCb = (CheckBox) popupView.findViewById(com.att.android.tablet.attmessages.R.id.trashPopupFavoriteCB);
        favoriteCb.setTypeface(FontBindingAdapter.loadTypeface(13));
        LinearLayout buttonsLayout = (LinearLayout) popupView.findViewById(com.att.android.tablet.attmessages.R.id.trash_popup_buttons);
        try {
            extraHeightMovement = EncoreApplication.getContext().getResources().getDimensionPixelSize(R.string.fail_reason_could_not_open_file);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        favoriteCb.setVisibility(View.VISIBLE);
        // Assumes the buttons row sits inside a LinearLayout, since its params are cast to
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams buttonsParams = (LinearLayout.LayoutParams) buttonsLayout.getLayoutParams();
        Resources res = EncoreApplication.getContext().getResources();
        try {
            // getDimension returns a float that the cast truncates, and only the right and bottom
            // margins are set, so left and top become 0.
            int marginRight = (int) res.getDimension(R.string.composer_failed_to_get_database_infomation);
            int marginBottom = (int) res.getDimension(R.string.fail_reason_error_occurred_during_export);
            buttonsParams.setMargins(0, 0, marginRight, marginBottom);
            buttonsLayout.setLayoutParams(buttonsParams);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        try {
        // Replaces the value from the earlier lookup when it succeeds; if it throws, the earlier
        // value (or 0) stays.
        extraHeightMovement = EncoreApplication.getContext().getResources().getDimensionPixelSize(R.string.composer_not_initialized);
        } catch (Exception e) {
             Log.e(TAG, e);
        }

        // Wrap-content size lets the window take the measured size of the inflated layout.
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(EncoreApplication.getContext().getResources().getDrawable(com.att.android.tablet.attmessages.R.drawable.trash_can_popup_background));

        setContentView(popupView);

        setTouchable(true);
        setOutsideTouchable(true);
        // Together with touchable and outside-touchable, this lets the window take focus and key
        // events and react to touches outside it.
        setFocusable(true);

        // The combined text is built only below API 23; on newer versions the field stays null and
        // no event is sent on show.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layoutContentDescription = new SpannableStringBuilder();
            // The checkbox contributes its content description when one is set, else its label,
            // and each part is followed by a single space.
            layoutContentDescription.append(header.getText()).append(" ")
                    .append((favoriteCb.getContentDescription() != null) ? favoriteCb.getContentDescription() : favoriteCb.getText())
                    .append(" ")
                    .append(cancelBtn.getContentDescription())
                    .append(" ")
                    .append(okBtn.getContentDescription())
                    .append(" ");
        }
    }

    /**
     * Set OK button listener
     *
     * @param list OnClickListener
     */
    public void setOkButtonListener(View.OnClickListener list) {
        okBtn.setOnClickListener(list);
    }

    /**
     * Set Cancel button listener
     *
     * @param list OnClickListener
     */
    public void setCancelButtonListener(View.OnClickListener list) {
        cancelBtn.setOnClickListener(list);
    }


    /**
     * Offset y location on window to avoid the navigation bar in case of last item
     *
     * @param parent  The parent view that the popup window will be attached to
     * @param gravity The gravity which controls the placement of the popup window
     * @param x       The popup's x location offset
     * @param y       The popup's y location offset
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The offset changes only for a popup created as the last item, on API 21 or higher.
        if (mIsLastItem && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup contentView = (ViewGroup) getContentView();
            Resources resources = contentView.getResources();
            // getIdentifier returns 0 when the platform has no such dimen, and then y is left as
            // given. Example: y 900 with a 96-pixel navigation bar shows the popup at y 804.
            final int navigationResId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (navigationResId > 0) {
                y -= resources.getDimensionPixelSize(navigationResId);
            }
        }
        // The window is shown first and the combined text is announced afterwards, with parent as
        // the source view.
        super.showAtLocation(parent, gravity, x, y);
        // The description is only built below API 23
        if (layoutContentDescription != null) {
            AccessibilityUtils.sendAccessibilityEvent(layoutContentDescription.toString(), parent);
        }
    }

    public int getExtraHeightMovement() {
        return extraHeightMovement;
    }

    public CheckBox getFavoriteCb() {
        return favoriteCb;
    }
}

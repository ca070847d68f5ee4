/*
 * Supplies the attachments popover's content and placement to BasePopoverWindow. It provides a
 * shared instance, an inflated layout whose buttons report their view id to the selection listener
 * and then close the window, a background drawable, and dimension offsets that place the window
 * above its source view.
 */
package com.att.encore.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Log;
import com.att.utils.FontBindingAdapter;

/**
 * This class represents the UI of the attachments popover window shown
 * above its source view in the compose screen.
 */
public class AttachmentsPopoverWindow extends BasePopoverWindow {
    private static final String TAG = "AttachmentsPopoverWindow";

    /**
     * Created on the first getInstance call and reused afterwards, so a listener set on it stays
     * in place between displays.
     */
    private static AttachmentsPopoverWindow instance = null;


    public static AttachmentsPopoverWindow getInstance() {
        if (instance == null) {
            instance = new AttachmentsPopoverWindow();
        }
        return instance;
    }

    /**
     * Returns the found view, or null when the layout has no view with that id, in which case no
     * listener or typeface is applied.
     */
    private static View setButton(View root, int viewId, View.OnClickListener listener) {
        View view = root.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(FontBindingAdapter.loadTypeface(13));
            }
        }
        return view;
    }

    @Override
    protected View getContentView(Context context) {
        Log.i(TAG, "Creating content view for the attachments popover");
        View currentView = LayoutInflater.from(context).inflate(R.layout.attachments_window, null);
        // One listener serves every button, so the receiver tells them apart by the clicked view's
        // id.
        View.OnClickListener attachmentClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemSelected(view.getId());
                }

                // The window closes after the notification, even when no listener is set.
                dismissWindow();
            }
        };
        setButton(currentView, com.att.android.tablet.attmessages.R.id.sms_composer_attachment_media, attachmentClick);
        setButton(currentView, com.att.android.tablet.attmessages.R.id.sms_composer_attachment_new_photo, attachmentClick);
        setButton(currentView, com.att.android.tablet.attmessages.R.id.sms_composer_attachment_contact, attachmentClick);
        View newVideoButton = setButton(currentView, com.att.android.tablet.attmessages.R.id.sms_composer_attachment_new_video, attachmentClick);
        // The null check covers layouts that lack the new-video button.
        if (newVideoButton != null) {
            // Hides the new-video button only when brand, manufacturer and model all match this
            // one device, compared without regard to case.
            if ((android.os.Build.BRAND.equalsIgnoreCase("samsung")
                    && android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")
                    && android.os.Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I957"))) {
                newVideoButton.setVisibility(View.GONE);
            }
        }
        return currentView;
    }

    @Override
    protected int getPopupBackgroundRes() {
        return R.drawable.attachment_popover_bg;
    }

    @Override
    protected boolean shouldDisplayAboveSource() {
        // True makes the base class measure this layout and place its bottom edge the vertical
        // offset above the source view's top.
        return true;
    }

    @Override
    protected int getHorizontalOffsetFromSource(Resources res) {
        return res.getDimensionPixelSize(R.dimen.attachments_popover_xOffset);
    }

    @Override
    protected int getVerticalOffsetFromSource(Resources res) {
        return res.getDimensionPixelSize(R.dimen.attachments_popover_yOffset);
    }

}

package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ConversationBubbleBaseBinding extends ViewDataBinding {
    public final LinearLayout bubbleContentLayout;
    public final TextView titleText;
    public final TextView timeText;
    public final TextView dateTextView;
    public final TextView typeAndCountTextView;
    public final RelativeLayout rootLayout;

    public ConversationBubbleBaseBinding(Object _bindingComponent, View _root, LinearLayout bubbleContentLayout,
        TextView titleText, TextView timeText, TextView dateTextView,
        RelativeLayout rootLayout, TextView typeAndCountTextView) {
        // Zero observed local fields: this level tracks no observable values of its own.
        super(_bindingComponent, _root, 0);
        this.bubbleContentLayout = bubbleContentLayout;
        this.titleText = titleText;
        this.timeText = timeText;
        this.dateTextView = dateTextView;
        this.rootLayout = rootLayout;
        this.typeAndCountTextView = typeAndCountTextView;
    }
}

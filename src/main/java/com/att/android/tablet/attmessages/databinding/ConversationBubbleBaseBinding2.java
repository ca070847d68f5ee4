/*
 * Holds a conversation bubble row's two top texts and its left, right and bottom views. The first
 * constructor fills all five from TextViews. The second, used by ConversationBubbleRowBinding,
 * takes layouts for the left, right and bottom views and lists them before the top texts.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * The base class to house the main Conversation zoom view's bubble row's data
 */
public abstract class ConversationBubbleBaseBinding2 extends ViewDataBinding {
    // views
    public final TextView topLeftText;
    public final TextView topRightText;
    public final View leftView;
    public final View rightView;
    public final View bottomView;

    // constructor
    public ConversationBubbleBaseBinding2(Object bindingComponent, View root, TextView topLeftText
            , TextView topRightText, TextView conversationBubbleLeft, TextView conversationBubbleRight
            , TextView bottomText) {
        super(bindingComponent, root, 0);
        this.topLeftText = topLeftText;
        this.topRightText = topRightText;
        this.leftView = conversationBubbleLeft;
        this.rightView = conversationBubbleRight;
        this.bottomView = bottomText;
    }

    /**
     * Here leftView, rightView and bottomView hold layouts, and callers cast them back to
     * LinearLayout or RelativeLayout, as ConversationBubbleRowBinding does.
     */
    public ConversationBubbleBaseBinding2(Object bindingComponent, View root, LinearLayout leftLayout,
                                          RelativeLayout rightLayout, TextView topLeftText, TextView topRightText,
                                          RelativeLayout bottomLayout) {
        super(bindingComponent, root, 0);
        this.leftView = leftLayout;
        this.rightView = rightLayout;
        this.topLeftText = topLeftText;
        this.topRightText = topRightText;
        this.bottomView = bottomLayout;
    }
}

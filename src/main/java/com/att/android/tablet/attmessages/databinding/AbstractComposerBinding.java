/*
 * Holds one shared set of public view fields that three layout bindings fill in from different
 * view types, each through its own constructor. A subclass picks a constructor by argument types
 * and hands over the views it mapped. Fields are declared as Object, View, ViewGroup or TextView,
 * so the subclass later casts each one back to the exact type it passed. The third argument each
 * constructor gives to ViewDataBinding is the count of observable local fields: 1, 2 or 0.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.att.ui.uiobject.AttLinearLayout;
import com.att.ui.views.AdjustingTextView;
import com.att.ui.views.ComposerEditText;
import com.att.ui.views.RecipientAvatar;

public abstract class AbstractComposerBinding extends ViewDataBinding {
    /**
     * Declared as Object because, depending on the constructor used, it receives a FrameLayout, an
     * included InsertSendPanelBaseBinding or a RecipientAvatar.
     */
    public final Object primaryView;
    public final View secondaryView;
    public final Object contentView;
    public final ViewGroup containerView;
    public final TextView editText;
    public final Object actionView;
    public final View footerView;
    public final View scrollContainer;

    /**
     * Used by AlertDialogBinding; here contentView receives an included binding rather than a
     * view.
     */
    public AbstractComposerBinding(Object bindingComponent, View view, FrameLayout primaryView, CheckBox secondaryView, SingleTextBindingBase contentView, AttLinearLayout containerView, TextView editText, Button actionView, TextView footerView, ScrollView scrollContainer) {
        super(bindingComponent, view, 1);
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.contentView = contentView;
        this.containerView = containerView;
        this.editText = editText;
        this.actionView = actionView;
        this.footerView = footerView;
        this.scrollContainer = scrollContainer;
    }

    /**
     * Parameter order differs from the other constructors, so a caller must match arguments by
     * type, not by position.
     */
    public AbstractComposerBinding(Object bindingComponent, View view, InsertSendPanelBaseBinding primaryView, LinearLayout secondaryView, View contentView, RelativeLayout containerView, ScrollView scrollContainer, ComposerEditText editText, RelativeLayout footerView, RecipientBoxBinding actionView) {
        super(bindingComponent, view, 2);
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.contentView = contentView;
        this.containerView = containerView;
        this.scrollContainer = scrollContainer;
        this.editText = editText;
        this.footerView = footerView;
        this.actionView = actionView;
    }

    /**
     * Here editText comes before contentView, and scrollContainer receives an AdjustingTextView
     * rather than a ScrollView.
     */
    public AbstractComposerBinding(Object bindingComponent, View view, RecipientAvatar primaryView, ImageView secondaryView, TextView editText, LinearLayout contentView, LinearLayout containerView, ImageView footerView, LinearLayout actionView, AdjustingTextView scrollContainer) {
        super(bindingComponent, view, 0);
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.editText = editText;
        this.contentView = contentView;
        this.containerView = containerView;
        this.footerView = footerView;
        this.actionView = actionView;
        this.scrollContainer = scrollContainer;
    }
}

/*
 * Holds an info screen's eleven views, fixed at construction: header, subheader and detail texts,
 * an action Button and seven info TextViews. It passes 0 as the base class's observed-field count,
 * so no observable fields are tracked.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class InfoBindingBase extends ViewDataBinding {

    public final TextView headerText;

    public final TextView subHeaderText;

    public final TextView detailText;

    public final Button actionButton;

    public final TextView infoText1;

    public final TextView infoText2;

    public final TextView infoText3;

    public final TextView infoText4;

    public final TextView infoText5;

    public final TextView infoText6;

    public final TextView infoText7;

    /**
     * Subclasses pass views in parameter order; WelcomeBinding supplies them from slots 10, 11,
     * 12, 7, 8, then 2 to 6, then 1.
     */
    public InfoBindingBase(Object _bindingComponent, View _view, TextView headerText, TextView subHeaderText, TextView detailText, Button actionButton, TextView infoText1, TextView infoText2, TextView infoText3, TextView infoText4, TextView infoText5, TextView infoText6, TextView infoText7) {
        super(_bindingComponent, _view,  0);
        this.headerText =  headerText;
        this.subHeaderText =  subHeaderText;
        this.detailText =  detailText;
        this.actionButton =  actionButton;
        this.infoText1 =  infoText1;
        this.infoText2 =  infoText2;
        this.infoText3 =  infoText3;
        this.infoText4 =  infoText4;
        this.infoText5 =  infoText5;
        this.infoText6 =  infoText6;
        this.infoText7 =  infoText7;
    }
}

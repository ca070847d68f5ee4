/*
 * Keeps the root and content layouts and five text views of a message item, which a subclass finds
 * and passes in. contentLayout is typed as EncoreRelativeLayout, so a subclass must supply that
 * type there.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.att.utils.EncoreRelativeLayout;

public abstract class MessageItemBaseBinding extends ViewDataBinding {
  public final LinearLayout rootLayout;

  public final TextView titleText;

  public final TextView subjectText;

  public final TextView senderText;

  public final TextView dateText;

  public final TextView bodyText;

  public final EncoreRelativeLayout contentLayout;

  public MessageItemBaseBinding(Object context, View root, LinearLayout rootLayout, TextView titleText, TextView subjectText, TextView senderText, TextView dateText, TextView bodyText, EncoreRelativeLayout contentLayout) {
    // Zero tells ViewDataBinding that no observable fields are watched.
    super(context, root, 0);
    this.rootLayout = rootLayout;
    this.titleText = titleText;
    this.subjectText = subjectText;
    this.senderText = senderText;
    this.dateText = dateText;
    this.bodyText = bodyText;
    this.contentLayout = contentLayout;
  }
}

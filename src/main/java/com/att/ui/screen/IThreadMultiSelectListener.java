/*
 * Callback set for a multi-select mode: per-message check and uncheck, cancel, delete of a list of
 * Long values, and a new-message option.
 */
package com.att.ui.screen;

import com.att.uinbox.db.UMessage;

import java.util.ArrayList;

public interface IThreadMultiSelectListener {

    public void cancelMultiSelectMode();

    public void bubbleChecked(UMessage message);

    public void bubbleUnChecked(UMessage message);

    public void deleteMessages(final ArrayList<Long> selMessages);

    public void createNewMessageOption();
}

/*
 * Callbacks for a selection flow: cancel, confirm, and each change to the selected Long list.
 */
package com.att.ui.screen;

import java.util.ArrayList;

public interface SelectionCallback {

    void onCancel();

    void onConfirm();

    void onSelectionChanged(ArrayList<Long> arrayList);
}

/*
 * Feeds MenuItem2 entries to a list as single text rows. Each row view is either reused or
 * inflated from popup_list_item, then given a typeface from FontBindingAdapter and the item's
 * label.
 */
package com.att.ui.bubbles.menuitems;

import android.content.Context;
import androidx.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;
import com.att.utils.FontBindingAdapter;

import java.util.ArrayList;

/**
 * Adapter for Menu items.
 */
public final class MenuArrayAdapter extends ArrayAdapter<MenuItem2> {
    public int layoutResId;
    public LayoutInflater inflater;

    public MenuArrayAdapter(Context context, ArrayList<MenuItem2> items) {
        // The base ArrayAdapter fills the row with the item's toString; getView then overwrites
        // that with getLabel.
        super(context, R.layout.popup_list_item, items);
        layoutResId = R.layout.popup_list_item;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        View v = null;
        try {
            // A fresh row is inflated through data binding and handed to the base adapter as if it
            // were recycled, so the base never inflates a row on its own.
            if (view == null) {
                v = super.getView(
                    pos,
                    DataBindingUtil.inflate(inflater, layoutResId, parent, false).getRoot(),
                    parent
                );
            } else {
                v = super.getView(
                    pos,
                    view,
                    parent
                );
            }
            // The row root must be a TextView; if not, the cast throws, the error is logged, and
            // the view is returned without a label. If super.getView itself fails, null is
            // returned.
            TextView label = (TextView)v;
            label.setTypeface(
                FontBindingAdapter.loadTypeface(19)
            );
            label.setText(
                getItem(pos)
                    .getLabel()
            );
        } catch (Exception err) {
            Logger2.errorTagged("MenuArrayAdapter", err);
        }

        return v;
    }
}

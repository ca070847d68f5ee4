/*
 * Fills a command dialog's list from AbstractNewCommand entries. Each row shows the entry's label
 * and carries the entry as its tag, so whoever handles a row click can read the entry from the row
 * and run it.
 */
package com.att.ui.command;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;

import java.util.ArrayList;

/**
 * Rows of a command dialog: one label a command, each row tagged with its command.
 */
public class NewMessageAdapter extends ArrayAdapter<AbstractNewCommand> {

    public NewMessageAdapter(Context context, ArrayList<AbstractNewCommand> commands, Dialog dialog) {
        super(context, R.layout.command_list_item, commands);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.command_list_item, parent, false);
        AbstractNewCommand command = getItem(position);
        ((TextView) row.findViewById(R.id.command_text)).setText(command.getLabel());
        // The tag is set on every bind, because a recycled row still holds the command of the row
        // it showed before.
        row.setTag(command);
        return row;
    }
}

/*
 * Supplies one row per command to a list dialog. Each row shows the command's label and carries
 * the command itself as its tag, so a click handler can read the tapped command straight from the
 * row view.
 */
package com.att.ui.command;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;

import java.util.ArrayList;

/**
 * Rows of CommandListDialog: one label a command, each row tagged with its command.
 */
public class CommandAdapter extends ArrayAdapter<CommandItem> {

    public CommandAdapter(Context context, ArrayList<CommandItem> commands) {
        super(context, R.layout.command_list_item, commands);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its label and tag are set again below.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.command_list_item, parent, false);
        CommandItem command = getItem(position);
        ((TextView) row.findViewById(R.id.command_text)).setText(command.getLabel());
        row.setTag(command);
        return row;
    }
}

/*
 * Shows a dimmed dialog that lists CommandItem entries through a CommandAdapter, with an optional
 * title above them. Tapping a row runs the command held in that row's view tag and then dismisses
 * the dialog, while the close button only dismisses. The title and the command list are fixed at
 * construction and applied in onCreate.
 */
package com.att.ui.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.ui.command.CommandAdapter;
import com.att.ui.command.CommandItem;
import com.att.utils.AppUtils;

import java.util.ArrayList;

public final class CommandListDialog extends Dialog {
    public Context context;
    public String title;
    public int layoutRes;

    public final ArrayList<CommandItem> commands;

    public CommandListDialog(Activity activity, String title, ArrayList<CommandItem> commands) {
        super(activity, R.style.Encore_Theme_Dialog);
        this.context = activity;
        this.layoutRes = R.layout.add_to_contact_dialog;
        this.commands = commands;
        this.title = title;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        setContentView(androidx.databinding.DataBindingUtil.inflate(layoutInflater, layoutRes, null, false).getRoot());

        TextView titleHeader = (TextView) findViewById(R.id.title_header);
        TextView titleTxt = (TextView) findViewById(R.id.title);
        // A null title hides both the title text and its header. Otherwise the title goes through
        // AppUtils.formatPhoneNumber, and the formatted value replaces the field.
        if (title == null) {
            titleTxt.setVisibility(View.GONE);
            titleHeader.setVisibility(View.GONE);
        } else {
            title = AppUtils.formatPhoneNumber(title);
            titleTxt.setText(title);
        }


        ListView listView = (ListView) findViewById(R.id.listView);
        CommandAdapter adapter = new CommandAdapter(context, commands);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is cast to CommandItem, so the adapter has to tag each row view
                // with its command; the command runs before the dialog is dismissed.
                CommandItem command = (CommandItem) view.getTag();
                command.execute();
                dismiss();
            }
        });

        listView.setClickable(true);
        // Lets views inside a row take focus, with those descendants tried before the list itself.
        listView.setItemsCanFocus(true);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Dims the activity behind to 0.6; the flag on the next line is what makes this amount
        // apply.
        getWindow().getAttributes().dimAmount = 0.6F;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommandListDialog.this.dismiss();
            }
        });
    }
}

/*
 * Shows a dialog listing AbstractNewCommand entries. Tapping a row runs the command at that
 * position with a null argument and then closes the dialog. A title resource of 0 hides the
 * header, and onStart/onStop report the dialog's visibility to SingleTon.
 */
package com.att.ui.screen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.att.encore.R;
import com.att.ui.command.AbstractNewCommand;
import com.att.ui.command.NewMessageAdapter;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.SingleTon;

import java.util.ArrayList;

public class NewActionDlg extends Dialog {
    private Context context;
    private int layoutResId;
    private int titleResId;

    /**
     * One list backs both the adapter and the click handler, which indexes it by row position.
     */
    final ArrayList<AbstractNewCommand> commands;

    public NewActionDlg(Context pContext, int pTitleResId, ArrayList<AbstractNewCommand> pArrayList) {
        super(pContext, R.style.Encore_Theme_Dialog);
        context = pContext;
        // The layout comes from the tablet package's resources, while the theme and the title id
        // come from com.att.encore.R.
        layoutResId = com.att.android.tablet.attmessages.R.layout.add_to_contact_dialog;
        commands = pArrayList;
        titleResId = pTitleResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);

        TextView headerTxt = (TextView) findViewById(R.id.title);
        // GONE rather than INVISIBLE, so an untitled dialog gives the header no space.
        if (titleResId == 0) {
            headerTxt.setVisibility(View.GONE);
        } else {
            headerTxt.setText(titleResId);
            headerTxt.setTypeface(FontBindingAdapter.loadTypeface(2));
        }

        ListView listView = (ListView) findViewById(com.att.android.tablet.attmessages.R.id.listView);
        listView.setAdapter(new NewMessageAdapter(context,commands,this));
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                commands.get(position).runCommand(null);
                // Dismissed after the command returns, so a command that throws leaves the dialog
                // open.
                dismiss();
            }
            
        });
        listView.setClickable(true);
        // Together with FOCUS_AFTER_DESCENDANTS, this lets focusable views inside a row take focus
        // before the list itself.
        listView.setItemsCanFocus(true);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Because the window is focusable, this flag makes it behave as if it needs no input
        // method, so it can sit above the soft keyboard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    protected void onStart() {
        SingleTon.startDlg();
    }

    @Override
    protected void onStop() {
        SingleTon.stopDlg();
    }
}

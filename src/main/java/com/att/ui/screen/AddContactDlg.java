/*
 * Shows a dialog listing AbstractNewCommand actions under an optional title; tapping a row runs
 * that command and closes the dialog. The constructor only stores the context, title and command
 * list, and onCreate builds the view from them: it hides the header when the title is null, binds
 * the list through NewMessageAdapter, dims the window behind it and wires the close button to
 * dismiss.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.att.encore.R;
import com.att.ui.command.AbstractNewCommand;
import com.att.ui.command.NewMessageAdapter;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.Utils;

import java.util.ArrayList;

public class AddContactDlg extends Dialog {

	final ArrayList<AbstractNewCommand> arrayList;
	private Context context;
	private int layoutResId;
	private String titleStr;

	public AddContactDlg(Context pContext, String pTitleStr,
			ArrayList<AbstractNewCommand> pArrayList) {
		super(pContext, R.style.Encore_Theme_Dialog);
		this.context = pContext;
		this.layoutResId = com.att.android.tablet.attmessages.R.layout.add_to_contact_dialog;
		this.arrayList = pArrayList;
		this.titleStr = pTitleStr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		TextView headerTxtTitle = (TextView) findViewById(com.att.android.tablet.attmessages.R.id.title_header);
		TextView headerTxt = (TextView) findViewById(R.id.title);

		// A null title hides both header views rather than showing empty text.
		if(null == titleStr)
		{
			headerTxt.setVisibility(View.GONE);
			headerTxtTitle.setVisibility(View.GONE);
		}
		else
		{
			// The stored title field is overwritten with the value from Utils.getDecotaredName
			// before display.
			titleStr = Utils.getDecotaredName(titleStr);
			headerTxt.setText(titleStr);
			headerTxt.setTypeface(FontBindingAdapter.loadTypeface(8));
			headerTxtTitle.setTypeface(FontBindingAdapter.loadTypeface(8));
		}
		
		final ListView listView = (ListView) findViewById(com.att.android.tablet.attmessages.R.id.listView);
		listView.setAdapter(new NewMessageAdapter(context, arrayList, this));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the command from the row's tag, so each row view the adapter hands out
				// must carry its AbstractNewCommand there.
				AbstractNewCommand command = (AbstractNewCommand) (view
						.getTag());
				// Runs the command with a null argument, then dismisses the dialog straight after.
				command.runCommand(null);
				dismiss();
			}
		});
		listView.setClickable(true);
		// Lets child views inside rows take focus while taps still reach the list's item listener.
		listView.setItemsCanFocus(true);
		listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		
		// Make dialog dim out the background
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Dim level runs from 0.0 (none) to 1.0 (fully dark); the flag set below is what turns
		// dimming on.
		attrs.dimAmount = 0.6f;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        


		// Closing through this button dismisses without running any command.
		findViewById(com.att.android.tablet.attmessages.R.id.close_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddContactDlg.this.dismiss();
					}
				});
	}
}

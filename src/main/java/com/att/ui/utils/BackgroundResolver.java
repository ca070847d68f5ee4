/*
 * Gives each conversation address a background drawable based on its position in a recipient list,
 * cycling through a fixed set of drawables. The constructor builds the list with
 * ContactUtils.createRecipientsList and stores each address's index, and getBackgroundForSender
 * looks that index up later.
 */
package com.att.ui.utils;

import android.content.Context;

import com.android.phone.R;

import java.util.HashMap;

public class BackgroundResolver {
	
	//Key | Value -> ( address | background id )
	private HashMap<String, Integer> backgrounds = new HashMap<String, Integer>();
	/**
	 * SHORT_BG and SELECTED_BG each hold ten ids, matching the modulo 10 used when choosing one.
	 */
	private final int[] SHORT_BG = {R.drawable.green_selected, R.drawable.ic_button_contacts, R.drawable.ic_dial_action_delete,
			R.drawable.ic_dial_number, R.drawable.ic_dial_number_wht, R.drawable.ic_in_call_touch_add_call, 
			R.drawable.ic_in_call_touch_dialpad, R.drawable.ic_in_call_touch_end, R.drawable.ic_in_call_touch_merge_call, R.drawable.ic_btn_next};
	private final int[] SELECTED_BG = {R.drawable.ic_button_conference_private, R.drawable.ic_dial_action_call, 
			R.drawable.ic_dial_action_voice_mail, R.drawable.ic_dial_number_blk, R.drawable.ic_dialog_call, R.drawable.ic_in_call_touch_answer,
			R.drawable.ic_in_call_touch_dialpad_close, R.drawable.ic_in_call_touch_hold, R.drawable.ic_in_call_touch_round_add_call, R.drawable.ic_button_conference_end};
	
	public BackgroundResolver(Context context, String[] addresses, String ownerNumber) {
		addresses = ContactUtils.createRecipientsList(addresses, ownerNumber, false);
		//initialize the addresses
		for (int i = 0; i < addresses.length; i++) {
			// If an address appears twice, put overwrites it, so it keeps its later index.
			backgrounds.put(addresses[i], i);
		}
	}
		
	public int getBackgroundForSender(String address, boolean selected){
		// An address not in the map falls back to index 0, the first drawable.
		int backgroundId = backgrounds.containsKey(address) ? backgrounds.get(address) : 0; 
		// The selected set is switched off; the short set is always used
		int selectedEnabled = 0;
		if (selectedEnabled != 0) {
			return SELECTED_BG[backgroundId % 10];
		}
		// Indexes past nine wrap around, so index 13 gives 13 % 10 = 3, which is ic_dial_number.
		return SHORT_BG[backgroundId % 10];
	}

}

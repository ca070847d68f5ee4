/*
 * Click handler for one phone entry in the contact info phone list; it sends a text to that
 * entry's number through the adapter's screen.
 */
package com.att.ui.screen;

import android.view.View;

public final class SendTextClickListener implements View.OnClickListener {
   public final ContactInfoScreen.ContactPhoneAdapter sender;
   public final ContactInfoScreen.PhoneEntry item;

   @Override
   public final void onClick(View view) {
      this.sender.screen.sendTextMsg(this.item.number);
   }

   public SendTextClickListener(ContactInfoScreen.ContactPhoneAdapter sender, ContactInfoScreen.PhoneEntry item) {
      this.sender = sender;
      this.item = item;
   }
}

/*
 * Holds the views and message state for one voice attachment's player, so that a list item can
 * switch between its message layout and its inline player layout. The main button belongs to the
 * message child and the secondary button to the player child. currentButton follows whichever
 * child is displayed, and the icon and content description are applied to that button. Callers
 * fill the public fields directly, since no constructor sets them.
 */
package com.att.ui.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.phone.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.model.UInboxManager;
import com.att.uinbox.db.UMessage;

/**
 * Information for each attachment to listen required UI update
 */
public class PlayerTagData {
	private String TAG = "PlayerTagData";
	
	public Button mainButton;
	public Context context;
	public boolean newMessage;
	public TextView mElpasedTime;
	public SeekBar mSeekBar;
	public String mMediaUri;
	public UMessage mUMessage;
	/**
	 * Refreshed after the message status changes.
	 */
	public PlayerUIInterface mViewFlipper;
	private Button secondaryButton;
	/**
	 * Set by setMainButton and by both switch methods; setButtonImage and drawButtonBackground act
	 * on it.
	 */
	private Button currentButton;
	public ViewAnimator mViewSwitcher;
	public boolean inline;
	/**
	 * showMessage and showPlayer are child indices compared with getDisplayedChild.
	 */
	public int showMessage;
	public int showPlayer;
	public boolean mShowCountdown;
	public View bubbleView;
	public void setMsg(UMessage msg) {
		// A null message is logged and the previously set message is kept.
		if (msg == null) {
			Log.e(TAG + ".setMsg()", "The given message instance is NULL");
			return;
		}
		mUMessage = msg;
		
	}
	@Override
	public String toString() {
		// Needs setMsg to have been called first; a null mUMessage throws here.
		return "" + mUMessage.getId();
	}

	public void setMainButton(Button button, boolean inline) {
		this.setMainButton(button);
		this.inline = inline;
	}

	/**
	 * A null argument keeps the old mainButton but still sets currentButton to null.
	 */
	public void setMainButton(Button mainButton) {
		if (mainButton != null) {
			this.mainButton = mainButton;
		}
		currentButton = mainButton;
	}

	public void setSecondaryButton(Button secondaryButton) {
		if (secondaryButton != null) {
			this.secondaryButton = secondaryButton;
		}
	}
	
	/**
	 * Both buttons share one listener and carry the model as their tag, so the handler can read it
	 * from the clicked view.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener, InlinePlayerModel inlinePlayerModel) {
		if (mainButton != null) {
			mainButton.setOnClickListener(onClickListener);
			mainButton.setTag(inlinePlayerModel);
		}
		if (secondaryButton != null) {
			secondaryButton.setOnClickListener(onClickListener);
			secondaryButton.setTag(inlinePlayerModel);
		}
	}

	public void switchViewToMessage() {

		// Acts only when the switcher exists and is not already showing the message, so repeated
		// calls do nothing. The 17 margin is in pixels.
		if (mViewSwitcher != null
				&& mViewSwitcher.getDisplayedChild() != showMessage) {
			LinearLayout.LayoutParams linearSet = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			linearSet.setMargins(17, 0, 0, 0);

			mViewSwitcher.setLayoutParams(linearSet);

			mViewSwitcher.setDisplayedChild(showMessage);
			currentButton = mainButton;
			inline = false;
		}
	}

	public void switchViewToPlayer() {
		if (mViewSwitcher != null
				&& mViewSwitcher.getDisplayedChild() != showPlayer) {
			// Unlike switching to the message, this leaves the layout params unchanged.
			mViewSwitcher.setDisplayedChild(showPlayer);
			currentButton = secondaryButton;
			inline = true;
		}
	}

	public Button getCurrentButton() {
		return currentButton;
	}

	public void setButtonImage(int backbround) {
		if (currentButton != null) {
			currentButton.setBackgroundResource(backbround);
		}
	}
	
	public void drawButtonBackground(boolean isPlaying) {
		if (mainButton != null) {
			// Buttons whose tag under this key names a different media URI are left untouched; an
			// empty tag, or a case-insensitive match, lets the update through.
			String url = (String)mainButton.getTag(R.style.TextAppearance_info_label);
			if (TextUtils.isEmpty(url) || url.equalsIgnoreCase(mMediaUri)) {
				if (!isPlaying) {
					if (currentButton != null) currentButton.setContentDescription(EncoreApplication.getContext().getResources().getString(com.android.mms.R.string.attach_sound));
					// When not playing, newMessage takes priority, then the non-inline image, then
					// the inline one.
					if (newMessage) {
						setButtonImage(R.drawable.picture_conference);
					} else if (!inline) {
						setButtonImage(R.drawable.picture_dialing);
					} else {
						setButtonImage(R.drawable.dial_num_6_wht);
					}
				} else {
					if (currentButton != null) currentButton.setContentDescription(EncoreApplication.getContext().getResources().getString(com.android.mms.R.string.attach_record_video));
					setButtonImage(R.drawable.picture_busy);
				}
			}
		}
	}
	
	public void changeMessageStatusToRead() {
		// Only status 401 is changed, to 400. The local status is set only after both manager
		// calls succeed; if either throws, the error is logged and the local status stays 401.
		if (mUMessage.getMessageStatus() == 401) {
			try {
				UInboxManager manager = UInboxManager.getInstance(context);
				manager.markConversationAsRead(mUMessage.getThreadId());
				manager.setMessageStatus(mUMessage.getId(), 400);
				mUMessage.setMessageStatus(400);
				if (mViewFlipper != null) {
					mViewFlipper.refresh();
				}
			} catch(Exception e) {
				Log.e("Failed updating message status to read. Details:");
				Log.e("Native-ID: "+mUMessage.getNativeId()+", ID: "+mUMessage.getId(), e);
			}
		}
	}	
}

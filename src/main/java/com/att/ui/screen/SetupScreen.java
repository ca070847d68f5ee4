/*
 * Shows a waiting screen during account provisioning, with a looping animation and two text lines
 * that each carry a tappable, styled link. In onResume it registers for settings changes and stays
 * open only while provisioningStatus is 1 and a login task exists, unless the launching intent
 * carries the launchFromEngScn extra. Settings changes close the screen when provisioningStatus
 * drops to 0 or loginStatus reaches 200. In the login case it first sends a notification if no
 * activity is in the foreground. The listener is unregistered before every finish() call.
 */
package com.att.ui.screen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.tablet.attmessages.EncorePlatformApplication;
import com.att.android.tablet.attmessages.R;
import com.att.logger.Log;
import com.att.platform.encore.EncorePlatformActivity;
import com.att.ui.tc.ProvisionNotification;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.LinkedTextSpan;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

public class SetupScreen extends EncorePlatformActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "SetupScreen";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_screen);
		((TextView)findViewById(R.id.header_textView1)).setTypeface(FontBindingAdapter.loadTypeface(8));
		((TextView)findViewById(R.id.header_textView2)).setTypeface(FontBindingAdapter.loadTypeface(10));
		
		ImageView animation = (ImageView) findViewById(R.id.progressBar);
		animation.setBackgroundResource(R.drawable.setup_animation);
		// The cast only works if setup_animation is an animation-list drawable; the frames start
		// as soon as the view is created.
		AnimationDrawable progressAnimation = (AnimationDrawable) animation.getBackground();
		progressAnimation.start();
		
		((TextView)findViewById(R.id.setting_up_text_view)).setTypeface(FontBindingAdapter.loadTypeface(10));
		((TextView)findViewById(R.id.this_usually_text_view)).setTypeface(FontBindingAdapter.loadTypeface(10));
		
		// Only the style of typeface 9 (for example bold) is taken, not the font itself. The same
		// span objects are reused on both text lines below.
		final StyleSpan ss = new StyleSpan(FontBindingAdapter.loadTypeface(9).getStyle());
		final ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.welcome_screen_link));

		((TextView)findViewById(R.id.did_you_know_text_view)).setTypeface(FontBindingAdapter.loadTypeface(9));
		((TextView)findViewById(R.id.you_can_text_view)).setTypeface(FontBindingAdapter.loadTypeface(10));
		TextView visitAtTextView = ((TextView)findViewById(R.id.visit_at_text_view));
		visitAtTextView.setTypeface(FontBindingAdapter.loadTypeface(10));
		
		String visitText = getString(R.string.visit_messages_att_net);
		final SpannableStringBuilder visitStringBuilder = new SpannableStringBuilder(visitText);
		
		String linkText = getString(R.string.visit_messages_att_net_link_text);
		// The link text must be a substring of the full string. Otherwise start is -1, and setSpan
		// throws IndexOutOfBoundsException for the negative range. For example, a link at index 6
		// with length 10 gives the range 6 to 16.
		int start = visitText.indexOf(linkText);
		int end = start+linkText.length();
		
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range outside the span.
		visitStringBuilder.setSpan(ss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		visitStringBuilder.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		LinkedTextSpan visitTextSpan = new LinkedTextSpan(getString(R.string.visit_messages_att_net_link),this);
		visitStringBuilder.setSpan(visitTextSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		visitAtTextView.setText(visitStringBuilder, TextView.BufferType.SPANNABLE);
	
		// Without LinkMovementMethod, taps on the linked range are not passed to the span, so the
		// link would do nothing.
		visitAtTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView learnMoreTextView = ((TextView)findViewById(R.id.learn_more_at));
		learnMoreTextView.setTypeface(FontBindingAdapter.loadTypeface(10));
		learnMoreTextView.setTextColor(getResources().getColor(R.color.setup_screen_text_color));
		
		String learnMoreText = getString(R.string.learn_more);
		final SpannableStringBuilder learnMoreStringBuilder = new SpannableStringBuilder(learnMoreText);
		
		String visitLinkText = getString(R.string.learn_more_link_text);
		start = learnMoreText.indexOf(visitLinkText);
		end = start+visitLinkText.length();
		
		
		learnMoreStringBuilder.setSpan(ss, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The colour runs from the link start to the end of the whole string. The style and link
		// spans stop at end, so any trailing text is coloured but not bold or clickable.
		learnMoreStringBuilder.setSpan(fcs, start, learnMoreStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		LinkedTextSpan learnMoreTextSpan = new LinkedTextSpan(getString(R.string.learn_more_link),this);
		learnMoreStringBuilder.setSpan(learnMoreTextSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		learnMoreTextView.setText(learnMoreStringBuilder, TextView.BufferType.SPANNABLE);		
	
		learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Back opens the home screen instead of calling super, so this activity is not finished
		// and stays in its task.
		Intent homeIntent  = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
	    
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent  = getIntent();
		// If the extra is missing, the value is false, which leads to the normal status check.
		boolean launchFromEngScn=intent.getBooleanExtra("launchFromEngScn", false);
		ATTMessagesSettings.getInstance().registerSharedPreferenceChangeListener(this);
		// The stored value is a long, cast to int. A value of 1 means provisioning is running, and
		// 0 is used when the key is absent.
		int provisioningStatus = (int) ATTMessagesSettings.getInstance().getLongFromSettings("provisioningStatus", 0L);//We are checking if the provisioning is in progress or not
		
		if(!launchFromEngScn){
			// For example, status 0 with a login task still finishes. The screen stays only when
			// both conditions hold.
			if((EncorePlatformApplication.getInstance().getLoginTask())==null || 1L!=provisioningStatus){ //immediately finish the activity if we don't have a login task or provisioning is not running
				
				if (Log.IS_LOGGER_ON) {
					// Status 1 here means the missing login task caused the finish.
					if(1L==provisioningStatus){
						
						Log.i(TAG, "CPM PROVISIONING: onResume - No Login task - finish()");
					}
					else{
					
						Log.i(TAG, "CPM PROVISIONING: onResume - Provisioning status - "+provisioningStatus+" - finish()");
					}
					
				}
				ATTMessagesSettings.getInstance().unRegisterSharedPreferenceChangeListener(this);
				finish();
			}
		}else{
			// From the engineering screen, the activity stays open but stops listening, so status
			// changes never close it.
			ATTMessagesSettings.getInstance().unRegisterSharedPreferenceChangeListener(this);
		}
	
	}	

	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		ATTMessagesSettings mss = ATTMessagesSettings.getInstance();

		if (key.equals("provisioningStatus")) {
			long provisioningStatus = mss.getLongFromSettings("provisioningStatus", 0L);
			
			// Only 0 closes the screen; other provisioning values are ignored.
			if(provisioningStatus==0L)
			{
				
				mss.unRegisterSharedPreferenceChangeListener(this);
				finish();
				
			}
		} else if(key.equals("loginStatus")){
			// The default is 400, so a missing login status never counts as success.
			long loginStatus = mss.getLongFromSettings("loginStatus", 400L);
			
			//After the device login is done, we should log the user into the application or send notification in case if the application is in background
			if(loginStatus==200L)
			{
				Log.i(TAG, "CPM PROVISIONING:" +
					"onSharedPreferenceChanged method. loginStatus has changed to:"
					+ loginStatus);
				
				// A count above zero means some activity is visible, so the screen only logs.
				// Otherwise the user is told through a notification.
				if (EncorePlatformActivity.FOREGROUND_ACTIVITIES > 0) {
					// app has activities in foreground
					Log.i(TAG, "CPM PROVISIONING:" +
						"Application is in forground. going to main screen.");
		
					
				} else {
					// app has no activity in foreground
					Log.i(TAG,
						"CPM PROVISIONING:" +
						"Application is in background. sending notification.");
					
					ProvisionNotification.getInstance().sendNotifcation(true);
				}
				
				//To delete the unnecessary activity once their usage is over
				mss.unRegisterSharedPreferenceChangeListener(this);
				// Both foreground and background paths end here, after the listener is removed so
				// no later change reaches a finished activity.
				finish();
			}
		}
	}
}

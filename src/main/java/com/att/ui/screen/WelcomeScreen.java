/*
 * Shows the welcome screen: it styles several text lines, turns parts of three of them into spans
 * built from string resources, and waits for the Continue button. Continue checks that all
 * mandatory permissions are granted. If they are, it saves the acceptance flags and timestamp to
 * settings and closes the screen. If not, it requests the missing permissions, and the result
 * either continues or opens PermissionsActivity, whose RESULT_OK return is checked again the same
 * way. Back goes to the home screen instead of closing this one, and accessibility event
 * population is suppressed.
 */
package com.att.ui.screen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Log;
import com.att.platform.encore.EncorePlatformActivity;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.LinkedTextSpan;
import com.att.utils.PermissionUtils;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

public class WelcomeScreen extends EncorePlatformActivity
{

    private static final String TAG = "WelcomeScreen";
    
    /**
     * Called when the activity is created
     * 
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        Log.d( TAG, "onCreate" );
        super.onCreate( savedInstanceState );

        // Set up UI
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        // This runs after requestWindowFeature because Android only accepts window features before
        // the content view is set.
        this.setContentView( R.layout.welcome_layout );

        ( (TextView) this.findViewById( R.id.welcome_title ) ).setTypeface( FontBindingAdapter.loadTypeface(10) );
        ( (TextView) this.findViewById( com.att.encore.R.id.line1 ) ).setTypeface( FontBindingAdapter.loadTypeface(10) );
        ( (TextView) this.findViewById( R.id.line2 ) ).setTypeface( FontBindingAdapter.loadTypeface(10) );
        ( (TextView) this.findViewById( R.id.to_help_us_tv ) ).setTypeface( FontBindingAdapter.loadTypeface(8) );


        String text = this.getString( R.string.welcomeLine2_by_pressing );
        SpannableStringBuilder ssb = new SpannableStringBuilder( text );

        String linkText = this.getString( R.string.welcomeLine2_link_text );
        // The link text must occur inside the full sentence. If it does not, start is -1 and
        // setSpan throws. For example, a 5-character link found at index 12 gives spans over 12 to
        // 17.
        int start = text.indexOf( linkText );
        int end = start + linkText.length();
        // StyleSpan takes only the style flags of typeface 9, not its font family.
        StyleSpan ss = new StyleSpan( FontBindingAdapter.loadTypeface(9).getStyle() );
        ssb.setSpan( ss, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        ForegroundColorSpan fcs = new ForegroundColorSpan( this.getResources().getColor( R.color.welcome_screen_link ) );
        ssb.setSpan( fcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        LinkedTextSpan lts = new LinkedTextSpan( this.getString( R.string.welcomeLine2_link ), this );
        // The style, colour and link spans all cover the same start to end range. The
        // LinkMovementMethod set below routes touches on this TextView to the clickable spans in
        // its text.
        ssb.setSpan( lts, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        ( (TextView) this.findViewById( R.id.line2 ) ).setText( ssb, TextView.BufferType.SPANNABLE );
        ( (TextView) this.findViewById( R.id.line2 ) ).setMovementMethod( LinkMovementMethod.getInstance() );

        TextView learnMoreTextView = (TextView) this.findViewById( R.id.learn_more_at );
        learnMoreTextView.setTypeface( FontBindingAdapter.loadTypeface(10) );

        String learnMoreText = this.getString( R.string.learn_more );
        SpannableStringBuilder learnMoreStringBuilder = new SpannableStringBuilder( learnMoreText );

        String learnMoreLinkText = this.getString( R.string.learn_more_link_text );
        // start and end are reused here and recomputed from the learn-more strings, with the same
        // not-found rule as above.
        start = learnMoreText.indexOf( learnMoreLinkText );
        end = start + learnMoreLinkText.length();

        learnMoreStringBuilder.setSpan( ss, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        // The colour span runs from the link start to the end of the whole string, so any text
        // after the link is coloured too. The style span and the link span stop at end.
        learnMoreStringBuilder.setSpan( fcs, start, learnMoreStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        // Unlike the first span, this one is built with a third argument of true, as is the
        // privacy-policy span.
        LinkedTextSpan learnMoreTextSpan = new LinkedTextSpan( this.getString( R.string.learn_more_link ), this, true );
        learnMoreStringBuilder.setSpan( learnMoreTextSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        learnMoreTextView.setText( learnMoreStringBuilder, TextView.BufferType.SPANNABLE );
        learnMoreTextView.setMovementMethod( LinkMovementMethod.getInstance() );


        TextView privacyPolicyTextView = (TextView) this.findViewById( R.id.privacy_policy );
        privacyPolicyTextView.setTypeface( FontBindingAdapter.loadTypeface(10) );

        String privacyPolicyText = this.getString( R.string.privacy_policy );
        // A trailing space is appended, and every span covers the whole result including that
        // space. For example, a 14-character string becomes 15 characters, with spans over 0 to
        // 15.
        SpannableStringBuilder privacyPolicyStringBuilder = new SpannableStringBuilder( privacyPolicyText ).append( " " );

        privacyPolicyStringBuilder.setSpan( ss, 0, privacyPolicyStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        privacyPolicyStringBuilder.setSpan( fcs, 0, privacyPolicyStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        LinkedTextSpan privacyPolicyTextSpan = new LinkedTextSpan( this.getString( R.string.privacy_policy_link ), this, true );
        privacyPolicyStringBuilder.setSpan( privacyPolicyTextSpan, 0, privacyPolicyStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        privacyPolicyTextView.setText( privacyPolicyStringBuilder, TextView.BufferType.SPANNABLE );
        privacyPolicyTextView.setMovementMethod( LinkMovementMethod.getInstance() );

        Button continueButton = ( (Button) this.findViewById( R.id.continueButton ) );
        continueButton.setTypeface( FontBindingAdapter.loadTypeface(10) );
        continueButton.setShadowLayer( 2, 0, 0, Color.parseColor( "#838383" ) );
        continueButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The check covers every mandatory permission, so Continue succeeds only when none
                // is missing.
                if ( !PermissionUtils.isAllMandatoryPermissionsGranted() )
                {
                    // The outcome of this request arrives in onRequestPermissionsResult below.
                    PermissionUtils.requestMissingPermissions( WelcomeScreen.this );
                }
                else
                {
                    continueToNextScreen();
                }
            }
        } );
    }

    /*
     * Set provisioning status and close Welcome screen
     */
    private void continueToNextScreen()
    {
        // All three saves pass false as their last argument, and a single forceCommit follows once
        // all three are saved.
        ATTMessagesSettings.getInstance().saveInSettings( "IsTcAccepted", true, false );
        ATTMessagesSettings.getInstance().saveInSettings( "tcAcceptedInVersion", "1.0", false );
        ATTMessagesSettings.getInstance().saveInSettings( "tcAcceptedTimestamp",
                System.currentTimeMillis(), false );
        ATTMessagesSettings.getInstance().forceCommit();
        // This logs a second currentTimeMillis reading, so it can differ slightly from the stored
        // timestamp.
        Log.i( TAG, "CPM PROVISIONING: Saving T&C with timestamp:" + System.currentTimeMillis() );

        // Finishing returns the user to whichever activity started this screen.
        this.finish();
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        
        // The shared permission check is used rather than grantResults, so a partial grant still
        // counts as not granted.
        if ( PermissionUtils.isAllMandatoryPermissionsGranted() )
        {
            continueToNextScreen();
        }
        else
        {
            Intent intent = new Intent( this, PermissionsActivity.class );
            // PermissionsActivity.REQUEST_CODE is the request code that onActivityResult matches.
            startActivityForResult( intent, PermissionsActivity.REQUEST_CODE );
        }
    }

    /*
     * Disable accessibility events for this screen
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent( AccessibilityEvent event )
    {
        // Returning false without calling super skips populating the event from this screen's
        // views.
        return false;
    }

    /* Back key sends the user to the home screen instead of closing this screen */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {

        boolean isEventHandled = false;

        // Back starts the home screen in a new task and does not call super, so this activity
        // stays open underneath.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            Intent i = new Intent( Intent.ACTION_MAIN );
            i.addCategory( Intent.CATEGORY_HOME );
            i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( i );
            isEventHandled = true;
        }
        else
        {
            isEventHandled = super.onKeyDown( keyCode, event );
        }

        return isEventHandled;

    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // Cancelled or other results are ignored and the screen stays open for another Continue
        // press.
        if( resultCode == RESULT_OK ){
            switch( requestCode )
            {
            case PermissionsActivity.REQUEST_CODE:
                // If permissions are still missing after PermissionsActivity returns, nothing
                // happens and the user remains here.
                if( PermissionUtils.isAllMandatoryPermissionsGranted() )
                {
                    continueToNextScreen();
                }

                break;
            }
        }
    }
}

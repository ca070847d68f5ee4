/*
 * Posts a provisioning success or failure notification and stores which one was shown in settings,
 * so that recoverNotification can post it again later. A single lazily created instance holds a
 * flag in memory that blocks repeat sends during the current process, until
 * resetNotificationDisplay clears it. It also draws text onto a fixed-size bitmap.
 */
package com.att.ui.tc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

public class ProvisionNotification
{
    private static final String TAG = "ProvisionNotification";

    
    static ProvisionNotification instance;
    /**
     * The id is fixed, so each notify replaces the earlier provisioning notification instead of
     * adding a new one.
     */
    private int notificationId = 1001; 
    /**
     * The flag lives only in memory and starts false in each new process, while the persisted
     * state outlives the process.
     */
    private boolean notificationDisplayed = false;
    
    /*
     * Provisioning notification states stored in settings
     */
    public static final int NOTIFICATION_NOT_SET = 0; // default value
    /**
     * These values are saved as long under the provisioningNotificationRecovery key.
     */
    public static final int NOTIFICATION_SUCCESS = 1;
    public static final int NOTIFICATION_FAILED = 2;

    
    private ProvisionNotification(){
        
    }
    
    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static ProvisionNotification getInstance(){
        if( instance == null){
            instance = new ProvisionNotification();
        }
        
        return instance;
    }
    
    /**
     * check in settings if provisioning notification should be displayed into notification bar 
     * @return true if notification was displayed
     */
    public boolean recoverNotification(){
        boolean isNotificationDisplayed = false;
        Log.i( TAG, "CPM ProvisionNotification - Recovering provisioning notification" );
        // The value is read as a long and cast to int. A missing key yields NOT_SET, so nothing is
        // posted and the method returns false.
        int provisionRecoveryStatus = (int) ATTMessagesSettings.getInstance().getLongFromSettings( "provisioningNotificationRecovery", (long) ProvisionNotification.NOTIFICATION_NOT_SET );
        if( provisionRecoveryStatus == ProvisionNotification.NOTIFICATION_FAILED )
        {
            // Provisioning failed notification
            getInstance().sendNotifcation( false );
            isNotificationDisplayed = true;
        }
        else if( provisionRecoveryStatus == ProvisionNotification.NOTIFICATION_SUCCESS )
        {
            // Provisioning setup is complete. notification
            getInstance().sendNotifcation( true );
            isNotificationDisplayed = true;
        }
        
        // This is true whenever a stored state was found, even if sendNotifcation skipped posting
        // because the flag was already set.
        return isNotificationDisplayed;
    }
    
    /*
     * call this method to reset memory flag that indicated provisioning notification already displayed
     */
    public void resetNotificationDisplay(){
        // After this reset, the next sendNotifcation call posts again.
        notificationDisplayed = false;
    }
    
    
    public void sendNotifcation( boolean success )
    {
        Log.i( TAG, "CPM ProvisionNotification - Displaying provisioning notification" );
        // Once a notification has been sent, later calls only log until resetNotificationDisplay
        // runs.
        if ( notificationDisplayed == true)
        {
            Log.i( TAG, "CPM ProvisionNotification - provisioning notification was already displayed on current run. don't send it again." );
        }
        else
        {
            // create & prepare notification
            Context context = EncoreApplication.getContext();
            CharSequence title = null;
            CharSequence text = null;
            if ( success )
            {
                title = context.getText( R.string.setup_complete_header );
                text = context.getText( R.string.setup_complete_text );
            }
            else
            {
                title = context.getText( R.string.setup_failed_header );
                text = context.getText( R.string.setup_failed_text );
            }

            android.app.Notification.Builder notificationBuilder = new android.app.Notification.Builder( EncoreApplication.getContext() ).setContentTitle( title ).setContentText( text ).setSmallIcon( R.drawable.notification_icon );

            // defaults => sound, vibration and lights
            notificationBuilder.setDefaults( android.app.Notification.DEFAULT_ALL );

            // When the notification was sent (for arranging)
            long when = System.currentTimeMillis();

            android.app.Notification notification = notificationBuilder.getNotification();

            // create intent from notification pressed
            Intent intent = new Intent( context, ConversationSplitListScreen.class );

            // when and icon are assigned on the built Notification object, after the builder has
            // finished.
            notification.when = when;

            notification.icon = R.drawable.notification_icon;
            // Tapping the notification opens ConversationSplitListScreen.
            notification.contentIntent = PendingIntent.getActivity( context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK );

            NotificationManager notificationMgr = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

            // send notification
            notificationMgr.notify( notificationId, notification );
            
            // The outcome is persisted before the flag is set. For example, success stores 1, and
            // a later recoverNotification reads 1 and posts the setup-complete text again.
            ATTMessagesSettings.getInstance().saveInSettings( "provisioningNotificationRecovery", (long) ( success ? ProvisionNotification.NOTIFICATION_SUCCESS : ProvisionNotification.NOTIFICATION_FAILED ), true );
            
            // set notification as displayed. for further calls don't send it again.
            notificationDisplayed = true;
        }
        
    }

    /**
     * Draws white, left-aligned text into a 550 by 25 ARGB_4444 bitmap with its baseline at y=25.
     * Descenders fall below the bottom edge and are clipped, and text wider than 550 pixels is cut
     * off.
     */
    public Bitmap buildBitmapFromFont( String text, Typeface typface, float textSize )
    {
        // Create Bitmap
        Bitmap myBitmap = Bitmap.createBitmap( 550, 25, Bitmap.Config.ARGB_4444 );

        // Bitmap Canvas
        Canvas myCanvas = new Canvas( myBitmap );

        // Paint settings
        Paint paint = new Paint();
        paint.setAntiAlias( true );
        paint.setSubpixelText( true );
        paint.setTypeface( typface );
        paint.setStyle( Paint.Style.FILL );
        paint.setColor( Color.WHITE );
        paint.setTextSize( textSize );
        paint.setTextAlign( Paint.Align.LEFT );

        // draw text on Canvas, and in turn Bitmap
        myCanvas.drawText( text, 0, 25, paint );

        return myBitmap;
    }
}

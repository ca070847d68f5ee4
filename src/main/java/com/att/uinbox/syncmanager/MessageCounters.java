/*
 * Keeps a counter for each message type in a private SharedPreferences file named "InboxCounters",
 * one int per type under the key "Counter" followed by the type number. Counters go up only while
 * the Notifications setting is on. Each reset writes zero, and every write is committed
 * synchronously.
 */
package com.att.uinbox.syncmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

public class MessageCounters {
	/**
	 * Used like a message type, so a total count has its own key, "Counter9999".
	 */
	public final static int ALL_MESSAGE_TABLET_COUNT = 9999;
	private static String AppNameForCounters = "InboxCounters";
	
	public MessageCounters()
	{
		
	}
		
	public static int incrmentCounter(Context context, int MessageType)
	{
		// Returns 0 when notifications are off, and the stored count is left unchanged.
		int counter = 0;
		boolean isMessageNotification = ATTMessagesSettings.getInstance().getBooleanFromSettings("Notifications", true);
		if(isMessageNotification == true )
		{
			SharedPreferences prefs = getPrefs(context);
			String counterName = generateKeyFromType(MessageType); 
			int currentCount = prefs.getInt(counterName, 0);
			// A missing key reads as 0, so the first increment stores and returns 1.
			counter = currentCount + 1;
			SharedPreferences.Editor sharedPreferencesEditor = prefs.edit();
			sharedPreferencesEditor.putInt(counterName, counter);
			sharedPreferencesEditor.commit();
		}
		return counter;
	}
	public static void resetCounters(Context context)
	{
		// Each of the six counters is reset with its own commit.
		SharedPreferences prefs = getPrefs(context);		
		resetCounter(prefs, UMessage.MESSAGE_TYPE_VOICE_MAIL);	
		resetCounter(prefs, UMessage.MESSAGE_TYPE_MMS);	
		resetCounter(prefs, UMessage.MESSAGE_TYPE_SMS);
		resetCounter(prefs, UMessage.MESSAGE_TYPE_CALL_LOG);
		resetCounter(prefs, UMessage.MESSAGE_TYPE_VOICE_MESSAGE);
		resetCounter(prefs, ALL_MESSAGE_TABLET_COUNT);
	}
	public static void resetCounterByMessageType(Context context, int messageType)
	{
		SharedPreferences prefs = getPrefs(context);		
		resetCounter(prefs, messageType);	
	}
	public static int getCounter(Context context, int messageType)
	{
		SharedPreferences prefs = getPrefs(context);		
		String counterName = generateKeyFromType(messageType);
		// Reads 0 for a type that was never incremented.
		return prefs.getInt(counterName, 0);
	}	

	private static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences(AppNameForCounters, Context.MODE_PRIVATE);
	}
	private static String generateKeyFromType(int MessageType){
		return "Counter" + MessageType;
	}
	private static void resetCounter(SharedPreferences prefs, int messageType)
	{
		String counterName = generateKeyFromType(messageType); 
		SharedPreferences.Editor sharedPreferencesEditor = prefs.edit();
		sharedPreferencesEditor.putInt(counterName, 0);
		sharedPreferencesEditor.commit();
	}
}

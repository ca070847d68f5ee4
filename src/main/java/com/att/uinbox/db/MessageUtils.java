package com.att.uinbox.db;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class MessageUtils 
{
	private static final String TAG = "MessageUtils";
	
	/**
	 * Split the backendID into Segments prefix & index
	 * 
	 * @param id
	 * @return [0] == Segments prefix, [1] == Segments index
	 */
	public static String[] splitBackendID(String id) 
	{		
		StringBuffer idStringBuffer = new StringBuffer(id);		
		int idLength = idStringBuffer.length(), beginIndex = -1;
		
		while (++beginIndex < idStringBuffer.length() && !Character.isDigit(idStringBuffer.charAt(beginIndex)));
		
		return (beginIndex == idLength) ? null : new String[] {idStringBuffer.substring(0, beginIndex), 
											idStringBuffer.substring(beginIndex, idLength)};
	}
	
	/**
	 * Returns an array of BackEnd Ids of the provided Array of UMessage
	 *
	 * @param messages The Array of UMessage
	 * @return Array of BackEnd Id
	 */
	public static String[] getBackEndIds(UMessage messages[]) 
	{
		int numMessages = messages.length;
		
		ArrayList<String> backendIdsList = new ArrayList<String>();
		
		for (int n=0; n < numMessages; n++) 
		{
			UMessage uMessage = messages[n];
			
			if (uMessage != null)
			{
				if (uMessage.isSegmented()) 
				{
					StringBuilder sb = new StringBuilder("CPM-Segment- GetBackEndIds: " +
														"Message " + uMessage.getBackendID() + " is segmented: ");
					
					Cursor segments = MessageStore.getInstance().getSegmentByMessageId(uMessage.getId());
					
					try
					{
						if (segments.moveToFirst()) 
						{
							int segmentsBackendIdPrefixColumn = segments.getColumnIndexOrThrow(SegmentsTable.KEY_BACKEND_ID_PREFIX);
							int segmentsBackendIdIndexColumn = segments.getColumnIndexOrThrow(SegmentsTable.KEY_BACKEND_ID_INDEX);
							
							do 
							{
								String bkID = new StringBuilder(segments.getString(segmentsBackendIdPrefixColumn))
												.append(segments.getLong(segmentsBackendIdIndexColumn)).toString();
								
								sb.append(bkID).append(", ");
								
								backendIdsList.add(bkID);
							}
							while (segments.moveToNext());
						}
					} 					
					finally
					{
						if (segments != null)
							segments.close();											
						
						Log.i(TAG, sb.substring(0, sb.length() - 2));
					}
				}
				else
				{
					String bkID = uMessage.getBackendID();
					
					backendIdsList.add(bkID);
				}
			}
		}
	
		String[] backEndIds = new String[backendIdsList.size()];
		
		backendIdsList.toArray(backEndIds);
		
		return backEndIds;
	}
	
	/**
	 * Returns an array of Ids of the provided Array of UMessage
	 *
	 * @param messages The Array of UMessage
	 * @return Array of Ids
	 */
	public static long[] getMessageIds(UMessage messages[]) 
	{
		int numMessages = messages.length;
		long[] ids = new long[numMessages];

		for (int n=0; n < numMessages; n++) 
			ids[n] = messages[n].getId();
		
		return ids;
	}
	
	/**
	 * Returns an array of NativeIds of the provided Array of UMessage
	 *
	 * @param messages The Array of UMessage
	 * @return Array of Ids
	 */
	public static long[] getNativeIds(UMessage messages[]) 
	{
		int numMessages = messages.length;
		long[] ids = new long[numMessages];

		for (int n=0; n < numMessages; n++) 
			ids[n] = messages[n].getNativeId();
		
		return ids;
	}
}

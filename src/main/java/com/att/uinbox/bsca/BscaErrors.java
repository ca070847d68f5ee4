package com.att.uinbox.bsca;

import java.util.ArrayList;

/**
 * Server error codes after which a failed SMS, MMS or upload is not retried and is flagged
 * deposit-not-possible at once.
 */
public class BscaErrors {
	
	//in case these errors are returned from server, they shouldn't be retry to send again.
	private static String ERR_ENCORE_SMS_MSG_TOO_LONG = "ENCOREESB.SMS-2001";//(Message is too long)
	private static String ERR_ENCORE_EXCEEDED_MAXIMUM_SMS_ALLOWED = "ENCOREESB.SMS-2002";//(You have exceeded the allowable SMS usage)
	private static String ERR_ENCORE_TEXT_MSG_EXCEEDS_SIZE_LIMIT = "ENCOREESB.SMS-2007";//(Text/MMS Message Exceeds Size Limit)
	private static String ERR_ENCORE_EXCEEDED_MAXIMUM_MMS_ALLOWED = "ENCOREESB.MMS-3001";//(You have exceeded the allowable MMS usage)
	private static String ERR_ENCORE_MMS_CONTENT_SIZE = "ENCOREESB.MMS-3022";//(Mms content size limit exceeded)
	private static String ERR_ENCORE_MMS_MSG_EXCEEDS_RECIPIENTS_LIMIT = "ENCOREESB.MMS-3014";//(MMS Message Exceeds Total Number of Recipients )

	private static String ERR_ENCORE_TEXT_ONLY_MMS_EXCEEDS_SIZE_LIMIT = "ENCOREESB.MMS-3020";//(Text only MMS message exceeded the allowed limit.)
	private static String ERR_ENCORE_MMS_EXCEEDS_ATTACHMENT_LIMIT = "ENCOREESB.MMS-3021";//(MMS Message exceeds the allowed attachement limit.)
	
	private static String ERR_ENCORE_INVALID_RECIPIENT = "ENCOREESB.NETWORKMESG-12017";//(Recipient address is invalid.)
	private static String ERR_ENCORE_INVALID_GROUP_RECIPIENT = "ENCOREESB.NETWORKMESG-12018";//(Group recipient address is invalid.)

	private static String ERR_ENCORE_INVALID_MSG_ARGS= "ENCOREESB.NETWORKMESG-12003";//(A message with invalid arguments sent to the server.)
	
	private static ArrayList<String> noRetryErrorCodeList = new ArrayList<String>(); 
	
	/**
	 * Filled on the first call. Every caller gets the same mutable list, so a change by one caller
	 * affects all later retry decisions. contains uses String.equals, so only exact,
	 * case-sensitive codes match.
	 */
	public static ArrayList<String> getNoRetryErrorCodeList() {
		if (noRetryErrorCodeList.size()== 0) {
			initList();
		}
		return noRetryErrorCodeList;
	}

	private static void initList(){
		noRetryErrorCodeList.add(ERR_ENCORE_SMS_MSG_TOO_LONG);
		noRetryErrorCodeList.add(ERR_ENCORE_EXCEEDED_MAXIMUM_SMS_ALLOWED);
		noRetryErrorCodeList.add(ERR_ENCORE_TEXT_MSG_EXCEEDS_SIZE_LIMIT);
		noRetryErrorCodeList.add(ERR_ENCORE_EXCEEDED_MAXIMUM_MMS_ALLOWED);
		noRetryErrorCodeList.add(ERR_ENCORE_MMS_CONTENT_SIZE);
		noRetryErrorCodeList.add(ERR_ENCORE_MMS_MSG_EXCEEDS_RECIPIENTS_LIMIT);
		
		
		noRetryErrorCodeList.add(ERR_ENCORE_TEXT_ONLY_MMS_EXCEEDS_SIZE_LIMIT);
		noRetryErrorCodeList.add(ERR_ENCORE_MMS_EXCEEDS_ATTACHMENT_LIMIT);
		
		noRetryErrorCodeList.add(ERR_ENCORE_INVALID_RECIPIENT);
		noRetryErrorCodeList.add(ERR_ENCORE_INVALID_GROUP_RECIPIENT);
		
		noRetryErrorCodeList.add(ERR_ENCORE_INVALID_MSG_ARGS);		
	}
}

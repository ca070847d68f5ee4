/*
 * Sends voicemail data to a server through the LoginController singleton, using a base URI formed
 * from settings plus "session". It uploads audio or other files as multipart bodies, posts a
 * greetings configuration as JSON, reads back the default greeting type, and creates a voicemail
 * message addressed to recipients, recording failures as sync flags in MessageStore. Each
 * handlePost result is read as a String array whose index 1 holds the status code as text and
 * whose index 0 holds the response body. Upload methods retry once when handlePost throws; a
 * non-200 status is returned as false without a retry.
 */
package com.att.uinbox.metaswitch;

import android.content.Context;

import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.uinbox.db.MessageStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.http.entity.mime.MultipartEntity;

public class MetaswitchDeposit {	
	private final static String TAG = "MetaswitchDeposit";
	private String metaSwitchURI;	
	
	/**
	 * The suffix is appended with no separator, so a setting of "x/" yields "x/session".
	 */
	public MetaswitchDeposit(String metaSwitchURIFromSettings) {
		this.metaSwitchURI = metaSwitchURIFromSettings + "session";
	}
	
	/**
	 * Both wrappers discard the boolean result of the upload, so callers see only thrown failures.
	 */
	public void uploadWav(boolean isGreeting,File multipartFile) throws UInboxException {
		uploadWav(isGreeting, multipartFile, "audio/x-wav",false);

	}
	
	public void uploadAmr(boolean isGreeting,File multipartFile) throws UInboxException {
		uploadWav(isGreeting, multipartFile, "audio/amr",true);

	}
	
	/**
	 * The file name goes into the query string as is.
	 */
	public boolean upLoadFile(File multipartFile,String multipartContentType) throws UInboxException {
		boolean isResponseOK = false;
		String filename = multipartFile.getName();
		String suffixpostURL = "/line/mmscontent?filename=" + filename;
		Log.i("UpLoadFile",  "filename:" +filename);
	
		List<Header> header = new ArrayList<Header>(1);
		header.add(new BasicHeader("Accept", "*/*"));
	
		// The same multipart entity is reused for the second attempt.
		MultipartEntity reqEntity = HTTPRequestHandler.buildMultiPartEntity(filename, multipartFile,multipartContentType);
		int tries = 2;
		// Two attempts: the first thrown Throwable decrements tries and loops, and the second is
		// rethrown as UInboxException.
		while(tries > 0) {
		try {
			String[] responseText = LoginController.getInstance().handlePost(metaSwitchURI, suffixpostURL, reqEntity, header, true);
			// Success means the status text equals "200" exactly; any other code returns false.
			isResponseOK = responseText[1].equals(String.valueOf(HttpStatus.SC_OK));
			break;
		} catch (Throwable t) {
			tries--;
			if (tries == 0) {
				throw new UInboxException("Failed to upload binary file: " + t);
			}

		}
	}
	return  isResponseOK;
	
	}
	
	/**
	 * The extension is appended only when missing, e.g. "greet" with isAMR true becomes
	 * "greet.amr", while "a.wav" with isAMR true becomes "a.wav.amr". The URL path depends only on
	 * isGreeting (voicemail.wav or greeting.amr), not on the content type.
	 */
	public boolean uploadWav(boolean isGreeting,File multipartFile,String multipartContentType,boolean isAMR) throws UInboxException {
		boolean isResponseOK = false;
		String filename = multipartFile.getName();
		if (isAMR == true){
			if (!filename.endsWith(".amr")){
				filename += ".amr";
			}
		}else{
			if (!filename.endsWith(".wav")){
				filename += ".wav";
			}
		}
		String typeOfMsg = "voicemail";
		String suffixpostURL = "/line/" + typeOfMsg + ".wav?filename=" + filename;
		if (isGreeting){
			suffixpostURL = "/line/greeting.amr?filename=" + filename;
		}
	List<Header> header = new ArrayList<Header>(1);
	header.add(new BasicHeader("Accept", "*/*"));
	
	MultipartEntity reqEntity = HTTPRequestHandler.buildMultiPartEntity(filename, multipartFile,multipartContentType);
	int tries = 2;
	Log.v(TAG, "Start upload file = "+filename);
	while(tries > 0) {
		try {
			String[] responseText = LoginController.getInstance().handlePost(metaSwitchURI, suffixpostURL, reqEntity, header, true);
			// A non-200 status ends the loop at once with false; only a thrown error leads to the
			// second attempt.
			if(responseText[1].equals(String.valueOf(HttpStatus.SC_OK))){
				Log.v(TAG, "End upload file = "+filename+"sucessfuly.");
				isResponseOK = true;
			}
			else {
				Log.v(TAG, "Upload file = "+filename+" failed.");
				isResponseOK = false;
			}
			break;
		} catch (Throwable t) {
			tries--;
			if (tries == 0) {
				throw new UInboxException("Failed to upload binary file: " + t);
			}
		}
	}
	if (tries==0)
		Log.v(TAG, "Upload file = "+filename+" failed.");
	return isResponseOK;
	
	}
	
	
	
	
	
	/**
	 * Builds the whole greetings list: a fixed set of placeholder entries, then a final entry for
	 * greetingType marked as recorded, with audioFileName when given. Placeholders for
	 * SystemNumber, SpokenName and AllCalls are left out when greetingType matches, so the list
	 * then holds one entry of that type. Any other type, e.g. "Busy", ends up with both the
	 * placeholder and the recorded entry. greetingType must not be null.
	 */
	public boolean depositGreetingMessage(String audioFileName, String greetingType) throws UInboxException {

		Log.i(TAG,  "start to depositGreetingMessage");
		JSONObject jsonGreeting = new JSONObject();
		JSONArray greetingArr = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			greetingArr.put(new JSONObject().put("GreetingType","BGCall"));
			greetingArr.put(new JSONObject().put("GreetingType","BGExtendedAbsence"));
			if(!greetingType.equals("SystemNumber")) {
			greetingArr.put(new JSONObject().put("GreetingType","SystemNumber"));
			}
			greetingArr.put(new JSONObject().put("GreetingType","SystemAnonymous"));
			if(!greetingType.equals("SpokenName")) {
			greetingArr.put(new JSONObject().put("GreetingType","SpokenName"));
			}
			greetingArr.put(new JSONObject().put("GreetingType","ForwardAll"));
			greetingArr.put(new JSONObject().put("GreetingType","GroupMailbox"));
			if(!greetingType.equals("AllCalls")) {
			greetingArr.put(new JSONObject().put("GreetingType","AllCalls"));
			}
			greetingArr.put(new JSONObject().put("GreetingType","Busy"));
			greetingArr.put(new JSONObject().put("GreetingType","OutOfHours"));
			greetingArr.put(new JSONObject().put("GreetingType","Extended_Absence"));
			greetingArr.put(new JSONObject().put("GreetingType","MultipleGreeting1"));
			greetingArr.put(new JSONObject().put("GreetingType","MultipleGreeting2"));
			greetingArr.put(new JSONObject().put("GreetingType","MultipleGreeting3"));
			greetingArr.put(new JSONObject().put("GreetingType","MultipleGreeting4"));
			greetingArr.put(new JSONObject().put("GreetingType","MultipleGreeting5"));
			jsonObject.put("GreetingType", greetingType);
			jsonObject.put("IsRecorded", true);
			jsonObject.put("AvailableForDefault", true);
			jsonObject.put("Recordable", true);

			// GreetingFilename is left out entirely when no file name is given.
			if (audioFileName != null) {
				jsonObject.put("GreetingFilename", audioFileName);
			}
			greetingArr.put(jsonObject);
			jsonGreeting.putOpt("GreetingsList", greetingArr);
			jsonGreeting.put("AllowMessageOnExtendedAbsence", true);
			jsonGreeting.put("DefaultGreetingType", greetingType);
			jsonGreeting.put("OutOfHoursRecorded", false);
			jsonGreeting.put("BusyRecorded", true);
			jsonGreeting.put("BusyEnabled", false);
			jsonGreeting.put("OutOfHoursEnabled", false);
		} catch (JSONException e) {}

		// HTTP
		Log.w("[depositVoiceMailMessage]", "Sending payload:" + jsonGreeting.toString());
		try {
			List<Header> header = new ArrayList<Header>(1);
			header.add(new BasicHeader("Accept", "*/*"));

			// The part name carries the data set name and the returnheader query; the JSON text is
			// the part body.
			MultipartEntity reqEntity = HTTPRequestHandler.buildMultiPartEntity("SubscriberGreetingsData?returnheader=true", jsonGreeting.toString());
			Log.w("[depositVoiceMailMessage]", "Executing HTTP POST ");
			String responseText[] = LoginController.getInstance().handlePost(metaSwitchURI, "/line/data.js", reqEntity, header, false);
			// A null response returns false; a non-200 status also returns false, and only a
			// thrown error becomes UInboxException.
			if(responseText == null){
				Log.i(TAG,  "sendGreetingMessage was null");
				return false;
			}else{				
				Log.i(TAG,  "responseText is " + responseText[1]);
				if( responseText[1].equals(String.valueOf(HttpStatus.SC_OK))) {
					Log.i(TAG,  "sendGreetingMessage was good");
					return true;
				}else{
					return false;
				}
			}
						
		} catch (Throwable t) {
			Log.e(t);
			throw new UInboxException("Failed to upload Greeting: " + t.getMessage(), t);
		}



	}

	/**
	 * Reads the base URI from settings at call time rather than from the field, and takes
	 * data[0].data.DefaultGreetingType from the JSON reply. A null reply gives null; a JSON or
	 * request error is logged and gives "", the starting value; other runtime exceptions
	 * propagate.
	 */
	public String getGreetingTypeMessage()  throws UInboxException {
		String greetingType = "";
		try {
			Log.w("[depositVoiceMailMessage]", "Executing HTTP GET ");
			String responseText = LoginController.getInstance().handleGet(ATTMessagesSettings.getInstance().getMetaSwitchURIFromSettings() + "session", "/line/data.js?data=SubscriberGreetingsData");

			if(responseText == null){
				Log.i(TAG,  "sendGreetingMessage was null");
				greetingType = null;
			}else{
				JSONObject jsonObj = new JSONObject(responseText);
				greetingType = jsonObj.getJSONArray("data").getJSONObject(0).getJSONObject("data").getString("DefaultGreetingType");
				Log.i(TAG,  "sendGreetingMessage was good"+greetingType);
			}
		} catch (JSONException e) {

			Log.e(TAG, e);
			e.printStackTrace();
		} catch (EncoreHTTPRequestHandlerException e) {
			Log.e(TAG, e);		
		} 

		return greetingType;
	}

	/**
	 * Deposits the given message to the given recipients on the VVM server.
	 * 
	 * @param audioFileName
	 *            - the file name of the audio to be uploaded
	 * @param recipientNumbers
	 *            - list of recipients to deposit to
	 * @param context
	 *            - the context under which the message is being created
	 * @param messageId
	 *            - the local(!) message to be uploaded
	 * 
	 * @return the id of the backend message
	 */
	public String depositVoiceMailMessage(String audioFileName, List<String> recipientNumbers, Context context, long messageId) throws UInboxException {

		// HTTP
		StringBuilder destinationNumbersBuf = new StringBuilder();
		ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
		// Each recipient is preceded by a comma and JSON-quoted. A "Me:" entry becomes the
		// DirectoryNumber setting, with "" as default, and a longer entry keeps its last ten
		// characters, e.g. "+15551234567" becomes "5551234567".
		for (String recipient : recipientNumbers) {
			destinationNumbersBuf.append(",");
			if ( recipient.startsWith( "Me:" ) ) {
				// return the own user's phone number according the mobile phone
                recipient = settings.getStringFromSettings("DirectoryNumber","");
		    } else if ( recipient.length() > 10) {
                recipient = recipient.substring( recipient.length() - 10 );
			}
			destinationNumbersBuf.append(JSONObject.quote(recipient));
		}
		// With an empty recipient list this substring call throws, before any request is made.
		destinationNumbersBuf = new StringBuilder( destinationNumbersBuf.substring(1) ); // remove the first comma
		String assertAmrFileFormat;
		if (!audioFileName.endsWith(".amr"))
			assertAmrFileFormat=audioFileName+".amr";
		else{
			assertAmrFileFormat=audioFileName;
		}
		// The JSON payload is assembled by hand; only the file name and numbers are escaped
		// through JSONObject.quote.
		String payload = "{" + "\"Action\": \"CREATE\"," + "\"MessageType\": \"VOICEMAIL\"," + "\"AudioFileName\": " + JSONObject.quote(assertAmrFileFormat) + "," + "\"Urgent\": false," + "\"DestinationNumbers\": [" + destinationNumbersBuf + "]," + "\"Private\": false"
				 + "\t}";
		
		String backendId = null;
		
		try {
			List<Header> header = new ArrayList<Header>(1);
			header.add(new BasicHeader("Accept", "*/*"));

			MultipartEntity reqEntity = HTTPRequestHandler.buildMultiPartEntity("SubscriberMessageToSend?returnheader=true", payload);
			Log.v(TAG, "[depositVoiceMailMessage], Executing HTTP POST with payload = "+payload);
			String[] responseText = LoginController.getInstance().handlePost(metaSwitchURI, "/line/data.js", reqEntity, header, false );
			// A null reply or a null status sets sync flags to 4, and a 400 sets them to 16; both
			// return null. Every other status, including other errors, is parsed as JSON for
			// data[0].data.Messages.Id.
			if (responseText == null || responseText[1] == null ){
				Log.v(TAG, "[depositVoiceMailMessage], upload failed, setting message as DEPOSIT for retry attempt.");
				MessageStore.getInstance().updateMessageSyncFlags(messageId, 4);
			}
			else if(responseText[1].equals(String.valueOf(HttpStatus.SC_BAD_REQUEST))){ 
				Log.v(TAG, "[depositVoiceMailMessage], upload failed, setting message as DEPOSIT_NOT_POSSIBLE thus it wont be uploaded again.");
				MessageStore.getInstance().updateMessageSyncFlags(messageId, 16);
			} else {
						
				try {
			    	JSONObject jsonObj = new JSONObject(responseText[0]);
					backendId = jsonObj.getJSONArray("data").getJSONObject(0).getJSONObject("data").getJSONObject("Messages").getString("Id");
					Log.v(TAG, "[depositVoiceMailMessage], Completed ok, backendId: "+backendId);
				} catch (JSONException e) {
					Log.e(TAG, "[depositVoiceMailMessage]", "Failed ot parse response for depositVoiceMailMessage: "+responseText);
					
					// The outer catch catches this exception too and wraps it again in a second
					// UInboxException.
					throw new UInboxException("Failed ot parse response for depositVoiceMailMessage: "+responseText, e);
				}		
						
			 }
				
	} catch (Throwable t) {
		Log.e(TAG, t);
		throw new UInboxException("Failed to upload voicemail: " + t.getMessage(), t);
	}

	return backendId;

}
	/**
	 * Splits the comma-delimited string of recipient numbers into a list.
	 * @param crcptList
	 */
	public  ArrayList<String> formatRecipiantsFromMessage( String crcptList ) {
		ArrayList<String> recList = new ArrayList<String>();
		// String.split drops trailing empty strings, so "a,b," gives [a, b]. Spaces are kept, and
		// "" gives a single empty entry.
		String[] arr = crcptList.split(",");
		for(int i = 0; i < arr.length; i++) {
			recList.add(arr[i]);
		}	    
		return recList;
	}
	
}

/*
 * Helpers for an EAP-AKA exchange. getSESResponse unpacks two length-prefixed keys from a base64
 * challenge, hex-encodes them together with a fixed 40-byte header, and asks the native layer
 * through JNIAgent for 16 bytes. It then returns the header with those bytes appended, re-encoded
 * in base64. buildImsiEap turns an IMSI into a string of the form
 * 0<IMSI>@nai.epc.mnc<..>.mcc<..>.3gppnetwork.org. streamReader reads a UTF-8 stream into text and
 * reports read errors to a callback.
 */
package com.att.halox.plugin.core;

import com.att.csoiam.mobilekey.util.JNIAgent;
import com.att.halox.plugin.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class EakAkaUtil {

	public static String getSESResponse(String base64EncodedValue, String nonce) {
		// A null or empty challenge or nonce returns null before any decoding.
		if(!"".equals(base64EncodedValue) && base64EncodedValue != null) {
			if(!"".equals(nonce) && nonce != null) {
				byte[] based64encodedBytes = Base64.decode(base64EncodedValue);
				// Decoded input shorter than 53 bytes is rejected up front, which keeps the later
				// reads at offsets 10 and 27 and the copy of bytes 2..9 inside the array.
				if(based64encodedBytes.length < 53) {
					LogUtil.LogMe("the based64encodedValue  length is less than 53,just give up...");
					return null;
				}
				
				// This 40-byte buffer is both the header sent to the native call and the final
				// output: bytes 0..23 are filled now, and bytes 24..39 receive the 16 native bytes
				// later.
				byte[] buffer = new byte[40];
				//static values
				buffer[0] = 2;
				buffer[1] = 2;
				buffer[2] = 0;
				buffer[3] = 40;
				buffer[4] = 23;
				buffer[5] = 1;
				buffer[6] = 0;
				buffer[7] = 0;
				buffer[8] = 3;
				buffer[9] = 3;
				buffer[10] = 0;
				buffer[11] = 64;
				// bytes 2..9 of the decoded value go to positions 12..19
				for(int i=2,j=12; i<10; i++,j++) {
					buffer[j] = based64encodedBytes[i];
				}
				buffer[20] = 11;
				buffer[21] = 5;
				buffer[22] = 0;
				buffer[23] = 0;
				
				// The byte at offset 10 gives the ck length and the byte at 27 the ik length, with
				// ck starting at 11 and ik at 28; Java bytes are signed, so a length byte of 0x80
				// or more reads as negative and is rejected below.
				byte ckLength = based64encodedBytes[10];
				byte ikLength = based64encodedBytes[27];
				// Each key must end inside the decoded array; with 60 decoded bytes a ck length of
				// 16 ends at 27 and passes, while an ik length of 40 ends at 68 and fails.
				if(ckLength < 0 || ikLength < 0
						|| 11 + ckLength > based64encodedBytes.length
						|| 28 + ikLength > based64encodedBytes.length) {
					LogUtil.LogMe("the ck or ik length does not fit the based64encodedValue,just give up...");
					return null;
				}
				
				byte[] ck = new byte[ckLength];
				byte[] ik = new byte[ikLength];
				
				int i = 0, j = 11;
				LogUtil.LogMe("the length of ck is:"+ckLength);
				while (i < ckLength) {
					ck[i++] = based64encodedBytes[j++];
				}
				
				LogUtil.LogMe("===================ck==========================");
				printme(ck, "ck");
				LogUtil.LogMe("===================ck==========================");
				
				i = 0; j = 28;
				LogUtil.LogMe("the length of ik is:"+ikLength);
				while (i < ikLength) {
					ik[i++] = based64encodedBytes[j++];
				}
				
				LogUtil.LogMe("===================ik==========================");
				printme(ik, "ik");
				LogUtil.LogMe("===================ik==========================");
				
				// Each value is sent as a 0x-prefixed lowercase hex string with two digits per
				// byte.
				String ck_hex = "0x"+byteArraytoHex(ck);
				String ik_hex = "0x"+byteArraytoHex(ik);
				String bufferB = "0x"+byteArraytoHex(buffer);
				
				LogUtil.LogMe("the bufferB is:"+bufferB);
				
				byte[] readPart = JNIAgent.getAkaChallengeRsp(nonce, ck_hex, ik_hex, bufferB);
				LogUtil.LogMe("the length of read part is:"+readPart.length);
				printme(readPart, "readPart");
				
				// Any length other than 16 counts as failure, since exactly bytes 24..39 remain to
				// be filled.
				if(readPart.length == 16) {
					for(i=24, j=0; j<16;i++,j++) {
						buffer[i] = readPart[j];
					}
					
					printme(buffer, "finale value");
					String finalValue = new String(Base64.encode(buffer));
					LogUtil.LogMe("the final aka-challenge-resp is:"+finalValue);
					return finalValue;
				} else {
					LogUtil.LogMe("the length of read part is not 16,something wrong in JNI layer,give up!");
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public static String buildImsiEap(String IMSI) {
		if(!"".equals(IMSI) && IMSI != null) {
			String mcc_mnc = IMSI.substring(0,3);
			String mnc = IMSI.substring(3,6);
			
			String host = "nai.epc.mnc"+mnc+".mcc"+mcc_mnc+".3gppnetwork.org";
			return "0" + IMSI + "@" + host;
		} else {
			return null;
		}
		
	}

	private static String byteArraytoHex(final byte[] in) {
		final StringBuilder builder = new StringBuilder(in.length * 2);
		for (int i = 0; i < in.length; i++) {
			// Masking with 0xff maps negative bytes to 128..255, and values below 0x10 get a
			// leading zero, so byte 0x0A becomes "0a" and every byte takes two characters.
			if ((in[i] & 0xff) < 0x10) {
				builder.append("0");
			}
			builder.append(Long.toString(in[i] & 0xff, 16));
		}
		return builder.toString();
	}
	
	private static void printme(byte[] b, String vname) {
		// walks the bytes without producing any output
		if(b != null && b.length != 0) {
			for(byte tmp:b) {
			}
		}
	}
	
	/**
	 * Appends a newline after every line, the last one included; on a decode or read error it
	 * passes the message and null to callback.onResponse and returns null, and it closes the
	 * reader in finally whatever the outcome.
	 */
	public static String streamReader(InputStream in, NetWorkResponse callback) {
		StringBuilder sb = new StringBuilder();  
	    BufferedReader reader = null;  
	    try {  
	    	reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));  
	        String line = null;
	        
	        while ((line = reader.readLine()) != null) {  
	    		sb.append(line).append("\n");  
	        }
	        return sb.toString();  
	    } catch (UnsupportedEncodingException e1) {  
	    	String errmsg = "the UnsupportedEncodingException: "+e1.getMessage()+" in streamReader A!";
	        LogUtil.LogMe(errmsg);
	        callback.onResponse(errmsg, null);
	        return null;  
	    } catch (IOException e2) {
	        String errmsg = "the IOException: "+e2.getMessage()+" in streamReader B!";
	        LogUtil.LogMe(errmsg);
	        callback.onResponse(errmsg, null);
	    } finally {  
	        try {  
	            reader.close();  
	        } catch (IOException e3) {  
	        	String errmsg = "the IOException: "+e3.getMessage()+" in streamReader C!";
		        LogUtil.LogMe(errmsg);
		        callback.onResponse(errmsg, null);
		        // a failed close overrides any earlier result or exception
		        return null;
	        }  
	    }
		return null;
	}
}

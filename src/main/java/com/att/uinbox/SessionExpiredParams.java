/*
 * Ids sent with a session-expired event: BscaController sends the BSCA id while a message is being
 * composed and the MS id otherwise.
 */
package com.att.uinbox;

public final class SessionExpiredParams {
	
	final public static int MS_SESSION_EXPIRED_ID = 2;
	final public static int BSCA_SESSION_EXPIRED_ID = 1;
	final public static String SESSION_EXPIRED = "session_expired";
}

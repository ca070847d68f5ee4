package com.att.astb.lib.login;

import android.content.Context;

import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;

/**
 * Entry point for logging users out. There is one shared instance, and building it sets the
 * SDK-wide VariableKeeper.environment.
 */
public class CustomizedLogout {
	private static CustomizedLogout customizedLogout = null;
	
	/*
	 * Selects the SDK environment; anything other than "CT" falls back to "prod".
	 */
	private CustomizedLogout(Context context, String environment){
		// Null or empty becomes "prod". The factory already rejects both, so this only matters
		// when the constructor is called directly.
		if(("").equals(environment) || (null == environment)){
			environment = "prod";
		}
		if(("prod").equals(environment))
			VariableKeeper.environment = "prod";
		else if(("CT").equals(environment))
			VariableKeeper.environment = "CT";
		else
			VariableKeeper.environment = "prod";
	}
	/*
	 * This method is used to get the instance of CustomizedLogout which is not thread safe.
	 * Returns null when the context is null or the environment is null or empty.
	 */
	public static CustomizedLogout getCustomizedLogoutInstance(Context context, String environment){
		// Bad input is rejected before the singleton is touched, so a rejected call never creates
		// or replaces it.
		if(null == context || ("").equals(environment) || (null == environment)){
			return null;
		}
		// Only the first successful call builds the instance. A later call with another
		// environment gets the same instance and leaves VariableKeeper.environment as first set.
		if(null == customizedLogout){
			customizedLogout = new CustomizedLogout(context, environment);
		}
		return customizedLogout;
	}
	
	/**
	 * This method is responsible for initiating the Logout functionality for all the users who have logged in the system.
	 * @param context the context object to be passed
	 * @throws Exception if the context is null
	 */
	public void initiateUserLogout(Context context) throws Exception{
		initiateUserLogout(context, (ShapeSecurity) null);
	}
	
	/**
	 * This method is responsible for initiating the Logout functionality for all the users who have logged in the system.
	 * @param context the context object to be passed
	 * @param security the security handler passed on to the logout, may be null
	 * @throws Exception if the context is null
	 */
	public void initiateUserLogout(Context context, ShapeSecurity security) throws Exception{
		// The context is only checked for null. It is not passed on to the logout.
		if (null!=context){
			SystemUtil.logoutAllUsers(security);
		}else{
			throw new Exception("the Context is null ,please give a proper value..");
		}		
	}
	
	/**
	 * This method is responsible for initiating the Logout functionality for the user thats mentioned in the parameter.
	 * @param context the context object to be passed
	 * @param userId the id of the user to log out; if it is null or blank an Exception will be thrown.
	 * @throws Exception if the context is null or the user id is null or blank
	 */
	public void initiateUserLogout(Context context, String userId) throws Exception{
		initiateUserLogout(context, userId, null);
	}
	
	/**
	 * This method is responsible for initiating the Logout functionality for the user thats mentioned in the parameter.
	 * @param context the context object to be passed
	 * @param userId the id of the user to log out; if it is null or blank an Exception will be thrown.
	 * @param security the security handler passed on to the logout, may be null
	 * @throws Exception if the context is null or the user id is null or blank
	 */
	public void initiateUserLogout(Context context, String userId, ShapeSecurity security) throws Exception{
		if (null!=context){
			// The user id must be non-null and hold at least one non-whitespace character, so "  "
			// is rejected.
			if(!("").equals(userId) && null!=userId && !("").equals(userId.trim())){
				SystemUtil.logoutUser(userId, security);
			}else{
				throw new Exception("user id is null ,please give a proper value..");
			}
		}else{
			throw new Exception("the Context is null ,please give a proper value..");
		}		
	}
}

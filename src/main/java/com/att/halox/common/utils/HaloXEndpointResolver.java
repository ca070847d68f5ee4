/*
 * Maps the project id and environment held in the static fields HaloXCommonCore.mProjectId and
 * HaloXCommonCore.xEnv to an endpoint string read from the holder that
 * GlobalUniqueEndpointsHolder.getEndpointHolder() returns. Most methods switch on the project id
 * and then walk an if/else chain that compares xEnv against XEnv constants. A pair with an
 * endpoint passes a hint string to LogUtils.d and returns the matching holder getter; a pair
 * without one either throws IllegalArgumentException or returns null, depending on the method. The
 * class keeps no state of its own, so both static fields must be assigned before any method here
 * is called, and every call reflects whatever they hold at that moment. Several operations read
 * the same holder getters, so changing one getter's value can change more than one endpoint.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.XEnv;

/**
 * Resolves service endpoints for the current project id and environment.
 */
public final class HaloXEndpointResolver implements EnvLogicEndPoint {
	
	/**
	 * Resolves the common-logging endpoint for MK_HALOFN and MK_HALOE only; any other project id
	 * reaches the default branch and throws IllegalArgumentException. Each XEnv test puts the
	 * constant on the left of equals, so a null xEnv matches no branch and ends in the final else,
	 * which throws. Example: with MK_HALOE and DEV, the CT, ST and IT tests fail and the method
	 * returns getHALOE_commonLogging_DEV3(). A null mProjectId fails before any of this, because a
	 * switch on a null enum reference throws NullPointerException.
	 */
	@Override
	public final String EndPoint4CommonLogging() {
		// Switching on the enum compares by identity. Adding a new project constant to the enum
		// without a case here sends that project to the default throw.
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOFN: {
			// For MK_HALOFN only CT and PROD produce a value. ST, IT and DEV still pass their hint
			// to LogUtils.d before throwing, so the hint text appears even though the caller
			// receives an exception instead of an endpoint.
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_commonLogging_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// The holder is fetched again on every branch rather than cached, so a holder
				// swapped out between calls is picked up on the next call.
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_commonLogging_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_commonLogging_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalide in EndPoint4CommonLogging for " );
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_commonLogging_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"IT is invalide in EndPoint4CommonLogging for " );
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_commonLogging_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalide in EndPoint4CommonLogging for " );
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_commonLogging_PROD;'"
								+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_commonLogging_PROD();

			} else {
				// Reached for any XEnv value this chain does not test, such as PREPROD, and for a
				// null xEnv. No hint is passed to LogUtils.d on this path.
				throw new IllegalArgumentException(
						"invalid Environment in CommonLogging");
			}
		}
		// MK_HALOE supports more environments than MK_HALOFN here: CT, ST, DEV and PROD return
		// values, and only IT throws. The DEV branch reads the getter with the DEV3 suffix, so the
		// value configured under that name is the one returned.
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_commonLogging_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_commonLogging_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_commonLogging_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");

				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_commonLogging_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_commonLogging_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				 // Only IT throws for MK_HALOE, after its hint, which leaves four of the five
				 // tested environments with an endpoint for this project.
				 throw new IllegalArgumentException(
                        "IT is invalid in EndPoint4CommonLogging for " );
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_commonLogging_DEV;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_commonLogging_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_commonLogging_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");

				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_commonLogging_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in CommonLogging");
			}
		}
		// Every project other than MK_HALOFN and MK_HALOE, including CCID and MK_HALOC, lands here
		// without any hint being produced.
		default:throw new IllegalArgumentException("invalid ProjectId in CommonLogging");
		}
	}
	/**
	 * Resolves the consented-app-list endpoint for MK_HALOFN only, with values on CT and PROD. ST,
	 * IT and DEV throw after a hint, and any other project id throws from the default branch. The
	 * failure messages read "... in EndPoint4Consent for" and "invalid ProjectId in Consent", the
	 * same texts Endpoint4Consent throws, so when tracing a failure the message alone does not
	 * tell these two methods apart; the stack trace does.
	 */
	@Override
	public final String EndPoint4ConsentedAppList() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					// CT and PROD are the only two branches that call the holder. Adding another
					// environment means adding both the branch and a holder getter that returns a
					// value for it.
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_Consented_APP_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_Consented_APP_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				// The hint names a Consent field even though this method returns Consented_APP
				// getters on its success paths, so searching logs by the Consented_APP name will
				// not find the ST, IT or DEV hints.
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_Consent_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalide in EndPoint4Consent for " );
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_Consent_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"IT is invalide in EndPoint4Consent for " );
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_Consent_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalide in EndPoint4Consent for " );
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_Consented_APP_PROD;'"
								+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_Consented_APP_PROD();

			} else {
				// A null xEnv, or PREPROD, ends here with no hint.
				throw new IllegalArgumentException(
						"invalid Environment in Consent");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in Consent");
		}
	}
	/**
	 * Resolves the secret-key endpoint for MK_HALOE only; any other project id throws from the
	 * default branch. CT, ST, DEV and PROD return holder values, DEV through the DEV3-suffixed
	 * getter, while IT throws after its hint. Example: MK_HALOE with ST fails the CT test, passes
	 * the ST test, and returns getHALOE_secretKey_ST(). A caller running under MK_HALOFN or CCID
	 * gets an IllegalArgumentException whatever xEnv holds.
	 */
	@Override
	public final String EndPoint4SecretKey() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String getHALOE_secretKey_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_secretKey_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String EndPoint4SecretKey_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_secretKey_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String getHALOE_secretKey_IT;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					// The IT branch always throws after its hint, so under MK_HALOE there is no IT
					// secret-key endpoint however the holder is configured.
					throw new IllegalArgumentException(
							"ST is invalid Environment in EndPoint4SecretKey");
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String EndPoint4SecretKey_DEV3;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_secretKey_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String EndPoint4SecretKey_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_secretKey_PROD();

			} else {
				// Besides a null xEnv, PREPROD is the XEnv value that reaches this else, because
				// the chain never tests it.
				throw new IllegalArgumentException(
						"invalid Environment in EndPoint4SecretKey");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in EndPoint4SecretKey");
		}
	}
	/**
	 * Resolves the self-approval-push endpoint for MK_HALOE only, following the same environment
	 * table as EndPoint4SecretKey: CT, ST, DEV (DEV3 getter) and PROD return values, and IT throws
	 * after its hint. Any other project id throws from the default branch. Because the two methods
	 * share this shape but read different getters, a change to which environments are allowed has
	 * to be made in both if they are to stay aligned.
	 */
	@Override
	public final String EndPoint4SelfApprovalPush() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_selfApprovalPush_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_selfApprovalPush_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_selfApprovalPush_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_selfApprovalPush_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_selfApprovalPush_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// This branch throws for IT; its message text refers to EndPoint4CommonLogging, so
				// a log line with that text can come from this method as well as from the logging
				// resolver.
				throw new IllegalArgumentException(
                        "IT is invalid in EndPoint4CommonLogging for " );
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_selfApprovalPush_DEV3;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_selfApprovalPush_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_selfApprovalPush_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_selfApprovalPush_PROD();

			} else {
				// PREPROD and a null xEnv both end here, since neither matches any tested
				// constant.
				throw new IllegalArgumentException(
						"invalid Environment in EndPoint4SelfApprovalPush");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in EndPoint4SelfApprovalPush");
		}
	}
	/**
	 * Resolves the self-push-polling endpoint for MK_HALOE only, with the same environment table
	 * as EndPoint4SelfApprovalPush: values on CT, ST, DEV and PROD, and an exception on IT. Any
	 * other project throws from the default branch. Example: MK_HALOE with DEV passes the CT, ST
	 * and IT tests without matching and returns getHALOE_selfPushPolling_DEV3().
	 */
	@Override
	public final String EndPoint4SelfPushPolling() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_selfPushPolling_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_selfPushPolling_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_selfPushPolling_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_selfPushPolling_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_selfPushPolling_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// As in EndPoint4SelfApprovalPush, the IT failure message names
				// EndPoint4CommonLogging, so the same text can come from three different methods.
				throw new IllegalArgumentException(
                        "IT is invalid in EndPoint4CommonLogging for " );
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_selfPushPolling_DEV3;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_selfPushPolling_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_selfPushPolling_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_selfPushPolling_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in EndPoint4SelfPushPolling");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in EndPoint4SelfPushPolling");
		}
	}
	/**
	 * Resolves the device-info update endpoint for MK_HALOFN and MK_HALOE. Both projects return
	 * values on CT, ST, DEV (DEV3 getter) and PROD, and both throw on IT after the hint. Any other
	 * project, such as CCID or MK_HALOC, throws from the default branch. Example: MK_HALOFN with
	 * PROD returns getHALOFN_updateDeviceInfo_PROD(), and MK_HALOE with PROD returns
	 * getHALOE_updateDeviceInfo_PROD().
	 */
	@Override
	public final String EndPoint4UpdateDeviceInfo() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_updateDeviceInfo_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_updateDeviceInfo_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_updateDeviceInfo_ST;'"
				+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_updateDeviceInfo_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_updateDeviceInfo_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// For MK_HALOFN only IT is refused; a null or PREPROD xEnv falls through to the
				// final else instead.
				throw new IllegalArgumentException(
						"IT is invalid Environment in EndPoint4UpdateDeviceInfo");
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_updateDeviceInfo_DEV3;'"
				+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_updateDeviceInfo_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_updateDeviceInfo_PROD;'"
				+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_updateDeviceInfo_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in UpdateDeviceInfo");
			}
		}
		// The MK_HALOE hints name HALOE_UpdateInfo fields while the getters read updateDeviceInfo
		// values, so a log search by getter name will not match these hints.
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_UpdateInfo_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_updateDeviceInfo_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_UpdateInfo_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_updateDeviceInfo_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_UpdateInfo_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// The IT branch throws with a message that names EndPoint4SecretKey, so that text
				// in a log can also come from this method.
				throw new IllegalArgumentException(
						"ST is invalid Environment in EndPoint4SecretKey");
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_UpdateInfo_DEV3;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_updateDeviceInfo_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_UpdateInfo_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_updateDeviceInfo_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in UpdateDeviceInfo");
			}
		}
		// Reached for CCID, MK_HALOC and any project constant without a case here.
		default:throw new IllegalArgumentException(
				"invalid ProjectId in UpdateDeviceInfo");
		}
	}
	/**
	 * Resolves the password-authentication endpoint for four projects. CCID and MK_HALOFN return
	 * values on CT, IT and PROD and throw on ST and DEV. MK_HALOE returns getHALOE_authorize
	 * values on CT, ST, DEV and PROD and throws on IT. MK_HALOC returns getHALOC_authorize values
	 * on CT, IT, DEV, PREPROD and PROD and throws on ST. Example: MK_HALOC with PREPROD returns
	 * getHALOC_authorize_PREPROD(). Under any other project the same PREPROD value falls to a
	 * final else and throws.
	 */
	@Override
	public final String Endpoint4AAIDPassWDAuthentication() {
		switch (HaloXCommonCore.mProjectId) {
		case CCID: {
			// tmpendpoint is assigned on every path that returns it, so it never leaves this case
			// as its initial null; a null result can come only from the holder getter itself.
			String tmpendpoint=null;
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					// On CT the getter is called before the hint is handed to LogUtils.d, while IT
					// and PROD hand over the hint first. If the getter throws, CT produces no hint
					// at all, whereas IT and PROD have already produced theirs.
					tmpendpoint=GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getCCID_authsvc_CT();
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_CT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return tmpendpoint;

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// CCID refuses ST and DEV with their own messages before the final else, so those
				// two never reach the generic "invalid Environment" text.
				throw new IllegalArgumentException(
						"ST is invalid Environment in AAIDPassWDAuthentication");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_IT;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					tmpendpoint=GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getCCID_authsvc_IT();
					return tmpendpoint;

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalid Environment in AAIDPassWDAuthentication");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_PROD;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					tmpendpoint=GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getCCID_authsvc_PROD();
				return tmpendpoint;

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in AAIDPassWDAuthentication");
			}
		}
		// MK_HALOFN reads getHALOFN_authsvc getters and supports exactly the environments CCID
		// supports: CT, IT and PROD. Endpoint4DeviceAuthentication and
		// Endpoint4XIDPinAuthentication return the same getters for this project, so the three
		// operations share one value per environment.
		case MK_HALOFN: {
			String tmpendpoint=null;
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_CT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					tmpendpoint=GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOFN_authsvc_CT();
				return tmpendpoint;

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalid Environment in AAIDPassWDAuthentication");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_IT;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					tmpendpoint=GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOFN_authsvc_IT();
				return tmpendpoint;

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalid Environment in AAIDPassWDAuthentication");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_PROD;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					tmpendpoint=GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOFN_authsvc_PROD();
				return tmpendpoint;
			} else {
				throw new IllegalArgumentException(
						"invalid Environment in AAIDPassWDAuthentication");
			}
		}
		// MK_HALOE here reads getHALOE_authorize getters, the same ones
		// Endpoint4XIDPinAuthentication returns, whereas Endpoint4DeviceAuthentication reads
		// getHALOE_authsvc getters. Code that assumes all authentication methods share one
		// MK_HALOE endpoint will pick up different values.
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_authorize_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_authorize_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// IT is the only MK_HALOE environment refused here; ST returns a value, unlike in
				// Endpoint4XIDPinAuthentication, where ST throws for this project.
				throw new IllegalArgumentException(
                        "IT is invalid Environment in EapAuthentication");
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_DEV;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_authorize_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_authorize_PROD();

			} else {
				// A null xEnv or PREPROD ends here for MK_HALOE; the message names
				// DeviceAuthentication rather than this method.
				throw new IllegalArgumentException(
						"invalid Environment in DeviceAuthentication");
			}
		}
		// MK_HALOC is the only project in this method that tests PREPROD. It returns the same
		// getHALOC_authorize getters that Endpoint4DeviceAuthentication and, for DEV, PREPROD and
		// IT, Endpoint4CertPassWDAuthentication return.
		case MK_HALOC: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_CT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_authorize_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalid Environment in EapAuthentication");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_authorize_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_authorize_DEV();

			} else if (XEnv.PREPROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_PREPROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_authorize_PREPROD();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_PROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_authorize_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in DeviceAuthentication");
			}
		}
		// Any project without a case, which here means none of CCID, MK_HALOFN, MK_HALOE or
		// MK_HALOC, throws with no hint.
		default:throw new IllegalArgumentException(
				"invalid ProjectId in AAIDPassWDAuthentication");
		}
	}
	/**
	 * Resolves the change-password endpoint for CCID, MK_HALOFN and MK_HALOE. CCID never yields an
	 * endpoint: CT returns null and every other environment throws. MK_HALOFN returns values on
	 * CT, IT and PROD, and MK_HALOE on CT, ST, DEV (DEV3) and PROD. Callers using CCID on CT must
	 * check for null, because that path returns quietly instead of throwing. Example: CCID with CT
	 * passes an empty tag and a fixed text to LogUtils.d and returns null.
	 */
	@Override
	public final String Endpoint4ChangePassword() {
		switch (HaloXCommonCore.mProjectId) {
		case CCID: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
				// This LogUtils.d call passes an empty string as its tag, unlike the other hints,
				// which use the class's simple name.
				LogUtils.d("","CT is invalid Environment in ChangePassword");
				return null;
			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				// CCID's ST, IT, DEV and PROD branches throw without first producing a hint.
				throw new IllegalArgumentException("ST is invalid Environment in ChangePassword");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				throw new IllegalArgumentException("IT is invalid Environment in ChangePassword");
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				throw new IllegalArgumentException("DEV is invalid Environment in ChangePassword");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				throw new IllegalArgumentException("PROD is invalid Environment in ChangePassword");
			} else {
				throw new IllegalArgumentException(
						"invalid Environment in ChangePassword");
			}
		}
		// MK_HALOFN refuses ST and DEV after their hints; IT is allowed here, unlike in
		// EndPoint4CommonLogging for this project.
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ChangePassword_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_ChangePassword_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ChangePassword_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in ChangePassword");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ChangePassword_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_ChangePassword_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ChangePassword_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in ChangePassword");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ChangePassword_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_ChangePassword_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in ChangePassword");
			}
		}
		// This case is identical to the MK_HALOE case of Endpoint4ChangePasswordMKHaloE: same
		// getters, same refusal of IT, same messages. A change to one should be mirrored in the
		// other to keep them returning the same value.
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_changepwd_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_changepwd_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_changepwd_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_changepwd_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_changepwd_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
								"IT is invalid Environment in ChangePasswordMKHaloE");
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_changepwd_DEV3;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_changepwd_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_changepwd_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_changepwd_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in ChangePasswordMKHaloE");
			}
		}
		// MK_HALOC and any other project without a case throw here.
		default:throw new IllegalArgumentException("invalid ProjectId in ChangePassword");

		}
	}

	/**
	 * Resolves the change-password endpoint for MK_HALOE only, returning getHALOE_changepwd values
	 * on CT, ST, DEV (DEV3) and PROD and throwing on IT. For MK_HALOE it returns exactly what
	 * Endpoint4ChangePassword returns. For CCID or MK_HALOFN it throws from the default branch,
	 * whereas Endpoint4ChangePassword accepts those projects.
	 */
	@Override
	public final String Endpoint4ChangePasswordMKHaloE() {
		switch (HaloXCommonCore.mProjectId) {

		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_changepwd_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder().getHALOE_changepwd_CT();
			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_changepwd_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder().getHALOE_changepwd_ST();
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_changepwd_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// IT throws after its hint; PREPROD and a null xEnv reach the final else instead
				// and produce no hint.
				throw new IllegalArgumentException(
								"IT is invalid Environment in ChangePasswordMKHaloE");
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_changepwd_DEV3;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder().getHALOE_changepwd_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_changepwd_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder().getHALOE_changepwd_PROD();
			} else {
				throw new IllegalArgumentException(
						"invalid Environment in ChangePasswordMKHaloE");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in ChangePasswordMKHaloE");
		}
	}

	/**
	 * Resolves the consent endpoint for MK_HALOFN only, with values on CT and PROD; ST, IT and DEV
	 * throw after their hints. Any other project throws from the default branch. Example:
	 * MK_HALOFN with PROD skips the four earlier tests and returns getHALOFN_Consent_PROD().
	 */
	@Override
	public final String Endpoint4Consent() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_Consent_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_Consent_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_Consent_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalide in EndPoint4Consent for " );
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_Consent_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"IT is invalide in EndPoint4Consent for " );
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_Consent_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalide in EndPoint4Consent for " );
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_Consent_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_Consent_PROD();
			} else {
				// A null xEnv or PREPROD ends here; the same message text is thrown by
				// EndPoint4ConsentedAppList.
				throw new IllegalArgumentException(
						"invalid Environment in Consent");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in Consent");
		}
	}

	/**
	 * Resolves the credential identity-verification endpoint for CCID only. CT and IT return
	 * getCCID_FQDN_credential_VerifiIdentity values. ST, DEV and PROD each throw with their own
	 * message after a hint, and any other project throws from the default branch. Example: CCID
	 * with PROD passes the hint to LogUtils.d and then throws "PROD is invalid Environment in
	 * CredentialVerifiIdentity", so production has no endpoint through this method.
	 */
	@Override
	public final String Endpoint4CredentialVerifiIdentity() {
		switch (HaloXCommonCore.mProjectId) {
		case CCID: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_credential_VerifiIdentity_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_FQDN_credential_VerifiIdentity_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_credential_VerifiIdentity_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalid Environment in CredentialVerifiIdentity");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_credential_VerifiIdentity_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_FQDN_credential_VerifiIdentity_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_credential_VerifiIdentity_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalid Environment in CredentialVerifiIdentity");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_credential_VerifiIdentity_PROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// PROD is refused explicitly here rather than left to the final else, so it
				// produces a hint and a PROD-specific message.
				throw new IllegalArgumentException(
						"PROD is invalid Environment in CredentialVerifiIdentity");
			} else {
				throw new IllegalArgumentException(
						"invalid Environment in CredentialVerifiIdentity");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in CredentialVerifiIdentity");
		}
	}

	/**
	 * Resolves the device-authentication endpoint for four projects. CCID and MK_HALOFN return
	 * their authsvc getters on CT, IT and PROD and throw on ST and DEV. MK_HALOE returns
	 * getHALOE_authsvc values on CT, DEV (DEV3) and PROD and throws on ST and IT. MK_HALOC returns
	 * getHALOC_authorize values on CT, IT, DEV, PREPROD and PROD and throws on ST. Example:
	 * MK_HALOE with ST passes the hint to LogUtils.d and then throws "ST is invalid Environment in
	 * EapAuthentication".
	 */
	@Override
	public final String Endpoint4DeviceAuthentication() {
		switch (HaloXCommonCore.mProjectId) {
		// For CCID this case returns the same getCCID_authsvc getters as
		// Endpoint4AAIDPassWDAuthentication and Endpoint4XIDPinAuthentication, so all three
		// operations share one CCID endpoint per environment.
		case CCID: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_authsvc_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalid Environment in DeviceAuthentication");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_authsvc_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalid Environment in DeviceAuthentication");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_authsvc_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in DeviceAuthentication");
			}
		}
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_authsvc_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalid Environment in DeviceAuthentication");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_authsvc_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalid Environment in DeviceAuthentication");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_authsvc_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in DeviceAuthentication");
			}
		}

		// MK_HALOE reads getHALOE_authsvc getters here but getHALOE_authorize getters in the two
		// other authentication methods, so the values configured under each name must be kept in
		// step separately.
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
				// The CT value is fetched into a local before the hint is handed to LogUtils.d. If
				// the getter throws, no hint is produced for CT, while the DEV and PROD branches
				// have already produced theirs.
				String tmpendpoint = GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_authsvc_CT();
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return tmpendpoint;

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// MK_HALOE refuses both ST and IT in this method, leaving CT, DEV and PROD as its
				// only working environments.
				throw new IllegalArgumentException(
						"ST is invalid Environment in EapAuthentication");

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
								"IT is invalid Environment in EapAuthentication");

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_DEV;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_authsvc_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_authsvc_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in DeviceAuthentication");
			}
		}

		// MK_HALOC's branches match the MK_HALOC case of Endpoint4AAIDPassWDAuthentication value
		// for value, so both methods return the same authorize endpoint for that project.
		case MK_HALOC: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_authorize_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
								"ST is invalid Environment in EapAuthentication");

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_authorize_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_DEV;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_authorize_DEV();

			} else if (XEnv.PREPROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_PREPROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_authorize_PREPROD();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_authsvc_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_authorize_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in DeviceAuthentication");
			}
		}
		// Every project other than the four cases throws here without a hint.
		default:	throw new IllegalArgumentException("invalid ProjectId in DeviceAuthentication");
		}
	}

	/**
	 * Resolves the forgot-password apply-change endpoint, effectively for MK_HALOFN only. CCID
	 * throws unconditionally before xEnv is ever read, with its own "not supported" message, and
	 * other projects throw from the default branch. MK_HALOFN returns values on CT, IT and PROD
	 * and throws on ST and DEV after their hints. Example: CCID with CT throws "CCID is not
	 * supported in FNForgotPwdApplyChange now" even though CT is valid for MK_HALOFN.
	 */
	@Override
	public final String Endpoint4FNForgotPwdApplyChange() {
		switch (HaloXCommonCore.mProjectId) {

		case CCID: {
			// This case ends in a throw, so it can never fall through into the MK_HALOFN case
			// below it.
			throw new IllegalArgumentException(
					"CCID is not supported in FNForgotPwdApplyChange now");
		}
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ForgetPasswordApplyChange_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_ForgetPasswordApplyChange_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ForgetPasswordApplyChange_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in FNForgotPwdApplyChange");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ForgetPasswordApplyChange_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_ForgetPasswordApplyChange_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ForgetPasswordApplyChange_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in FNForgotPwdApplyChange");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ForgetPasswordApplyChange_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_ForgetPasswordApplyChange_PROD();

			} else {
				// Only a null xEnv or PREPROD can reach this else for MK_HALOFN.
				throw new IllegalArgumentException(
						"invalid Environment in FNForgotPwdApplyChange");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in FNForgotPwdApplyChange");
		}
	}

	/**
	 * Resolves the forgot-password OTP endpoint with the same shape as
	 * Endpoint4FNForgotPwdApplyChange: CCID throws before reading xEnv, MK_HALOFN returns values
	 * on CT, IT and PROD, and ST and DEV throw after hints. Any other project throws from the
	 * default branch. Example: MK_HALOFN with IT returns getHALOFN_ForgetPasswordOTP_IT().
	 */
	@Override
	public final String Endpoint4FNForgotPwdSendVerifyOTP() {
		switch (HaloXCommonCore.mProjectId) {
		case CCID: {
			throw new IllegalArgumentException(
					"CCID is not supported in OTP now");
		}
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ForgetPasswordOTP_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_ForgetPasswordOTP_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ForgetPasswordOTP_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					// ST and DEV are refused with OTP-specific messages; the generic "invalid
					// Environment in SendVerifyOTP" text is left for the final else.
					throw new IllegalArgumentException(
							"ST is invalid Environment in SendVerifyOTP");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ForgetPasswordOTP_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_ForgetPasswordOTP_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ForgetPasswordOTP_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in SendVerifyOTP");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_ForgetPasswordOTP_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_ForgetPasswordOTP_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in SendVerifyOTP");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in SendVerifyOTP");
		}
	}

	/**
	 * Resolves the revoke endpoint for MK_HALOFN and MK_HALOC. MK_HALOFN returns values on CT, IT
	 * and PROD and throws on ST and DEV. MK_HALOC returns values on CT, IT, DEV, PREPROD and PROD
	 * and throws only on ST. Other projects throw from the default branch. Example: MK_HALOC with
	 * DEV returns getHALOC_revoke_DEV(), while MK_HALOFN with DEV throws.
	 */
	@Override
	public final String Endpoint4FirstNetRevoke() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_revoke_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_revoke_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_revoke_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in FirstNetRevoke");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_revoke_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_revoke_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_revoke_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in FirstNetRevoke");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_revoke_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_revoke_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in FirstNetRevoke");
			}
		}
		// The getHALOC_revoke getters read here are also what Endpoint4LogOut returns for
		// MK_HALOC, so for that project the revoke and logout endpoints are the same value in each
		// environment.
		case MK_HALOC: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_revoke_CT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_revoke_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_revoke_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
								"ST is invalid Environment in FirstNetRevoke");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_revoke_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_revoke_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_revoke_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_revoke_DEV();

			} else if (XEnv.PREPROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_revoke_PREPROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_revoke_PREPROD();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_revoke_PROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_revoke_PROD();

			} else {
				// For MK_HALOC only a null xEnv reaches this else, because every XEnv constant
				// this class tests has a branch above.
				throw new IllegalArgumentException(
						"invalid Environment in FirstNetRevoke");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in Endpoint4FirstNetRevoke");
		}
	}

	/**
	 * Resolves the access-token revoke endpoint for MK_HALOFN only, returning getHALOFN_revoke_AT
	 * values on CT, IT and PROD and throwing on ST and DEV after their hints. Other projects,
	 * including MK_HALOC, which does have a case in Endpoint4FirstNetRevoke, throw from the
	 * default branch.
	 */
	@Override
	public final String Endpoint4FirstNetRevokeAccessToken() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_revoke_AT_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_revoke_AT_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_revoke_AT_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in Endpoint4FirstNetRevokeAccessToken");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_revoke_AT_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_revoke_AT_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_revoke_AT_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in Endpoint4FirstNetRevokeAccessToken");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_revoke_AT_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_revoke_AT_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in FirstNetRevokeAccessToken");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in FirstNetRevokeAccessToken");

		}
	}

	/**
	 * Resolves the logout endpoint for CCID, MK_HALOFN and MK_HALOC. CCID returns values on CT and
	 * PROD and throws on ST, IT and DEV. MK_HALOFN returns values on CT, IT and PROD. MK_HALOC
	 * returns getHALOC_revoke values on CT, IT, DEV, PREPROD and PROD and throws on ST. Example:
	 * MK_HALOC with PREPROD returns getHALOC_revoke_PREPROD(), the same value
	 * Endpoint4FirstNetRevoke returns for that pair.
	 */
	@Override
	public final String Endpoint4LogOut() {
		switch (HaloXCommonCore.mProjectId) {
		// CCID allows CT and PROD here, not CT and IT as in most other CCID cases, so IT throws
		// for logout.
		case CCID: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_logout_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_logout_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_logout_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalid Environment in LogOut");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_logout_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"IT is invalid Environment in LogOut");

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_logout_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalid Environment in LogOut");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_logout_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// For CCID with PROD, the value comes from the POC-suffixed getter, so that is the
				// holder value to set to change CCID's PROD logout endpoint.
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_logout_POC();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in LogOut");
			}
		}
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_LogOut_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_LogOut_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_LogOut_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in LogOut");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_LogOut_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_LogOut_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_LogOut_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in LogOut");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_LogOut_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_LogOut_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in LogOut");
			}
		}
		// The hints name HALOC_LogOut fields, but the branches return revoke getters, so
		// overriding the logout endpoint for this project also means changing the revoke values
		// Endpoint4FirstNetRevoke returns.
		case MK_HALOC: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_LogOut_CT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_revoke_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_LogOut_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
								"ST is invalid Environment in LogOut");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_LogOut_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_revoke_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_LogOut_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_revoke_DEV();

			} else if (XEnv.PREPROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_LogOut_PREPROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_revoke_PREPROD();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_LogOut_PROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_revoke_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in LogOut");
			}
		}
		// MK_HALOE has no case here, so MK_HALOE callers cannot obtain a logout endpoint from this
		// method.
		default:throw new IllegalArgumentException("invalid ProjectId in LogOut");

		}
	}

	/**
	 * Resolves a PIN-update endpoint for CCID and MK_HALOFN; a separate method,
	 * Endpoint4UpdatePin, handles MK_HALOE only, so the two never both succeed for the same
	 * project. CCID returns getCCID_FQDN_credential_Pin values on CT and IT and throws on ST, DEV
	 * and PROD. MK_HALOFN returns getHALOFN_UpdatePin values on CT, IT and PROD. Example: CCID
	 * with PROD produces the hint and then throws "PROD is invalid Environment in CredentialPin".
	 */
	@Override
	public final String Endpoint4UpdatelPin() {

			switch (HaloXCommonCore.mProjectId) {
			case CCID: {
				if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
						LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_credential_Pin_CT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getCCID_FQDN_credential_Pin_CT();

				} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_credential_Pin_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in CredentialPin");
				} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
						LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_credential_Pin_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getCCID_FQDN_credential_Pin_IT();

				} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_credential_Pin_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in CredentialPin");
				} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_credential_Pin_PROD;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"PROD is invalid Environment in CredentialPin");
				} else {
					throw new IllegalArgumentException(
							"invalid Environment in CredentialPin");
				}
			}
			// MK_HALOFN's refusals reuse the CredentialPin messages from the CCID case, so the
			// message does not reveal which project was active.
			case MK_HALOFN: {
				if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
						LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_UpdatePin_CT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOFN_UpdatePin_CT();

				} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_UpdatePin_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in CredentialPin");
				} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
						LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_UpdatePin_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOFN_UpdatePin_IT();

				} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_UpdatePin_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in CredentialPin");
				} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
						LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_UpdatePin_PROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOFN_UpdatePin_PROD();

				} else {
					throw new IllegalArgumentException(
							"invalid Environment in CredentialPin");
				}
			}
			// MK_HALOE and MK_HALOC reach this branch; MK_HALOE callers need Endpoint4UpdatePin
			// instead.
			default:
				throw new IllegalArgumentException(
						"invalid ProjectId in CredentialPin");
			}
		}

	/**
	 * Resolves the registration endpoint for CCID, MK_HALOFN and MK_HALOE. CCID returns values on
	 * CT and IT and throws on ST, DEV and PROD. MK_HALOFN returns values on CT, IT and PROD.
	 * MK_HALOE returns values on CT, ST, DEV (DEV3) and PROD and throws on IT. Example: CCID with
	 * IT returns getCCID_FQDN_registration_IT(), while MK_HALOE with IT throws.
	 */
	@Override
	public final String Endpoint4UserRegistration() {
		switch (HaloXCommonCore.mProjectId) {
		case CCID: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_registration_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_FQDN_registration_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_registration_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalid Environment in UserRegistration");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_registration_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_FQDN_registration_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_registration_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalid Environment in UserRegistration");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_FQDN_registration_PROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// CCID refuses PROD explicitly, so registration under CCID has no production
				// endpoint here.
				throw new IllegalArgumentException(
						"PROD is invalid Environment in UserRegistration");
			} else {
				throw new IllegalArgumentException(
						"invalid Environment in UserRegistration");
			}
		}
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_registration_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_registration_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_registration_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in UserRegistration");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_registration_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_registration_IT();
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_registration_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in UserRegistration");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_registration_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_registration_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in UserRegistration");
			}
		}
		// MK_HALOE is the only project in this method whose ST branch returns a value.
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_registration_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_registration_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_registration_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_registration_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_registration_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
								"IT is invalid Environment in UserRegistration");
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_registration_DEV;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_registration_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_registration_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_registration_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in UserRegistration");
			}
		}

		// MK_HALOC and any project without a case throw here.
		default:
			throw new IllegalArgumentException(
					"invalid ProjectId in UserRegistration");
		}
	}

	/**
	 * Resolves the PIN-authentication endpoint for CCID, MK_HALOFN and MK_HALOE; MK_HALOC has no
	 * case and throws from the default branch. CCID and MK_HALOFN return their authsvc getters on
	 * CT, IT and PROD, the same values Endpoint4DeviceAuthentication returns for them. MK_HALOE
	 * returns getHALOE_authorize values on CT, DEV (DEV3) and PROD and throws on ST and IT.
	 * Example: MK_HALOE with ST throws here, while Endpoint4AAIDPassWDAuthentication returns
	 * getHALOE_authorize_ST() for the same pair.
	 */
	@Override
	public final String Endpoint4XIDPinAuthentication() {
		switch (HaloXCommonCore.mProjectId) {
		case CCID: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_authsvc_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalid Environment in XIDPinAuthentication");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_authsvc_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalid Environment in XIDPinAuthentication");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authsvc_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_authsvc_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in XIDPinAuthentication");
			}
		}
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_authsvc_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"ST is invalid Environment in XIDPinAuthentication");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_authsvc_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in XIDPinAuthentication");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authsvc_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_authsvc_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in XIDPinAuthentication");
			}
		}
		// The MK_HALOE hints name HALOE_authsvc fields but the branches read authorize getters, so
		// an override aimed at the authsvc name does not change what this method returns.
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_authorize_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in EapAuthentication");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
								"IT is invalid Environment in EapAuthentication");

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_DEV;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_authorize_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_authsvc_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_authorize_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in DeviceAuthentication");
			}
		}
		// MK_HALOC callers get an exception here even though the other authentication methods give
		// that project an endpoint.
		default:
			throw new IllegalArgumentException(
					"invalid ProjectId in XIDPinAuthentication");
		}
	}

	/**
	 * Resolves the endpoint for exchanging an authorization code for an access token across all
	 * four projects. CCID returns getCCID_token values on CT and IT only. MK_HALOFN returns values
	 * on CT, IT and PROD. MK_HALOE returns values on CT, ST, DEV (DEV3) and PROD and throws on IT.
	 * MK_HALOC returns values on CT, IT, DEV, PREPROD and PROD and throws on ST.
	 * Endpoint4loadAccessTokenByIPW and Endpoint4loadAccessTokenByRefreshToken read the same token
	 * getters, so one holder value per project and environment serves all three.
	 */
	@Override
	public final String Endpoint4loadAccessTokenByCode() {
		switch (HaloXCommonCore.mProjectId) {
		case CCID: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_token_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// CCID refuses ST here, so the CCID ST token value is reachable only through
				// Endpoint4loadAccessTokenByIPW and Endpoint4loadAccessTokenByRefreshToken.
				throw new IllegalArgumentException(
						"IT is invalid Environment in loadAccessTokenByCode");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_token_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalid Environment in loadAccessTokenByCode");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_PROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// CCID refuses PROD in all three token methods, so no CCID production token
				// endpoint comes out of this class.
				throw new IllegalArgumentException(
						"PROD is invalid Environment in loadAccessTokenByCode");

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in loadAccessTokenByCode");
			}
		}
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_token_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"invalid Environment ST in loadAccessTokenByCode");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_token_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in loadAccessTokenByCode");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_token_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in loadAccessTokenByCode");
			}
		}

		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_token_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_token_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_token_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_token_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_token_IT;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
								"IT is invalid Environment in loadAccessTokenByCode");
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_token_DEV;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_token_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_token_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_token_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in loadAccessTokenByCode");
			}
		}

		// MK_HALOC's environment table here (ST refused, IT allowed) is the reverse of its table
		// in Endpoint4loadAccessTokenByRefreshToken (ST allowed, IT refused), so the same pair can
		// succeed in one method and throw in the other.
		case MK_HALOC: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_token_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_ST;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
								"it is invalid Environment in loadAccessTokenByCode");

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_token_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_DEV;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_token_DEV();

			} else if (XEnv.PREPROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_PREPROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_token_PREPROD();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_token_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in loadAccessTokenByCode");
			}
		}

		// Any project constant outside the four cases throws here.
		default:
			throw new IllegalArgumentException(
					"invalid ProjectId in loadAccessTokenByCode");
		}
	}

	/**
	 * Resolves the token endpoint for the IPW flow for CCID and MK_HALOFN only; MK_HALOE and
	 * MK_HALOC throw from the default branch. CCID returns values on CT, ST and IT and throws on
	 * DEV and PROD. MK_HALOFN returns values on CT, IT and PROD and throws on ST and DEV. Example:
	 * CCID with ST returns getCCID_token_ST(), which Endpoint4loadAccessTokenByCode refuses for
	 * the same pair.
	 */
	@Override
	public final String Endpoint4loadAccessTokenByIPW() {
		switch (HaloXCommonCore.mProjectId) {
		case CCID: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					// The three successful CCID branches share one hint that names a POC field, so
					// the hint alone does not show which environment matched.
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_POC;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_token_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_POC;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_token_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_POC;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_token_IT();
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalid Environment in loadAccessTokenByIPW");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_PROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"PROD is invalid Environment in loadAccessTokenByIPW");
			} else {
				throw new IllegalArgumentException(
						"invalid Environment in AccessTokenByIPW");
			}
		}
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_token_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					// MK_HALOFN refuses ST here while CCID accepts it, so the ST token value set
					// for MK_HALOFN is never returned by this method.
					throw new IllegalArgumentException(
							"it is invalid Environment in loadAccessTokenByIPW");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_token_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in loadAccessTokenByIPW");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_token_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in AccessTokenByIPW");
			}
		}

		default:
			throw new IllegalArgumentException(
					"invalid ProjectId in loadAccessTokenByIPW");
		}
	}

	/**
	 * Resolves the token endpoint for refresh-token requests for all four projects. CCID and
	 * MK_HALOFN match Endpoint4loadAccessTokenByIPW branch for branch, including CCID's ST being
	 * allowed. MK_HALOE returns values on CT, ST, DEV (DEV3) and PROD and throws on IT. MK_HALOC
	 * returns values on CT, ST, DEV, PREPROD and PROD and throws on IT. Example: MK_HALOC with ST
	 * returns getHALOC_token_ST().
	 */
	@Override
	public final String Endpoint4loadAccessTokenByRefreshToken() {
		switch (HaloXCommonCore.mProjectId) {
		case CCID: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_POC;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_token_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_POC;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_token_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_POC;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_token_IT();
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				// The CCID failure messages here, and the default one, name loadAccessTokenByIPW,
				// the same text Endpoint4loadAccessTokenByIPW throws, so a stack trace rather than
				// the message shows which method failed.
				throw new IllegalArgumentException(
						"DEV is invalid Environment in loadAccessTokenByIPW");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_token_PROD;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"PROD is invalid Environment in loadAccessTokenByIPW");
			} else {
				throw new IllegalArgumentException(
						"invalid Environment in AccessTokenByIPW");
			}
		}
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_token_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"it is invalid Environment in Endpoint4loadAccessTokenByRefreshToken");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_token_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in Endpoint4loadAccessTokenByRefreshToken");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_token_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_token_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in Endpoint4loadAccessTokenByRefreshToken");
			}
		}

		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_token_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_token_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_token_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_token_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_token_IT;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"IT is invalid Environment in Endpoint4loadAccessTokenByRefreshToken");
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_token_DEV;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_token_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_token_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_token_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in Endpoint4loadAccessTokenByRefreshToken");
			}
		}

		// MK_HALOC is allowed on ST here and refused on IT, the opposite of its table in
		// Endpoint4loadAccessTokenByCode.
		case MK_HALOC: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_token_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_token_ST();

			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_IT;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"IT is invalid Environment in Endpoint4loadAccessTokenByRefreshToken");
			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_DEV;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_token_DEV();

			} else if (XEnv.PREPROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_PREPROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_token_PREPROD();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOC_token_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOC_token_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in Endpoint4loadAccessTokenByRefreshToken");
			}
		}

		default:
			throw new IllegalArgumentException(
					"invalid ProjectId in loadAccessTokenByIPW");
		}
	}

	/**
	 * Resolves the endpoint for turning an access token into an authorization code, for CCID and
	 * MK_HALOFN. CCID returns a value only on IT: CT, ST, DEV and PROD all throw after their
	 * hints. MK_HALOFN returns values on CT, IT and PROD and throws on ST and DEV. Example: CCID
	 * with CT produces the hint and then throws "CT is invalid Environment in
	 * AuthorizationCodeByAccessToken".
	 */
	@Override
	public final String Endpoint4loadAuthorizationCodeByAccessToken() {
		switch (HaloXCommonCore.mProjectId) {
		case CCID: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authorize_CT;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					// CT is refused for CCID here, unlike most CCID cases in this class, where CT
					// is one of the working environments.
					throw new IllegalArgumentException(
							"CT is invalid Environment in AuthorizationCodeByAccessToken");
			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authorize_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in AuthorizationCodeByAccessToken");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authorize_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_authorize_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authorize_DEV;'"
						+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				throw new IllegalArgumentException(
						"DEV is invalid Environment in AuthorizationCodeByAccessToken");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_authorize_PROD;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"PROD is invalid Environment in AuthorizationCodeByAccessToken");
			} else {
				throw new IllegalArgumentException(
						"invalid Environment in AuthorizationCodeByAccessToken");
			}
		}
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authorize_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_authorize_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authorize_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in AuthorizationCodeByAccessToken");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authorize_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_authorize_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authorize_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in AuthorizationCodeByAccessToken");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_authorize_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_authorize_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in AuthorizationCodeByAccessToken");
			}
		}

		// MK_HALOE and MK_HALOC throw here; this method has no branch for them.
		default:
			throw new IllegalArgumentException(
					"invalid ProjectId in loadAuthorizationCodeByAccessToken");
		}
	}

	/**
	 * Resolves the identity-provider configuration endpoint for MK_HALOFN only, returning
	 * getHALOFN_IDPs_GetConfig values on CT, IT and PROD and throwing on ST and DEV after their
	 * hints. Any other project throws from the default branch. Example: MK_HALOFN with IT returns
	 * getHALOFN_IDPs_GetConfig_IT().
	 */
	@Override
	public final String Endpoint4loadFirstNet_IDPs() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_IDPs_GetConfig_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_IDPs_GetConfig_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_IDPs_GetConfig_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in loadFirstNet_IDPs");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_IDPs_GetConfig_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_IDPs_GetConfig_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_IDPs_GetConfig_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in loadFirstNet_IDPs");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_IDPs_GetConfig_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_IDPs_GetConfig_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in loadFirstNet_IDPs");
			}
		}

		default:
			throw new IllegalArgumentException(
					"invalid ProjectId in loadFirstNet_IDPs");
		}
	}

	/**
	 * Resolves the user-info endpoint for CCID and MK_HALOFN. CCID returns a value only on IT, and
	 * every other tested environment throws after its hint. MK_HALOFN returns values on CT, IT and
	 * PROD and throws on ST and DEV. Example: CCID with PROD throws "PROD is invalid Environment
	 * in loadUserInfor".
	 */
	@Override
	public final String Endpoint4loadUserInfor() {
		switch (HaloXCommonCore.mProjectId) {
		case CCID: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_userinfo_CT;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"CT is invalid Environment in loadUserInfor");
			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_userinfo_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in loadUserInfor");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_userinfo_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getCCID_userinfo_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_userinfo_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in loadUserInfor");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_userinfo_PROD;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"PROD is invalid Environment in loadUserInfor");
			} else {
				throw new IllegalArgumentException(
						"invalid Environment in loadUserInfor");
			}
		}
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_userinfo_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_userinfo_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_userinfo_ST;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"ST is invalid Environment in loadUserInfor");
			} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_userinfo_IT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_userinfo_IT();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_userinfo_DEV;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					throw new IllegalArgumentException(
							"DEV is invalid Environment in loadUserInfor");
			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_userinfo_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_userinfo_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in loadUserInfor");
			}
		}

		// MK_HALOE and MK_HALOC fall through to this throw.
		default:
			throw new IllegalArgumentException(
					"invalid ProjectId in loadUserInfor");
		}
	}
	/**
	 * Resolves the pending-push endpoint for MK_HALOE only. CT, PROD, ST and DEV (DEV3) return
	 * values. Unlike most methods here, an untested environment returns null instead of throwing:
	 * IT, PREPROD or a null xEnv all give null with no hint. Example: MK_HALOE with IT skips the
	 * four tests and returns null, so callers must check for null. Any other project still throws
	 * from the default branch.
	 */
	@Override
	public final String EndPoint4PendingPush() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_pendingPush_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_pendingPush_CT();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_pendingPush_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_pendingPush_PROD();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_pendingPush_ST;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_pendingPush_ST();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_pendingPush_DEV3;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_pendingPush_DEV3();

			} else {
			    // This is the only return of null in this method, and it is taken without any
			    // hint, so a null result leaves no LogUtils.d trace.
			    return null;
			}
		}
		// The message names Consent, the same text EndPoint4ConsentedAppList and Endpoint4Consent
		// use for a bad project id.
		default:throw new IllegalArgumentException("invalid ProjectId in Consent");
		}
	}

	/**
	 * Resolves the device-registration endpoint for MK_HALOFN only, with values on CT and PROD;
	 * every other environment, including IT, DEV and PREPROD, goes straight to the final else and
	 * throws without a hint. Other projects throw from the default branch. Example: MK_HALOFN with
	 * DEV throws "invalid Environment in Consent".
	 */
	@Override
	public final String EndPoint4RegisterSFDevice() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOFN: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_registerSFDevice_CT;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_registerSFDevice_CT();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					// This hint ends with "in PROD version" rather than "in debug version", the
					// only hint in the class with that ending.
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOFN_registerSFDevice_PROD;'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in PROD version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOFN_registerSFDevice_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in Consent");
			}
		}
		default:throw new IllegalArgumentException("invalid ProjectId in RegisterSFDevice");
		}
	}

	/**
	 * Resolves the Snap API endpoint from the environment alone: HaloXCommonCore.mProjectId is
	 * never read, so every project gets the same value. PROD and CT return their getters; any
	 * other XEnv value throws UnsupportedOperationException rather than the
	 * IllegalArgumentException used elsewhere. Because this switches directly on xEnv, a null xEnv
	 * throws NullPointerException instead of reaching the default branch.
	 */
	@Override
	public final String EndPoint4SnapApi() {
		switch (HaloXCommonCore.xEnv) {
		case PROD:
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_SnapApi_PROD;'"
				+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
			return GlobalUniqueEndpointsHolder.getEndpointHolder().get_SnapApi_PROD();
		case CT:
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String CCID_SnapApi_CT;'"
				+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
			return GlobalUniqueEndpointsHolder.getEndpointHolder().get_SnapApi_CT();
		default:
			// Callers that catch only IllegalArgumentException for bad environments will not catch
			// this exception type.
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}

	/**
	 * Resolves the certificate-based EAP password-authentication endpoint for MK_HALOE only,
	 * returning values on CT, ST, DEV (DEV3) and PROD. IT is not tested, so it goes to the final
	 * else together with PREPROD and null and throws without a hint. Other projects throw from the
	 * default branch. Example: MK_HALOE with IT throws "invalid Environment in
	 * CertEapPassWDAuthentication".
	 */
	@Override
	public final String Endpoint4CertEapPassWDAuthentication() {
		switch (HaloXCommonCore.mProjectId) {
		case MK_HALOE: {
			if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_certEapAuth_CT'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_certEapAuth_CT();

			} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_certEapAuth_ST'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_certEapAuth_ST();

			} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_certEapAuth_DEV3'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_certEapAuth_DEV3();

			} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(),"please add a Field : 'private String HALOE_certEapAuth_PROD'"
					+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
				return GlobalUniqueEndpointsHolder.getEndpointHolder()
						.getHALOE_certEapAuth_PROD();

			} else {
				throw new IllegalArgumentException(
						"invalid Environment in CertEapPassWDAuthentication");
			}
		}
		default:
			throw new IllegalArgumentException("invalid ProjectId in CertEapPassWDAuthentication");
		}
	}
    /**
     * Resolves the certificate password-authentication endpoint for MK_HALOE and MK_HALOC, using
     * break statements and a shared trailing return null instead of a final throw. MK_HALOE
     * returns getHALOE_certAuth values on CT, ST, DEV (DEV3) and PROD, and any other environment
     * breaks out and returns null. MK_HALOC returns values on DEV, PREPROD and IT, and returns
     * null on CT, ST, PROD and null xEnv. Example: MK_HALOC with PROD hits the final else, breaks
     * without a hint, and returns null. Other projects throw.
     */
    @Override
	public final String Endpoint4CertPassWDAuthentication() {
		switch (HaloXCommonCore.mProjectId) {
			case MK_HALOE: {
				if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_certAuthsvc_CT;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOE_certAuth_CT();

				} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					// The ST branch's hint names an IT field while returning
					// getHALOE_certAuth_ST(), so the hint alone does not identify the environment.
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_certAuthsvc_IT;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOE_certAuth_ST();
				} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_certAuthsvc_DEV3;'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOE_certAuth_DEV3();
				} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_certAuthsvc_PROD'"
							+ " in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOE_certAuth_PROD();
				}
				// For MK_HALOE, an xEnv of IT, PREPROD or null reaches this break with no hint and
				// ends at the method's trailing return null.
				break;
			}
			case MK_HALOC:{
				// CT and ST only log the hint; no endpoint is returned for them
				String message;
				// message is assigned only on CT and ST; every other branch returns or breaks
				// first, which is why the compiler accepts the shared LogUtils.d call below as
				// reading a definitely assigned variable.
				if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					message = "please add a Field : 'private String HALOC_authorize_CT' in @EndPointOverWriter based class to overwite this endpoint in debug version ";
				} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					message = "please add a Field : 'private String HALOC_authorize_ST' in @EndPointOverWriter based class to overwite this endpoint in debug version ";
				} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					// DEV, PREPROD and IT each pass their hint inline and return, so they never
					// reach the shared call that uses message.
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOC_authorize_DEV' in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOC_authorize_DEV();
				} else if (XEnv.PREPROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOC_authorize_PREPROD' in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOC_authorize_PREPROD();
				} else if (XEnv.IT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOC_authorize_IT' in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOC_authorize_IT();
				} else {
					// PROD and a null xEnv break here without any hint and end at the trailing
					// return null, so MK_HALOC has no production endpoint through this method.
					break;
				}
				// Runs only for CT and ST, which then break to the trailing return null; those two
				// environments produce a hint but never an endpoint.
				LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), message);
				break;
			}
			default:
				throw new IllegalArgumentException("invalid ProjectId in CertPassWDAuth");
		}
		// Reached only through the breaks above, since the default case throws. A null here
		// therefore always means MK_HALOE or MK_HALOC with an environment that has no branch
		// returning a value.
		return null;
	}
	/**
	 * Resolves the endpoint for exchanging a certificate code for an access token, for MK_HALOE
	 * only. CT, ST, DEV (DEV3) and PROD return getHALOE_certAuthAccessToken values. IT, PREPROD or
	 * a null xEnv break out and return null with no hint, and any other project throws from the
	 * default branch. Example: MK_HALOE with IT returns null.
	 */
	@Override
	public final String Endpoint4LoadAccessTokenByCertCode() {
		switch (HaloXCommonCore.mProjectId) {

			case MK_HALOE: {
				if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_certAuthAccessToken_CT' in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOE_certAuthAccessToken_CT();

				} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_certAuthAccessToken_ST' in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOE_certAuthAccessToken_ST();
				} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_certAuthAccessToken_DEV3' in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOE_certAuthAccessToken_DEV3();
				} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_certAuthAccessToken_PROD' in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOE_certAuthAccessToken_PROD();

				}
				// Only MK_HALOE can reach this break, and only when none of the four tested
				// environments matched.
				break;
			}
			default:
				throw new IllegalArgumentException("invalid ProjectId in LoadAccessTokenByCertCode");
		}
		// The only way to return null here is the MK_HALOE break above; the default branch throws
		// first for every other project.
		return null;
	}

	/**
	 * Returns null on every call without reading the project id or environment, so callers must
	 * treat a null request-token endpoint as the normal result.
	 */
	@Override
	public final String Endpoint4RequestToken() {
		return null;
	}

	/**
	 * Resolves a PIN-update endpoint for MK_HALOE only; Endpoint4UpdatelPin covers CCID and
	 * MK_HALOFN. CT, ST and PROD return getHALOE_updatePin values. DEV passes its hint to
	 * LogUtils.d and returns null without calling the holder. IT, PREPROD and a null xEnv throw
	 * from the final else, and other projects throw from the default branch. Example: MK_HALOE
	 * with DEV returns null, while MK_HALOE with IT throws, so callers see two different failure
	 * shapes.
	 */
	@Override
	public final String Endpoint4UpdatePin() {
		switch (HaloXCommonCore.mProjectId) {

			case MK_HALOE: {
				if (XEnv.CT.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_updatePin_CT' in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOE_updatePin_CT();

				} else if (XEnv.ST.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_updatePin_ST' in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOE_updatePin_ST();
				} else if (XEnv.DEV.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_updatePin_DEV3' in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					// Unlike the DEV branches elsewhere, which read a DEV3 getter, this one
					// returns null without calling the holder, so a DEV3 PIN value configured in
					// the holder is never read through this method.
					return null;
				} else if (XEnv.PROD.equals(HaloXCommonCore.xEnv)) {
					LogUtils.d(HaloXEndpointResolver.class.getSimpleName(), "please add a Field : 'private String HALOE_updatePin_PROD' in @EndPointOverWriter based class to overwite this endpoint in debug version ");
					return GlobalUniqueEndpointsHolder.getEndpointHolder()
							.getHALOE_updatePin_PROD();

				} else {
					throw new IllegalArgumentException("invalid Environment in Endpoint4UpdatePin");
				}
			}
			default:
				// CCID and MK_HALOFN throw here and need Endpoint4UpdatelPin; MK_HALOC has a case
				// in neither PIN method.
				throw new IllegalArgumentException("invalid ProjectId in Endpoint4UpdatePin");
		}

	}

	
	
}

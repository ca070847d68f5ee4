/*
 * Starts retrieval of an EAP-AKA token and sends the result to the caller's listener. launchEapAka
 * stores the flow id, flow type, environment, listener and subscription in static fields, then
 * chooses one route. If the hot plugin is loaded and the app has carrier privileges or a companion
 * package exposes the EAP service, it uses the plugin. Otherwise it broadcasts to another
 * installed SDK instance, and if neither is possible it reports a failure. EapPluginCallback reads
 * the stored statics back, and EapAkaTokenResponseListener reports through reportFailure or the
 * stored tokenListener, so each launch overwrites the state of the previous one.
 */
package com.att.halox.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.att.halox.common.SdkConfiguration;
import com.att.halox.common.beans.EapAkaError;
import com.att.halox.common.conf.EapAkaSIM;
import com.att.halox.common.conf.ReleaseID;
import com.att.halox.common.core.EapAkaTokenListener;

import java.util.Arrays;

public final class EapAkaTokenManager {
	/**
	 * Only "PROD" or "STAGE" is ever assigned here. It is passed as the flag to the plugin and to
	 * the broadcast request.
	 */
	public static String environment = "PROD";
	public static String flowId = "";
	public static String flowType = "";
	/**
	 * Stays null until a launch passes the precondition check, and reportFailure does nothing
	 * while it is null.
	 */
	public static EapAkaTokenListener tokenListener;
	public static int subscriptionId = 0;

	public static void launchEapAka(Context context, EapAkaTokenListener listener, EapAkaSIM eapEnv, String transactionId, String useCaseId, String[] packagesWithEAPService, int subscriptionId) {
		String error ="";
		// Proceeds only for the DROID_SMART_DEVICE release with non-null context, eapEnv and
		// listener. Otherwise the failure goes to this call's listener, if any; the stored
		// tokenListener of an earlier launch is left alone.
		if (SdkConfiguration.make_Release.equals(ReleaseID.DROID_SMART_DEVICE) && context != null && eapEnv != null && listener != null ) {
			LogUtils.d(EapAkaTokenManager.class.getSimpleName(), "in EapAkaTokenManager.LauchEapAkaTokenLogic");
			
            EapAkaTokenManager.flowId = transactionId;
            EapAkaTokenManager.flowType = useCaseId; 
			// For example, SIM_LAB gives "STAGE", and any other EapAkaSIM value gives "PROD".
			environment = ((eapEnv.equals(EapAkaSIM.SIM_LAB)) ? "STAGE" : "PROD");
			EapAkaTokenManager.tokenListener = listener;
			EapAkaTokenManager.subscriptionId = subscriptionId;

			boolean hasCarrierPrivileges = EapAkaTokenManager.hasCarrierPrivileges(context, subscriptionId);
			// The first getInstance call builds the PluginInvoker, which runs plugin discovery,
			// and later calls reuse it. Availability means the exact id is in either plugin map.
			boolean eapAkaPluginAvaiable = PluginInvoker.getInstance(context).isPluginAvaiable("EapAkaHotPlugin"); 
			boolean hasMkxEapopupOnDevice = false;
			
			try {
				// getPackageInfo throws when the package is not installed, and the catch leaves
				// the flag false.
				PackageInfo mkxEAPPackage = context.getPackageManager().getPackageInfo("com.att.csoiam.mobilekey", PackageManager.GET_SERVICES);
				// If the services array is null, Arrays.toString gives "null". That string is not
				// empty, but the contains test fails, so the flag stays false.
				String services = Arrays.toString(mkxEAPPackage.services); 	
				 	if ( !TextUtils.isEmpty(services) && services.contains("com.att.csoiam.mobilekey.EapService.MyEapService") ) {
				 		hasMkxEapopupOnDevice = true;
				 	}
			} catch (Exception e) {
				// the mobilekey package is not available
			}
 
			String currentPackage = context.getPackageName();
			
			String samplerPackage = "";
			// The list is joined as "[a, b]" and checked by substring. If the caller's own package
			// appears in it, or the list is null, no other instance is queried and samplerPackage
			// stays "".
			if( packagesWithEAPService != null && !Arrays.toString( packagesWithEAPService ).contains(currentPackage)) {
				samplerPackage = EapSdkRequestManager.queryInstalledPackagesForEAPReceiver( context, packagesWithEAPService, currentPackage);
			}
 
			// The plugin route takes priority over the other-instance route.
			if (eapAkaPluginAvaiable && (hasCarrierPrivileges || hasMkxEapopupOnDevice)) {
				// Invoke plugin
				EapPluginCallback eapInitiationCallback = new EapPluginCallback(context);
				PluginInvoker.getInstance(context).invokePlugin(context, "EapAkaHotPlugin", environment, eapInitiationCallback);
				
			} else if (samplerPackage !=null &&!TextUtils.isEmpty(samplerPackage)){
				// ask another installed SDK instance to perform EAP
				EapSdkRequestManager.sendBroadcastRequestToOtherSdkInstance(context, samplerPackage, environment, subscriptionId);			
			} else {
				error = "No options available for performing EAP";
				// tokenListener was set to this call's listener above, so the failure reaches it.
				EapAkaTokenManager.reportFailure(error);
			}
		}else {
			if (context == null || listener ==null || eapEnv == null) {
				//handle input errors..
				error = "null arguments passed";			
			} else {
				// This error is used when all arguments are non-null but the release is not
				// DROID_SMART_DEVICE.
				error = "Could not invoke EAP";
			}
		   if (listener != null) {
			   listener.onFailed(new EapAkaError(error));
		   }
		}
	}

	public static void reportFailure(String error) {
		if (EapAkaTokenManager.tokenListener !=null) {
			EapAkaTokenManager.tokenListener.onFailed(new EapAkaError(error));
		}
	}
 
	@SuppressLint("MissingPermission")
	public static boolean hasCarrierPrivileges(Context context,
			int subscriptionId) {
		// Starts true, so a granted permission returns true without consulting TelephonyManager.
		// Any exception returns false.
		boolean flag = true;
		try {
			int permission = androidx.core.content.ContextCompat.checkSelfPermission(context,
					"android.permission.READ_PRIVILEGED_PHONE_STATE");
			// TelephonyManager is asked only when the privileged phone-state permission is
			// missing.
			if (permission != PackageManager.PERMISSION_GRANTED) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService("phone");
				// A subscription id of 0 uses the default TelephonyManager, and any other id uses
				// a manager scoped to that subscription.
				TelephonyManager telephonyManagerSub = (subscriptionId != 0) ? telephonyManager
						.createForSubscriptionId(subscriptionId)
						: telephonyManager;

				boolean hasCarrierPriviliges = telephonyManagerSub
						.hasCarrierPrivileges();
				if (!hasCarrierPriviliges) {
					flag = false;
					LogUtils.d(
							EapAkaTokenManager.class.getSimpleName(),
							"hasCarrierPrivileges is false");
				} else {
					LogUtils.d(
							EapAkaTokenManager.class.getSimpleName(),
							"hasCarrierPrivileges is true");
				}
			}
		} catch (Exception e) {
			flag = false;
			LogUtils.e(
					EapAkaTokenManager.class.getSimpleName(),
					e.getMessage());
		}
		return flag;
	}
}

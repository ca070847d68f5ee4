/*
 * Enumerates two device categories and the string each is sent as, and picks one for the running
 * device from its screen size.
 */
package com.att.halox.common.beans;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.att.halox.common.utils.LogUtils;

public enum DeviceType {
	MOBILE("mobile_device"),
	TABLET("tablet_device");
	
	private String value;
	
	private DeviceType(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	
	private static boolean isPad(Context context) {
	    TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    if(telephonyManager==null){
	        return true;
	    }
		if (telephonyManager.getPhoneType()!= TelephonyManager.PHONE_TYPE_NONE){
	        return true;
	    }else {
	        return false;
	    }
	}
	
	
	private static boolean isPad_google(Context context){
        // Masks out the size bits of screenLayout and compares them with LARGE, so large and
        // xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)
                >=Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Starts from MOBILE and switches to TABLET only when the screen-size test passes, so a normal
     * phone screen yields MOBILE with value mobile_device.
     */
    public static DeviceType getDeviceType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceType deviceType = DeviceType.MOBILE;
        if (isPad_google(context)) {
            deviceType = DeviceType.TABLET;
            LogUtils.d("DeviceType", "the device type is:" + deviceType);
        } else {
        	 LogUtils.d("DeviceType", "the device type is:" + deviceType);
        }
        return deviceType;
    }
    
}

/*
 * Keeps one process-wide holder of SIM state listeners. createInstance builds it from a Context
 * and must run once before any getInstance call, and the constructor registers a service-state
 * listener with TelephonyManager. On each service-state change the inner listener calls
 * validateSim. When the result differs from the previous one, it resets the HTTP info headers and
 * passes the result to listeners through the inherited notifyListeners and the notifyListener
 * override.
 */
package com.att.uinbox.sim;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.android.internal.collections.ListenerHolder;
import com.att.logger.Log;
import com.att.uinbox.metaswitch.HTTPRequestHandler;

public class SimManager extends ListenerHolder<SimManager.ISimStateListener, SimValidationResult>{
	private static final String TAG = "SimManager";
	/**
	 * Null until createInstance runs; getInstance throws IllegalStateException while it is null,
	 * and a second createInstance throws as well.
	 */
	private static SimManager sInstance = null;
	private TelephonyManager mTelephonyManager;
	private SimPhoneStateListener mPhoneStateListener;

	private SimManager(Context context) {
		this.mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.mPhoneStateListener = new SimPhoneStateListener(this);
		this.mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
	}

	public final static SimManager getInstance(){
		if (sInstance == null){
			throw new IllegalStateException("SimManager hasn't been initialized yet.");
		}
		return sInstance;
	}

	public final static void createInstance(Context context){
		if (sInstance != null){
			throw new IllegalStateException("Instance already created");
		}else{
			sInstance = new SimManager(context);
		}
	}

	public SimValidationResult validateSim(){
		// Builds a fresh result from the fixed value 4 on every call, without reading the SIM or
		// the ServiceState.
		return new SimValidationResult(4);
	}

	public int getSimState(){
		return this.mTelephonyManager.getSimState();
	}

	public String getDeviceId(){
		return this.mTelephonyManager.getDeviceId();
	}

	public static interface ISimStateListener{
		void onSimStateChanged(SimValidationResult simValidationResult);
	}

	private class SimPhoneStateListener extends PhoneStateListener{
		private SimManager mSimManager;
		/**
		 * Null before the first callback, so the first service-state change always resets the
		 * headers and notifies. Later changes do so only when equals reports a different result.
		 */
		private SimValidationResult mLastValidationResult = null;

		public SimPhoneStateListener(SimManager simManager){
			this.mSimManager = simManager;
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			Log.i(TAG, "onServiceStateChanged");
			SimValidationResult simValidationResult = this.mSimManager.validateSim();
			Log.i(TAG, "SimValidationResult = " + simValidationResult);
			if ((this.mLastValidationResult == null) || (!this.mLastValidationResult.equals(simValidationResult))){
				HTTPRequestHandler.resetInfoHeaders();
				mLastValidationResult = simValidationResult;
				mSimManager.notifyListeners(simValidationResult);
			}
		}

	}

	@Override
	protected void notifyListener(ISimStateListener listener, SimValidationResult notificationData) {
		listener.onSimStateChanged(notificationData);
	}

}

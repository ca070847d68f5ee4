/*
 * Binds the remote EapService on top of RemoteBase, whose inherited mContext, myServiceConnection,
 * bindService and bindStatus it uses. bindEapService stores the listener and starts binding,
 * onConnect hands the service to that listener, and disconnect unbinds.
 */
package com.att.halox.plugin.core;

import android.content.Context;
import android.util.Log;

import com.att.csoiam.mobilekey.lib.EapService;

public class EapServiceHelper extends RemoteBase {
    private EapServiceListener eapServiceListener;
    private  EapService service;

    public EapServiceHelper(Context context) {
        mContext = context;
        myServiceConnection = new RemoteServiceConnection();
    }

    /**
     * The listener must be stored before binding starts, since onConnect reads it.
     */
    public void bindEapService(EapServiceListener listener){
        eapServiceListener = listener;
        bindService();
    }

    @Override
    public void onConnect(EapService service) {
        // The listener is called only when both it and the service are non-null; otherwise only a
        // log entry is written and the listener never hears back.
        if(null == eapServiceListener){
            Log.e(getClass().getSimpleName(), "imsiListener is null in EapServiceHelper");
        }else if(null == service){
            Log.e(getClass().getSimpleName(), "eapService is null in EapServiceHelper");
        }else{
            this.service = service;
            eapServiceListener.onEapServiceBound(this.service);
        }
    }

    @Override
    public void disconnect() {
        try {
            // Unbinds only while bindStatus is set and clears it afterwards, so repeated calls, as
            // when TheResponse and an error handler both disconnect, do nothing after the first;
            // exceptions from unbinding are swallowed.
            if(bindStatus){
                mContext.unbindService(myServiceConnection);
                bindStatus = false;
            }else{
                Log.e(getClass().getSimpleName(),"bindStatus is :"+bindStatus+",ignore unbindService API call!");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Null until onConnect receives a non-null service.
     */
    public EapService getEapService(){
        return service;
    }
}

/*
 * Runs a password change as a queued job. execute uses the bean's request URL when it is
 * non-empty, and otherwise the environment's change-password endpoint. It builds a
 * ChangePasswordRequest with its success and error listeners and runs it on a new HttpEngine.
 * Every outcome is dropped when listener is null.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.ChangePwdMKHaloE;
import com.att.halox.common.core.MKeChangePasswordListener;

/**
 *  A change password task
 *
 */
public final class ChangePasswordTask implements com.dalvarel.MyConveyor.core.Job{

    public final ChangePwdMKHaloE changePwdBean;
    public final MKeChangePasswordListener listener;
  
     public ChangePasswordTask(ChangePwdMKHaloE changePwdBean, MKeChangePasswordListener listener){
        this.changePwdBean=changePwdBean;
        this.listener = listener;
    }
  

    @Override
    public void execute() {
    	
    	String url = !TextUtils.isEmpty(changePwdBean.getRequestUrl()) ? changePwdBean.getRequestUrl()
    			: EnvSelector.endPoint.Endpoint4ChangePasswordMKHaloE();
        ChangePasswordRequest request = new ChangePasswordRequest(this,
        		url, new ChangePasswordResponseListener(this),
        		new ChangePasswordErrorListener(this), HaloXCommonCore.yeslog);
        final com.dalvarel.YesHttp.core.HttpEngine httpEngine = new com.dalvarel.YesHttp.core.HttpEngine();
        httpEngine.execute(request);
    }




}

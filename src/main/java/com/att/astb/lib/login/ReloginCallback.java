package com.att.astb.lib.login;

import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.comm.util.handler.ShapeSecurity;
import com.att.astb.lib.ui.ReloginUI;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.VariableKeeper;
import com.att.astb.lib.util.ErrorTextProvider;

/**
 * This class starts the relogin UI for the user it receives,
 * or reports error 201.9 when there is no such user with a token.
 */
public final class ReloginCallback implements FetchUserInfoListener {
    public final boolean reAuthOrUpdate;
    public final ShapeSecurity security;

    /**
     * Constructs a ReloginCallback with the specified parameters.
     *
     * @param showServices Passed on to ReloginUI.showReAuthOrDoUpdate.
     * @param security The ShapeSecurity passed on to the relogin UI.
     */
    public ReloginCallback(boolean showServices, ShapeSecurity security) {
        this.reAuthOrUpdate = showServices;
        this.security = security;
    }

    @Override
    public void onSucess(userLogonInfo userInfo) {
        // No user, or a user without a token, reports 201.9 both to the responder and to the
        // client log. The log carries an empty user id because none is known.
        if(userInfo == null || userInfo.getToken() == null){
            SystemUtil.sendErrorResponse("201.9", ErrorTextProvider.getErrorMessage("201.9"));
            ClientLogSender.sendErrorLog("","",
                    "USER_NOT_FOUND_ERROR", "", "201.9",
                    ErrorTextProvider.getErrorDescription("201.9"),
                    "SDK_FAILURE");
        }else{
            // The user's id is stored in VariableKeeper before the relogin UI starts.
            VariableKeeper.userID = userInfo.getUserid();
            ReloginUI.showReAuthOrDoUpdate(reAuthOrUpdate, security);
        }
    }
}

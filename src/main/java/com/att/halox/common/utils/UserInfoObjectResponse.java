/*
 * Supplies the classes the ObjectResponse base is asked for: UserInfor on success and
 * DefaultFailObject on failure. Results then go to the UserInfoCallback given to the constructor.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.DefaultFailObject;
import com.att.halox.common.beans.UserInfor;
import com.att.halox.common.core.ObjectResponse;

public final class UserInfoObjectResponse extends ObjectResponse {
    /**
     * @param universalCallBack The callback of success or failed
     */
    public UserInfoObjectResponse(UserInfoCallback universalCallBack) {
        super(universalCallBack);
    }

    @Override
    public final Class getOnSuccessInstance() {
        return UserInfor.class;
    }

    @Override
    public final Class getOnFailedInstance() {
        return DefaultFailObject.class;
    }

}

/*
 * Tells the ObjectResponse base which types to build from the password token reply:
 * AuthsvcResponse for success and DefaultFailObject for failure. Results are delivered to the
 * PasswordTokenCallback passed in.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.DefaultFailObject;
import com.att.halox.common.core.ObjectResponse;

/**
 * ResponseHandler for the password token response
 */
final class PasswordTokenResponseHandler extends ObjectResponse {


    PasswordTokenResponseHandler(PasswordTokenCallback cb)
    {
        super(cb);
    }

    @Override
    public Class getOnSuccessInstance() {
        return AuthsvcResponse.class;
    }

    @Override
    public Class getOnFailedInstance() {
        return DefaultFailObject.class;
    }
}

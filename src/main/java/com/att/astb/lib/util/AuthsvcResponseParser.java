/*
 * Configures the ObjectResponse base with the token callback adapter and names AuthsvcResponse as
 * its success class and DefaultFailObject as its failure class.
 */
package com.att.astb.lib.util;

import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.DefaultFailObject;
import com.att.halox.common.core.ObjectResponse;

public final class AuthsvcResponseParser extends ObjectResponse {
    public AuthsvcResponseParser(TokenCallbackAdapter tokenCallbackAdapter) {
        super(tokenCallbackAdapter);
    }

    @Override
    public final Class getOnFailedInstance() {
        return DefaultFailObject.class;
    }

    @Override
    public final Class getOnSuccessInstance() {
        return AuthsvcResponse.class;
    }
}

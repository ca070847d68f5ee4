package com.att.halox.common.core;

import com.att.halox.common.beans.RegisterationPolicyException;
import com.att.halox.common.beans.RegistrationUserDetails;

/**
 * Told the registered user details, or the policy error.
 */
public interface UserRegistrationListener {
    void onSuccess(RegistrationUserDetails details);
    void onFailed(RegisterationPolicyException error);
}

package com.att.halox.common.X509CertUtils;

import com.att.halox.common.beans.CertEapErrorResponseBean;

/**
 * Told the reply of a certificate-based request (a token or OAuth response bean), or its error.
 */
public interface WebResponseCallBack {
    void onSuccess(Object response);

    void onFailure(CertEapErrorResponseBean error);
}

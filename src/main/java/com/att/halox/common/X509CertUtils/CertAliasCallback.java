package com.att.halox.common.X509CertUtils;

import android.app.Activity;
import android.security.KeyChainAliasCallback;

/**
 * A callback class which must be implemented to receive result of ChooseCertificate.
 * This is call back and it is invoked when the certificate is selected / designated
 * the certificate is returned via alias
 */
public final class CertAliasCallback implements KeyChainAliasCallback {

    public final WebServiceTask.ExceptionHandler exceptionHandler;
    public final Activity activity;

    public CertAliasCallback(Activity activity, WebServiceTask.ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        this.activity = activity;
    }

    /**
     * KeyChain calls this when the chooser closes. A null alias means nothing was chosen, and the
     * handler then reports a CertificateException.
     */
    @Override
    public final void alias(final String alias) {
        X509Impl.onCertAliasSelected(exceptionHandler, activity, alias);
    }

}

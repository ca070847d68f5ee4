package com.att.halox.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.webkit.ClientCertRequest;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.att.halox.common.core.WebViewResponseListener;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.MyConveyor.util.TaskSubmitter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.PrivateKey;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HandleCertIDPwdOauth {
    private static final String TAG = "handleCertIDPwdOauth :";
    /**
     * KeyChain alias whose key and chain readCertificate loads; null or empty only changes what is
     * logged before the lookup is still submitted.
     */
    private final String alias;
    private final Activity mactivity;
    /**
     * Request body for oauthService, encoded as UTF-8 in startWebView.
     */
    private final String postData;
    private final String oauthService;
    /**
     * When set, this is logged in place of postData, which is never logged. Only postData is ever
     * sent.
     */
    private String postDataToPrint;
    /**
     * Written by the readCertificate job and by the key-chooser callback, and read by
     * onReceivedClientCertRequest; while either this or privateKey is non-null, a challenge is
     * answered from the cache instead of showing the chooser.
     */
    private X509Certificate[] certificates = null;
    private PrivateKey privateKey = null;
    /**
     * Set only in readCertificate, so startWebView and its callbacks rely on readCertificate
     * having run first.
     */
    private WebViewResponseListener requestListener;
    /**
     * Prefix that, like the two fixed prefixes in shouldOverrideUrlLoading, marks a URL as
     * carrying the server's answer.
     */
    private final String redirect_url;
    /**
     * Each instance has its own flag. It is true while a request is pending. Any callback
     * that clears it stops the 60 s timer from reporting a timeout.
     */
    private volatile boolean timeout = false;

    /**
     * Stores the listener, logs what will be used, then hands the KeyChain lookups to a background
     * job, because those calls block and must stay off the main thread; the web view is started
     * only from that job.
     */
    public void readCertificate(WebViewResponseListener listener) {
        this.requestListener = listener;

        String strMessage;

        // Details are logged only with a non-empty alias or an already cached chain.
        if ((alias != null && !alias.equals("")) || certificates != null) {
            LogUtils.i(TAG, "Alias: " + alias);
            if (postDataToPrint != null) {
                strMessage = "Post Data: " + postDataToPrint;
            } else {
                strMessage = "Post Data: not printed";
            }
            LogUtils.i(TAG, strMessage);
            strMessage = "URL : " + oauthService;
        } else {
            strMessage = "Alias: Not found";
        }
        LogUtils.i(TAG, strMessage);
        TaskSubmitter.submit(new Job() {
            @Override
            public final void execute() {
                try {
                    // Both results go into the shared fields, so later client-certificate
                    // challenges are answered without prompting.
                    certificates = KeyChain.getCertificateChain(mactivity, alias);
                    LogUtils.i(TAG, "Certificate in HandleCert : " + Arrays.toString(certificates));
                    privateKey = KeyChain.getPrivateKey(mactivity, alias);
                    LogUtils.i(TAG, "Private Key : " + (privateKey != null ? privateKey.getAlgorithm() : null));
                    LogUtils.i(TAG, "Certificates extracted.");

                    // With a null chain the job ends here: no web view is started and the listener
                    // is not called.
                    if (certificates != null) {
                        X509Certificate cert = certificates[0];
                        LogUtils.i("Cert User Name:", cert.getSubjectX500Principal().getName());
                        String user_id = null;
                        String firstName = null;
                        String lastName = null;
                        String serverName = null;

                        // The position of the alternative name in the certificate decides its meaning
                        int arrayIdx = 0;
                        // getSubjectAlternativeNames returns null when the certificate has none,
                        // which makes the iterator null and skips the loop; each entry is a list
                        // whose element at index 1 is the name value.
                        Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
                        for (Iterator<List<?>> iterator = altNames != null ? altNames.iterator() : null; iterator != null && iterator.hasNext(); ) {
                            List<?> value = iterator.next();
                            LogUtils.i("AppUtility", "iterarer value: " + value);
                            for (Object v : value) {
                                LogUtils.i("AppUtility", "value= " + value.get(1));
                                String dataValue = (String) value.get(1);
                                // Entries are mapped by position: for entries [A, B, C, D], A is
                                // ignored, B becomes serverName, C firstName and D lastName;
                                // anything after D is ignored.
                                switch (arrayIdx) {
                                    case 1:
                                        serverName = dataValue;
                                        break;
                                    case 2:
                                        firstName = dataValue;
                                        break;
                                    case 3:
                                        lastName = dataValue;
                                        break;
                                    default:
                                        break;
                                }

                            }
                            // Advances once per entry, not per element, so the inner loop sets the
                            // same variable to the same value on each pass.
                            arrayIdx++;
                        }

                        LogUtils.i(TAG, "Certificate Results ==== Firstname: " + firstName +
                                ", Lastname: " + lastName +
                                ", userid : " + user_id +
                                ", server name: " + serverName);

                        // A WebView must be created and used on the UI thread, so startWebView is
                        // posted there instead of being called from the job.
                        mactivity.runOnUiThread(new Runnable() {
                            public final void run() {
                                startWebView();
                            }
                        });


                    }

                } catch (KeyChainException e) {
                    LogUtils.i(TAG, "Exception getting KeyChain " + e
                            .getMessage());
                    // Each failure path reports through the listener and clears timeout, so a
                    // running timer from startWebView cannot report a second time.
                    listener.onFailure("KeyChainException : " + e.getMessage());
                    timeout = false;
                }
                catch (InterruptedException e) {
                    // Dropping the cache makes a later certificate challenge fall back to the
                    // chooser instead of reusing a partly loaded pair.
                    certificates = null;
                    privateKey = null;
                    listener.onFailure("InterruptedException : " + e.getMessage());
                    timeout = false;
                }
                catch (CertificateParsingException ce) {
                    Logger.getLogger(HandleCertIDPwdOauth.class.getName()).log(Level.SEVERE,
                            null, ce);
                    listener.onFailure("CertificateParsingException : " + ce
                            .getMessage());
                    timeout = false;
                }

            }
        });
    }


    /**
     * Only stores the arguments; nothing is fetched until readCertificate. A null dataToPrint
     * makes the logs show "not printed" for the body.
     */
    public HandleCertIDPwdOauth(String certID, Activity activity, String dataForPost, String url, String redirect_url, String dataToPrint) {
        this.alias = certID;
        this.mactivity = activity;
        this.postData = dataForPost;
        this.oauthService = url;
        this.redirect_url = redirect_url;
        this.postDataToPrint = dataToPrint;
        LogUtils.i(TAG, "Cert ID Handle Pwd ======= Started");

    }

    /**
     * Clears history, cache and content before destroy, because a destroyed WebView must not be
     * used again; callers must not touch the view after this.
     */
    public void destroyWebView(WebView webView) {
        webView.removeAllViews();
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.destroy();
    }

    /**
     * Builds a new WebView, wires its handlers, posts postData to oauthService and then arms the
     * 60 s timer; must run on the UI thread.
     */
    public void startWebView() {
        LogUtils.i(TAG, "Web View Started");
        byte[] decodedbytearray = null;
        try {

            // If encoding failed, decodedbytearray would stay null and be passed to postUrl as is.
            decodedbytearray = postData.getBytes("UTF8");
            LogUtils.i(TAG, "Post Data : " + (postDataToPrint != null ? postDataToPrint : "not printed"));
        } catch (UnsupportedEncodingException e) {
            LogUtils.i(TAG, "Error: Unsupported Encoding Exception for UTF8");
        }

        final WebView webView = new WebView(mactivity);
        // JavaScript is needed for the javascript: URLs loaded in onPageFinished and for the
        // HtmlViewer bridge added next.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(),"HtmlViewer");
        webView.getSettings().setDomStorageEnabled(true);
        // Keeps SSL decisions and cached pages from earlier runs out of this login.
        webView.clearSslPreferences();
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(final WebView view, WebResourceRequest request, final WebResourceError error) {

                LogUtils.e(TAG, "onReceivedError");
                // Failures of subresources such as images or scripts are ignored; only a main-page
                // failure ends the flow.
                if (!request.isForMainFrame()) {
                    return;
                }
                requestListener.onFailure("Error Description : " + error.getDescription().toString() + "\n Error Code : " + error.getErrorCode());
                destroyWebView(view);
                // Cleared after reporting so the timer does not also report a timeout.
                timeout = false;

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtils.i(TAG, "Webview SSL error received - " + error.toString());
                // Uses WebViewClient's default handling, which cancels the load.
                super.onReceivedSslError(view, handler, error);
            }

            public void onPageFinished(WebView view, String url) {
                LogUtils.i(TAG, "Webview has finished loading");
                view.loadUrl("javascript:document.location.href = 'source://' + encodeURI(document.getElementsByTagName('pre')[0].innerHTML);");
                LogUtils.i(TAG, "Webview has been scraped");
                // Passes the whole page HTML to showHTML, which only logs that it arrived.
                webView.loadUrl("javascript:window.HtmlViewer.showHTML" +
                        "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.i(TAG, "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedClientCertRequest(WebView view, final ClientCertRequest request) {
                LogUtils.i(TAG, "Webview has received a certificate challenge");

                // The chooser appears only when neither key nor chain is cached; otherwise the
                // cached values are sent as they are.
                if (privateKey == null && certificates == null) {
                    KeyChain.choosePrivateKeyAlias(mactivity, new KeyChainAliasCallback() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        public final void alias(String alias) {
                            LogUtils.i(TAG, "===>Key alias is: " + alias);
                            // A null alias means no key was picked, so the challenge is refused.
                            if (alias == null) {
                                request.cancel();
                                return;
                            }
                            try {


                                // The chosen pair replaces the shared cache, so later challenges
                                // skip the chooser.
                                privateKey = KeyChain.getPrivateKey(mactivity, alias);
                                certificates = KeyChain.getCertificateChain(mactivity, alias);
                                LogUtils.i(TAG, "===>Getting Private Key Success!");

                                // The position of the alternative name in the certificate decides its meaning
                                int arrayIdx = 0;
                                try {

                                    X509Certificate[] cert_chain = KeyChain.getCertificateChain(mactivity, alias);
                                    if (cert_chain != null && cert_chain.length > 0) {

                                        cert_chain[0].getNotAfter().getTime();
                                    }


                                } catch (KeyChainException | InterruptedException e) {
                                    LogUtils.i(TAG, "Exception when saving alias and expiry in Loginauth webview");
                                }

                                if (certificates != null) {
                                    X509Certificate cert = certificates[0];
                                    LogUtils.i("Cert User Name:", cert.getSubjectX500Principal().getName());
                                    String user_id = null;
                                    String firstName = null;
                                    String lastName = null;
                                    String serverName = null;

                                    Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
                                    for (Iterator<List<?>> iterator = altNames != null ? altNames.iterator() : null; iterator != null && iterator.hasNext(); ) {
                                        List<?> value = iterator.next();
                                        LogUtils.i(TAG, "iterarer value: " + value);
                                        for (Object v : value) {
                                            LogUtils.i(TAG, "value= " + value.get(1));
                                            String dataValue = (String) value.get(1);
                                            // Same positional mapping as in readCertificate: index
                                            // 1 server name, 2 first name, 3 last name.
                                            switch (arrayIdx) {
                                                case 1:
                                                    serverName = dataValue;
                                                    break;
                                                case 2:
                                                    firstName = dataValue;
                                                    break;
                                                case 3:
                                                    lastName = dataValue;
                                                    break;
                                                default:
                                                    break;
                                            }

                                        }
                                        arrayIdx++;
                                    }

                                    LogUtils.i(TAG, "Certificate Results ==== Firstname: " + firstName +
                                            ", Lastname: " + lastName +
                                            ", userid : " + user_id +
                                            ", server name: " + serverName);
                                    // Completes the handshake with the chosen key and chain;
                                    // reached only when the chain is non-null.
                                    request.proceed(privateKey, certificates);
                                }

                            } catch (KeyChainException e) {
                                LogUtils.i(TAG, "KeyChain Exception Occurred" + e.getMessage());
                                // Lookup or parsing failures refuse the challenge; the listener is
                                // not called from here.
                                request.cancel();
                            } catch (InterruptedException e) {
                                LogUtils.i(TAG, "Interrupted Exception Occurred" + e.getMessage());
                                request.cancel();

                            } catch (CertificateParsingException ce) {
                                LogUtils.i(TAG, "Certificate Parsing Exception Occurred" + ce.getMessage());
                                request.cancel();
                            }


                        }
                    }, new String[0], null, null, -1, null);
                } else {

                    LogUtils.i(TAG, "certificate is not null, so request proceed");
                    request.proceed(privateKey, certificates);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any URL change counts as a response, so the timer is disarmed before success or
                // failure is decided.
                timeout = false;

                LogUtils.i(TAG, "Url is being over-ridden");
                LogUtils.i(TAG, "===== URL Response received");

                // URLs with one of these three prefixes carry the result; any other URL is treated
                // as a failure.
                if (url.startsWith("com.att.cso.haloe.mkapp://code") || url.startsWith("source://") || url.startsWith(redirect_url))
                {

                    try {
                        String response = null;
                        response = URLDecoder.decode(url, "UTF-8");
                        response = response.substring(9);
                        LogUtils.i(TAG, "Response captured");

                        // A blank body after the prefix counts as a server failure.
                        if (response.trim().isEmpty()) {
                            requestListener.onFailure("Something went wrong on server");
                            destroyWebView(webView);
                            return true;
                        }

                        if (requestListener != null) {

                            // Any "&"-separated part containing "error" makes the whole decoded
                            // response the failure message; for example "code=1&error=denied"
                            // fails, while "code=1&state=2" goes to onSuccess.
                            String[] arguments = response.split("&");
                            if (arguments.length>0) {
                                for (int i = 0; i < arguments.length; i++) {
                                    if (arguments[i].contains("error")) {
                                        LogUtils.i(TAG, "===== Error: " + arguments[i]);
                                        LogUtils.i(TAG, "===== on Failure Called ");
                                        requestListener.onFailure(response);
                                        destroyWebView(webView);
                                        return true;
                                    }
                                }
                            }
                            LogUtils.i(TAG, "===== on Success Called ");
                            LogUtils.i(TAG, "===== Response received");
                            requestListener.onSuccess(response);
                            return true;


                        } else {
                            LogUtils.i(TAG, "No response callback found");
                        }


                    } catch (UnsupportedEncodingException e) {
                        LogUtils.i(TAG, "failed to decode source" + e);
                    }
                    // Reached after a decoding failure; reports a generic server failure and tears
                    // down the view.
                    requestListener.onFailure("Something went wrong on server");
                    destroyWebView(webView);



                    return true;

                } else {
                    // Other URLs end the flow as a failure, and loading is stopped.
                    if (requestListener != null) {

                        LogUtils.i(TAG, "===== on Failure Called ");
                        requestListener.onFailure("Something went wrong on server");
                        destroyWebView(webView);
                        view.stopLoading();


                    } else {
                        LogUtils.i(TAG, "No response callback found");
                    }
                }
                // Returning false leaves the URL to the WebView's own handling.
                return false;
            }
        });

        LogUtils.i(TAG, "Webview Posting URL");
        // Sends a POST with the UTF-8 body to the service URL.
        webView.postUrl(oauthService, decodedbytearray);


        // Sleeps 60000 ms (60 s) off the UI thread; if timeout is still true then, it stops the
        // load, reports "SERVER_TIME_OUT" and destroys the view on the UI thread.
        Thread timerTask = new Thread() {

            @Override
            public void run() {

                try {
                    LogUtils.d(TAG, "Inside run of thread");
                    Thread.sleep(60000);
                    if (timeout) {
                        mactivity.runOnUiThread(new Runnable() {
                            public void run() {
                                LogUtils.d(TAG, "stopping webview loading");
                                webView.stopLoading();
                                requestListener.onFailure("SERVER_TIME_OUT");
                                destroyWebView(webView);
                                timeout = false;
                            }
                        });

                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(HandleCertIDPwdOauth.class.getName()).log(Level.SEVERE, null, ex);
                }


            }

        };
        timerTask.start();

        // Arms the flag that the error handler, the redirect handler and the timer clear.
        if (!timeout) {
            timeout = true;

        }

    }

     /**
      * Exposed to page scripts as "HtmlViewer"; only methods marked JavascriptInterface can be
      * called from the page.
      */
     public final class MyJavaScriptInterface{
        @JavascriptInterface
        public void showHTML(String html) {
            LogUtils.i(TAG, "Webview response received");

        }
    }
}

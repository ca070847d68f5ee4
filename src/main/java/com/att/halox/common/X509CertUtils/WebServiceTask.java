/*
 * Sends an HTTPS POST that uses a client certificate for an OAuth exchange, and reports the
 * server's answer through WebResponseCallBack. doCertOAuthLogin takes the certificate chain for
 * the stored alias from the Android KeyChain and configures the connection with an SSLContext from
 * X509Impl. It then sends the body and branches on AUTH_TYPE: TOKEN reads a JSON body, while LOGIN
 * reads either a 200 body or a redirect Location header. The three private handlers parse those
 * forms and call onSuccess or onFailure. The fields sb, isError and isException pass state from
 * the request and its handlers to the check after the finally block.
 */
package com.att.halox.common.X509CertUtils;

import android.app.Activity;
import android.security.KeyChain;
import android.text.TextUtils;

import com.att.halox.common.beans.CertEapErrorResponseBean;
import com.att.halox.common.beans.CertOAuthResponseBean;
import com.att.halox.common.beans.CertOAuthTokenResponseBean;
import com.att.halox.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one request's settings, and doCertOAuthLogin does blocking network and
 * KeyChain work, so it must run off the main thread.
 */
public class WebServiceTask {

    public static final String TAG = "WebServiceTask";

    private String mUrl;
    private String mBody;
    private WebResponseCallBack mResponseCallBack;
    private Activity mContext;
    public String alias;
    /**
     * Holds the response body or Location header for the check after the finally block; each
     * branch replaces it with a fresh builder before filling it.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Both flags are set but never cleared at the start of doCertOAuthLogin, so values from an
     * earlier call on the same instance carry into the next one.
     */
    private boolean isError = false;
    /**
     * Once true, the code after the finally block reports nothing, because a catch block or
     * handleJsonErrorResponse has already called the callback.
     */
    private boolean isException = false;
    /**
     * Kept as a field so the finally block can disconnect it whichever branch returned or threw.
     */
    private HttpsURLConnection urlConn;
    private static final int CONNECT_TIMEOUT = 30 * 1000; // milliseconds
    private static final int READ_TIMEOUT = 60 * 1000; // milliseconds

    private AUTH_TYPE auth_type;
    private static final String USER_AGENT="User-Agent";
    /**
     * Sent as the User-Agent header on every request.
     */
    private final String userAgentValue;
    /**
     * Logged in place of the real body; when null, the log only says the body was not printed.
     */
    private final String postDataToPrint;

    /**
     * Passed to X509Impl so that failures while building the SSL context come back here and are
     * reported as onFailure with the exception attached.
     */
    public interface ExceptionHandler {
        void onFailure(Exception exception);
    }

    /**
     * Chooses the response form: TOKEN expects a JSON token body, while LOGIN expects a 200 body
     * or a redirect whose Location carries parameters after a '#'.
     */
    public enum AUTH_TYPE {
        LOGIN,
        TOKEN
    }

    /**
     * Only stores its arguments; no KeyChain or network work happens until doCertOAuthLogin.
     */
    public WebServiceTask(String url, String aliasName, String body, Activity context,
                          WebResponseCallBack responseCallBack, AUTH_TYPE type, final String userAgentValue,
                          final String postDataToPrint) {
        mUrl = url;
        mBody = body;
        mResponseCallBack = responseCallBack;
        mContext = context;
        alias = aliasName;
        auth_type = type;
        this.userAgentValue = userAgentValue;
        this.postDataToPrint = postDataToPrint;
    }

    /**
     * The headers are applied after the fixed User-Agent and Accept values, so a header with the
     * same name replaces them; null or empty maps add nothing.
     */
    @SuppressWarnings("ConstantConditions")
    public void doCertOAuthLogin(Map<String, String> headers) {
        X509Certificate signerCert ;
        OutputStreamWriter wr = null;
        BufferedReader rd = null;
        String result;
        CertEapErrorResponseBean responseError = new CertEapErrorResponseBean();
        try {
            LogUtils.i(TAG, "Alias is : " + alias);
            // Index 0 is the leaf certificate of the chain; if the alias has no chain, KeyChain
            // returns null and the resulting exception goes to the generic catch.
            signerCert = KeyChain.getCertificateChain(mContext, alias)[0];

            LogUtils.i(TAG, "Request URL : " + mUrl);
            LogUtils.i(TAG, "signerCert.getSubjectX500Principal().getName() " + signerCert);
            if (postDataToPrint!=null){
                LogUtils.i(TAG, "mBody: " + postDataToPrint);
            } else {
                LogUtils.i(TAG, "mBody: not printed");
            }

            String storeName = KeyStore.getDefaultType();

            LogUtils.i(TAG, "Accessed keystore type");

            KeyStore trustStore;

            trustStore = KeyStore.getInstance(storeName);

            // Loading with null creates an empty store, which must happen before
            // setCertificateEntry can be called on it.
            trustStore.load(null, null);
            trustStore.setCertificateEntry(alias, signerCert);

            LogUtils.i(TAG, "Got certificate entry");

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);

            URL url = new URL(mUrl);

            urlConn = (HttpsURLConnection) url.openConnection();

            urlConn.setRequestMethod("POST");
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);
            // Redirects are not followed, so on the LOGIN flow a 3xx reply stays on this
            // connection and its Location header can be read below.
            urlConn.setInstanceFollowRedirects(false);
            urlConn.setConnectTimeout(CONNECT_TIMEOUT);
            urlConn.setReadTimeout(READ_TIMEOUT);
            urlConn.setRequestProperty(USER_AGENT,userAgentValue);
            urlConn.setRequestProperty("Accept","application/json");
            if (headers != null && !headers.isEmpty()) {
                Set<String> keySet = headers.keySet();
                if (!keySet.isEmpty()) {
                    for (String key : keySet) {
                        urlConn.setRequestProperty(key, headers.get(key));
                    }
                }
            }
            // The handler reuses the same responseError bean, so anything X509Impl reports arrives
            // through the caller's callback.
            SSLContext sslContext = X509Impl.setForConnection(urlConn, mContext, alias, new ExceptionHandler() {
                @Override
                public void onFailure(Exception e) {
                    responseError.setException(e);
                    mResponseCallBack.onFailure(responseError);
                }
            });
            urlConn.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConn.connect();

            // The body goes out as one write and the writer is closed before any response is read;
            // the finally block closes it again harmlessly.
            wr = new OutputStreamWriter(urlConn.getOutputStream());
            wr.write(mBody);
            wr.close();

            // The TOKEN branch returns from inside the try block, so the result check after the
            // finally block never runs for it.
            if(auth_type==AUTH_TYPE.TOKEN){
                // getInputStream throws an IOException for HTTP error statuses, which sends those
                // responses to the IOException catch instead of the JSON parsing.
                rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                sb = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                LogUtils.i(TAG, "Response from Input Stream  : length " + sb.length());
                // Any occurrence of the text "error" anywhere in the body, including inside a
                // value, routes it to the error parser instead of the token parser.
                if (sb.toString().contains("error")) {
                    handleJsonErrorResponse(sb.toString(), responseError);
                } else {
                    handleAuthTokenJsonSuccessResponse(sb.toString(), responseError);
                }
                return;
            }else {
                int responseCode = urlConn.getResponseCode();
                LogUtils.i(TAG, "URL Response Code : "+responseCode);
                // On the LOGIN flow a 200 reply never yields success: a body is parsed as an error
                // and an empty body is reported as a failure.
                if(responseCode == HttpsURLConnection.HTTP_OK) {
                    rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                    sb = new StringBuilder();
                    String line;
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    LogUtils.i(TAG, "Response from input Stream : " + sb.toString());
                    LogUtils.i(TAG, "URL Response : " + urlConn.getResponseMessage());
                    LogUtils.i(TAG, "URL Response Code : " + responseCode);
                    // A body on the login flow is treated as an error response
                    if (!TextUtils.isEmpty(sb.toString())) {
                        handleJsonErrorResponse(sb.toString(), responseError);
                    } else {
                        responseError.setResult(sb.toString());
                        mResponseCallBack.onFailure(responseError);
                    }
                    return;
                } else {
                    // Any status other than 200, such as 302, is treated as a redirect whose
                    // Location header carries the OAuth result.
                    String headerValue = urlConn.getHeaderField("location");
                    sb = new StringBuilder();
                    LogUtils.i(TAG, "Location header received");
                    // A Location without a '#' has no fragment to parse and is reported as a
                    // failure with an empty result.
                    if (headerValue.contains("#")) {
                        // The value contains '#', so it is not empty and split always returns at
                        // least one part.
                        String[] responseParameter = headerValue.split("&");
                        if (responseParameter.length > 0) {
                            String error = "";
                            boolean isFound = false;
                            // Example: "cb#code=a&state=b" has no part containing "error", so the
                            // loop leaves sb holding the whole header and isFound stays false.
                            for (String aResponseParameter : responseParameter) {
                                if (aResponseParameter.contains("error")) {
                                    error = aResponseParameter;
                                    LogUtils.i("handleCertIDPwdOauth :", "===== Error: " + error);
                                    LogUtils.i("handleCertIDPwdOauth :", "===== on Failure Called ");
                                    sb.append(headerValue);
                                    isFound = true;
                                    break;
                                } else {
                                    // When no parameter has an error, sb ends up holding exactly
                                    // the whole header value, which handleHeaderSuccessData later
                                    // splits on '#'.
                                    isError = false;
                                    sb.setLength(0);
                                    sb.append(headerValue);
                                }
                            }
                            if (isFound) {
                                isError = true;
                                responseError.setResult(sb.toString());
                                mResponseCallBack.onFailure(responseError);
                            }
                        }
                        // A Location without an error leaves isError false, so control leaves the
                        // try and reaches the success call after the finally block.
                        if (isError) {
                            return;
                        }
                    } else {
                        isError = true;
                        responseError.setResult(sb.toString());
                        mResponseCallBack.onFailure(responseError);
                        return;
                    }
                }
            }
        } catch (MalformedURLException e) {
            // Every catch sets both flags, so the check after the finally block adds no second
            // callback for the same failure.
            isError = true;
            e.printStackTrace();
            isException = true;
            LogUtils.i(TAG, "failure from server is: " + sb.toString());
            responseError.setException(e);
            mResponseCallBack.onFailure(responseError);
        } catch (IOException e) {
            // The stack trace is written into a string so the whole trace can go to the log in one
            // line.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            isError = true;
            e.printStackTrace();
            isException = true;
            LogUtils.i(TAG, "failure IOException from server is: " + sw.toString());
            responseError.setException(e);
            mResponseCallBack.onFailure(responseError);
        } catch (CertificateException e) {
            isError = true;
            e.printStackTrace();
            isException = true;
            LogUtils.i(TAG, "failure CertificateException from server is: " + sb.toString());
            responseError.setException(e);
            mResponseCallBack.onFailure(responseError);
        } catch (NoSuchAlgorithmException e) {
            isError = true;
            e.printStackTrace();
            isException = true;
            LogUtils.i(TAG, "failure NoSuchAlgorithmException from server is: " + sb.toString());
            responseError.setException(e);
            mResponseCallBack.onFailure(responseError);
        } catch (KeyStoreException e) {
            isError = true;
            e.printStackTrace();
            isException = true;
            LogUtils.i(TAG, "failure KeyStoreException from server is: " + sb.toString());
            responseError.setException(e);
            mResponseCallBack.onFailure(responseError);
        } catch (KeyManagementException e) {
            isError = true;
            e.printStackTrace();
            isException = true;
            LogUtils.i(TAG, "failure KeyManagementException from server is: " + sb.toString());
            responseError.setException(e);
            mResponseCallBack.onFailure(responseError);
        } catch (Exception exception) {
            isError = true;
            isException = true;
            LogUtils.i(TAG, "failure from server is: " + exception.getLocalizedMessage());
            responseError.setException(exception);
            mResponseCallBack.onFailure(responseError);
        } finally {

            // Runs after both the early returns and the catch blocks, so the connection and
            // streams are released on every path.
            if (urlConn != null) {
                urlConn.disconnect();
            }
            try {
                if (wr != null) {
                    wr.close();
                }
                if (rd != null) {
                    rd.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only the LOGIN redirect path without an error in its Location reaches this point with
        // both flags false; it is then passed to handleHeaderSuccessData.
        if (isError && !isException) {
            responseError.setResult(sb.toString());
            mResponseCallBack.onFailure(responseError);
        } else if (!isException) {
            LogUtils.i(TAG, "Returning success response");
            result = sb.toString();
            handleHeaderSuccessData(result,responseError);
        }
    }

    /**
     * Reads OAuth parameters from the fragment after '#', and succeeds only when a code is present
     * and the returned state appears in the request URL.
     */
    private void handleHeaderSuccessData(String result, CertEapErrorResponseBean responseError){
        LogUtils.i(TAG, "The response is : length " + result.length());
        try{
            String[] responseParameter = result.split("#")[1].split("&");
            String code = "", state = "", token_type = "", scope = "", idToken = "", access_token = "", expiresIn = "";
            // Each part is matched by substring in this order, so the first branch that matches
            // wins. For example, "code=abc" sets code to "abc". A part without '=' throws on index
            // 1, and a value containing '=' keeps only the text before its next '='.
            for (String aResponseParameter : responseParameter) {
                if (aResponseParameter.contains("access_token")) {
                    access_token = aResponseParameter.split("=")[1];
                } else if (aResponseParameter.contains("code")) {
                    code = aResponseParameter.split("=")[1];
                } else if (aResponseParameter.contains("expires_in")) {
                    expiresIn = aResponseParameter.split("=")[1];
                } else if (aResponseParameter.contains("id_token")) {
                    LogUtils.i(TAG, "doLoginUsingIdPwdCert idToken");
                    idToken = aResponseParameter.split("=")[1];
                    LogUtils.i(TAG, "encoded id token received");
                } else if (aResponseParameter.contains("state")) {
                    LogUtils.i(TAG, "doLoginUsingIdPwdCert state");
                    state = aResponseParameter.split("=")[1];
                } else if (aResponseParameter.contains("token_type")) {
                    LogUtils.i(TAG, "doLoginUsingIdPwdCert token_type");
                    token_type = aResponseParameter.split("=")[1];
                } else if (aResponseParameter.contains("scope")) {
                    LogUtils.i(TAG, "doLoginUsingIdPwdCert token_type");
                    scope = aResponseParameter.split("=")[1];
                }
            }

            String invalidNonce = "Nonce and State doesn't match";
            // The access token and code are logged only as "<redacted>" when present, while the
            // other values are logged as received.
            LogUtils.i(TAG, "handleHeaderSuccessData : Result : accessToken : " + (TextUtils.isEmpty(access_token) ? "" : "<redacted>") +
                    ", code : " + (TextUtils.isEmpty(code) ? "" : "<redacted>") +
                    ", expiresIn : " + expiresIn +
                    ", state : " + state +
                    ", token_type : " + token_type +
                    ", scope : " + scope);
            if (!TextUtils.isEmpty(code)) {
                // Example: state "xyz" must occur somewhere in mUrl; if it does not, the failure
                // result is the fixed nonce/state mismatch message.
                if (mUrl.contains(state)) {
                    CertOAuthResponseBean certOAuthResponseBean = new CertOAuthResponseBean(code, state, token_type, scope, idToken, access_token, expiresIn);
                    mResponseCallBack.onSuccess(certOAuthResponseBean);
                } else {
                    responseError.setResult(invalidNonce);
                    mResponseCallBack.onFailure(responseError);
                }
            } else {

                // A fragment without a code is reported as a failure carrying the whole header
                // value.
                responseError.setResult(result);
                mResponseCallBack.onFailure(responseError);
            }

        } catch (Exception exception) {
            // Catches the index errors from the splits above, so a malformed Location becomes
            // onFailure with the exception instead of escaping.
            LogUtils.e(TAG,"Exception getting data from success response: " + exception.getMessage());
            responseError.setException(exception);
            mResponseCallBack.onFailure(responseError);
        }

    }
    /**
     * Requires all four keys; getString throws JSONException if any key is missing, and that is
     * reported as onFailure with the exception.
     */
    private void handleAuthTokenJsonSuccessResponse(String result, CertEapErrorResponseBean responseError){
        LogUtils.i(TAG, "handleAuthTokenJsonSuccessResponse : result length : "+result.length());
        try{
            JSONObject jObject = new JSONObject(result);
            LogUtils.i(TAG, "jObject keys: "+jObject.names());
            final String accessToken = jObject.getString("access_token");
            String refreshToken = jObject.getString("refresh_token");
            String expiresIn = jObject.getString("expires_in");
            String id_token = jObject.getString("id_token");
            CertOAuthTokenResponseBean certOAuthTokenResponseBean = new CertOAuthTokenResponseBean(accessToken, expiresIn, refreshToken, id_token);
            mResponseCallBack.onSuccess(certOAuthTokenResponseBean);
        }catch (JSONException e){
            LogUtils.e(TAG,"Caught JSONException in handleAuthTokenJsonSuccessResponse onSuccess with message : "+e.getMessage());
            responseError.setException(e);
            mResponseCallBack.onFailure(responseError);
        }catch (Exception e){
            LogUtils.e(TAG,"Caught Exception in handleAuthTokenJsonSuccessResponse onSuccess with message : "+e.getMessage());
            responseError.setException(e);
            mResponseCallBack.onFailure(responseError);
        }
    }

    private void handleJsonErrorResponse(String result, CertEapErrorResponseBean responseError){
        // Setting both flags stops the check after the finally block from reporting this response
        // a second time.
        isException = true;
        isError = true;
        LogUtils.i(TAG, "handleJsonErrorResponse : OnFailure : "+result);
        try{
            JSONObject jObject = new JSONObject(result);
            LogUtils.e(TAG, "jObject: "+jObject);
            // Both error_description and error must be present; if either is missing, the failure
            // carries the JSONException instead of the server's error fields.
            final String errorDescription = jObject.getString("error_description");
            String error = jObject.getString("error");
            LogUtils.e(TAG, "errorDescription: "+errorDescription+", error: "+error);
            responseError.setError(error);
            responseError.setErrorDescription(errorDescription);
            mResponseCallBack.onFailure(responseError);
        }catch (JSONException e){
            LogUtils.e(TAG,"Caught JSONException in handleJsonErrorResponse onFailure with message : "+e.getMessage());
            responseError.setException(e);
            mResponseCallBack.onFailure(responseError);
        }catch (Exception e){
            LogUtils.e(TAG,"Caught Exception in handleJsonErrorResponse onFailure with message : "+e.getMessage());
            responseError.setException(e);
            mResponseCallBack.onFailure(responseError);
        }
    }
}

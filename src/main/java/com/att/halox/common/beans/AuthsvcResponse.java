/*
 * Holds an authorization service's token response, marked both as a database row and as a
 * JSON-readable object by the annotations on the class and fields. Both token-taking constructors
 * turn the relative expires_in into an absolute expiry time. The plain setters change one field
 * each and recompute nothing. loadIdToken() splits the stored id_token and Base64-decodes its
 * first two segments through getJson(). It then parses both as JSON and reads them into a new
 * IdTokenBean, returning null when the token is empty or when any caught exception occurs.
 */
package com.att.halox.common.beans;

import com.dorrira.MyDroidLib.util.json.DroidJsonHandler;
import com.dalvarel.IProtocol.json.JSONClass;
import com.dalvarel.IProtocol.json.JSONField;
import com.dalvarel.IProtocol.log.UniversalLogSupporter;
import com.dorrira.MyDroidLib.orm.core.annotation.MyId;
import com.dorrira.MyDroidLib.orm.core.annotation.MyTable;
import com.dalvarel.itool.TextUtils2;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MyTable(tableName = "authsvcresponse")
@JSONClass
public class AuthsvcResponse {

    /**
     * Row key: the first constructor receives it, while the second and the no-argument constructor
     * leave it at 0 until setMyid() is called.
     */
    @MyId
    private long myid;

    @JSONField
    private String appName;

    @JSONField
    private String access_token;

    @JSONField
    private String state;

    @JSONField
    private long expires_in;

    @JSONField
    private String token_type;

    @JSONField
    private String code;

    @JSONField
    private String id_token;

    @JSONField
    private String scope;

    @JSONField
    private String refresh_token;

    private long expires_in_ms;

    private java.util.Map<String, String> httpResponseHeader;

    private String fullSuccessResponse;

    /**
     * @param myid          get from database
     */
    public AuthsvcResponse(long myid, String code, String id_token, String state,
                           String access_token, String token_type, long expires_in,
                           String refresh_token) {
        this.myid = myid;
        this.state = state;
        this.code = code;
        this.id_token = id_token;
        this.access_token = access_token;
        this.token_type = token_type;
        this.expires_in = expires_in;
        // Turns seconds into a deadline: with expires_in 3600 and a clock reading of 1,000,000 ms,
        // the result is 1,000,000 + 3,600,000 = 4,600,000.
        expires_in_ms = System.currentTimeMillis() + expires_in * 1000;
        this.refresh_token = refresh_token;
    }

    /**
     * Same as the constructor above, except that myid stays at its default of 0.
     */
    public AuthsvcResponse(String code, String id_token, String state,
                           String access_token, String token_type, long expires_in,
                           String refresh_token) {
        this.state = state;
        this.code = code;
        this.id_token = id_token;
        this.access_token = access_token;
        this.token_type = token_type;
        this.expires_in = expires_in;
        expires_in_ms = System.currentTimeMillis() + expires_in * 1000;
        this.refresh_token = refresh_token;
    }

    /**
     * Leaves every field at its default, so expires_in_ms stays 0 until it is set explicitly.
     */
    public AuthsvcResponse() {

    }

    public String getAccess_token() {
        return access_token;
    }

    public String getAppName() {
        return appName;
    }

    public String getCode() {
        return code;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public long getExpires_in_ms() {
        return expires_in_ms;
    }

    public String getFullSuccessResponse() {
        return fullSuccessResponse;
    }

    public java.util.Map<String, String> getHttpResponseHeader() {
        return httpResponseHeader;
    }

    public String getId_token() {
        return id_token;
    }

    public long getMyid() {
        return myid;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getScope() {
        return scope;
    }

    public String getState() {
        return state;
    }

    public String getToken_type() {
        return token_type;
    }

    @Override
    public String toString() {

        return "AuthsvcResponse{" +
                "myid=" + myid +
                ", appName=" + appName +
                ", access_token=" + access_token +
                ", state=" + state +
                ", expires_in=" + expires_in +
                ", token_type=" + token_type +
                ", code=" + code +
                ", id_token=" + id_token +
                ", scope=" + scope +
                ", refresh_token=" + refresh_token +
                ", expires_in_ms=" + expires_in_ms +
                '}';
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Changes only the seconds value; expires_in_ms keeps its old deadline and must be set
     * separately if it should follow.
     */
    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public void setExpires_in_ms(long expires_in_ms) {
        this.expires_in_ms = expires_in_ms;
    }

    public void setFullSuccessResponse(String fullSuccessResponse) {
        this.fullSuccessResponse = fullSuccessResponse;
    }

    public void setHttpResponseHeader(java.util.Map<String, String> httpResponseHeader) {
        this.httpResponseHeader = httpResponseHeader;
    }

    public void setId_token(String id_token) {
        this.id_token = id_token;
    }

    public void setMyid(long myid) {
        this.myid = myid;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }




    /**
     * Decodes one URL-safe Base64 segment (the alphabet with - and _) into UTF-8 text and returns
     * null for null or empty input. Malformed Base64 makes android.util.Base64 throw
     * IllegalArgumentException, which loadIdToken() catches.
     */
    private String getJson(String base64str) throws UnsupportedEncodingException {

        byte[] pasByte = null;
        String result = null;

        if (base64str != null && !"".equals(base64str) && base64str.length() > 0) {
            pasByte = android.util.Base64.decode(base64str.getBytes("UTF-8"), android.util.Base64.URL_SAFE);
            result = new String(pasByte, StandardCharsets.UTF_8);
        }
        return result;
    }

    /**
     * Overload that logs through a fresh LogUtilsLogger.
     */
    public IdTokenBean loadIdToken() {
        return loadIdToken(new LogUtilsLogger());
    }

    /**
     * A null log turns off all logging but does not change the result.
     */
    public IdTokenBean loadIdToken(UniversalLogSupporter log) {
        // An id_token that TextUtils2.isEmpty() reports as empty returns null before any decoding
        // or logging.
        if (TextUtils2.isEmpty(id_token)) return null;
        try {
            // Splits on a literal dot, since split takes a regex; a token a.b.c gives three parts,
            // and only the first two are decoded below.
            String[] parts = id_token.split("\\.");
            if (null != log) {
                log.d(getClass().getSimpleName(), "the length of idtoken:" + parts.length);
            }
            String headerBase64String = parts[0];
            String bodyBase64String = parts[1];

            String headerJSONString = getJson(headerBase64String);
            String bodyJSONString = getJson(bodyBase64String);

            if (null != log) {
                log.d(getClass().getSimpleName(), "header:" + headerJSONString + "\n body:" + bodyJSONString);
            }
            // Text that is not a JSON object makes the constructor throw JSONException, and the
            // catch below turns that into a null result.
            JSONObject header = new JSONObject(headerJSONString);
            JSONObject body = new JSONObject(bodyJSONString);

            IdTokenBean idTokenBean = new IdTokenBean();

            // The header is read into the bean first and the body second, both into the same
            // IdTokenBean; ReadJson is what declares the checked IllegalAccessException caught
            // below.
            DroidJsonHandler.ReadJson(idTokenBean, header, null);
            DroidJsonHandler.ReadJson(idTokenBean, body, null);
            return idTokenBean;
        } catch (UnsupportedEncodingException e1) {
            if (null != log) {
                log.d(getClass().getSimpleName(), "UnsupportedEncodingException:" + e1.getMessage());
            }
        } catch (JSONException e) {
            if (null != log) {
                log.d(getClass().getSimpleName(), "JSONException:" + e.getMessage());
            }
        } catch (IllegalArgumentException e) {
            if (null != log) {
                log.d(getClass().getSimpleName(), "IllegalArgumentException:" + e.getMessage());
            }
        } catch (IllegalAccessException e) {
            if (null != log) {
                log.d(getClass().getSimpleName(), "IllegalAccessException:" + e.getMessage());
            }
        }
        // Reached only after one of the catch blocks, so a null here means decoding or parsing
        // failed.
        return null;
    }
}

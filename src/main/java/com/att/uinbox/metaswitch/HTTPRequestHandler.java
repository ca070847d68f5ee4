/*
 * Sends the app's HTTP requests and chooses which shared client carries them. doGet,
 * doGetWithHeaders, doPost and httpConnection append a version query to the URL and pass it
 * through getHTTPClient, which may rewrite its scheme inside a MutableString and returns one of
 * the lazily built static clients. They then execute through receiveHTTPResponse, which sends the
 * saved SERVERID cookie and stores any new one in ATTMessagesSettings. The login POST,
 * sendTguardPostRequest, retries failed sends and follows 302 redirects by calling itself, saving
 * login cookies and error codes in the same settings. Helpers probe the platform with a HEAD
 * request, read entity bodies in their declared charset and build multipart entities.
 */
package com.att.uinbox.metaswitch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.data.ATTMessagesConstants;
import com.att.ui.utils.MutableString;
import com.att.uinbox.login.TGuardHandler;
import com.att.uinbox.mms.NetworkConnectivityManager;
import com.att.utils.PlatformUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Holds only static members, so the three client fields are shared by every caller in the process.
 * State written into one client's params, such as a proxy or the expect-continue flag, stays in
 * place for later requests on that client.
 */
public class HTTPRequestHandler {
   
    private static final String TAG = "HTTPRequestHandler";
    
    /**
     * Response header read for the redirect target in httpRequestTo and sendTguardPostRequest.
     */
    public static final String HEADER_LOCATION = "Location";
    public static final String BASE_URL_POSTFIX = "handset/";
    /**
     * Used as the name of the request header built in receiveHTTPResponse, which has the form
     * "Cookie: SERVERID=<value>". saveCookies looks for the same cookie name inside Set-Cookie
     * headers.
     */
    public static final String COOKIE_HEADER_NAME = "Cookie";
    public static final String COOKIE_SERVER_ID_NAME = "SERVERID";
    /**
     * Single helper built when the class loads and shared by addDeviceInfoHeaders,
     * addMissingDeviceInfoHeaders and resetInfoHeaders, so its state is common to every request
     * path.
     */
    private static DevideInfoHeaders deviceInfoHeaders  = new DevideInfoHeaders(new DeviceImpl());;

    /**
     * Clients are created on first use and then reused: mHttpClient for plain http with 360 s
     * timeouts, mHttpsClient for https, and mHttpPingClient for reachability checks with 15 s
     * timeouts. stopHttpClient resets only the first two.
     */
    private static volatile DefaultHttpClient mHttpClient = null;
    private static volatile DefaultHttpClient mHttpsClient = null;
    private static volatile DefaultHttpClient mHttpPingClient = null;
    
    private static DefaultHttpClient getHTTPClient(final boolean bIsFileUploading, 
                                                   final boolean shouldSetRedirectingToFalse,
                                                   MutableString urlHolder, 
                                                   boolean mustSsl) {
        boolean bUsingMacroCell = false;
        String url = null;
        if (urlHolder != null) {
            url = urlHolder.value;
            
            // Checked before the Wi-Fi test, so a request that needs https never goes to the plain
            // client, whatever the network.
            if (mustSsl) {
                Log.v(TAG, "mustSsl is true, enforce using an https connection.");
                return getHttpsClient(urlHolder, url, bIsFileUploading);
            }
            
            // Reads only the Android connectivity state; no request is sent to test the network
            // here.
            boolean isWifiConnection = isWifiConnectionNoPing();
            if (isWifiConnection) {
                Log.v(TAG, "WIFI is on!!!! using https connection");
                return getHttpsClient(urlHolder, url, bIsFileUploading);
            } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                urlHolder.value = "http://" + url;
            }
            Log.v(TAG, "url=" + urlHolder.value);
    
            if (isWifiConnection) {
                int retries = 2;
                while (retries > 0 ) {
                    try {
                        Log.v(TAG, "Trying forceMobileConnectionForAddress " + retries);
                        boolean bForceMobileConnectionForAddressOK = NetworkConnectivityManager.getInstance().
                                forceMobileConnectionForAddress(urlHolder.value,0);
                        if (bForceMobileConnectionForAddressOK) {
                            Log.v(TAG, "forceMobileConnectionForAddress returned TRUE");
                            bUsingMacroCell = true;
                            break;
                        }
                        retries--;
                    } catch (NoSuchMethodError nsme) {
                        Log.e(TAG, "unable to forceMobileConnectionForAddress, the send might fail.", nsme);
                        break;
                    }
                }
            } else {
                bUsingMacroCell = true;
            }
        } else {
            bUsingMacroCell = true;
        }
        if (bUsingMacroCell) {
            Log.v(TAG, "3G is on!!!! using http connection.");
            return getMacroHttpClient( urlHolder);
        } else {
            if (urlHolder != null) {
                urlHolder.value = "https://" + url;
            }
            Log.v(TAG, "Deafult -> using https connection");
            
            return getHttpsClient(urlHolder, url, bIsFileUploading);
        }
        
    }
   
    /**
     * Returns the plain http client, building it on the first call. Redirects are turned off, so
     * 3xx responses come back to the caller instead of being followed.
     */
    private static DefaultHttpClient getMacroHttpClient( MutableString urlHolder){
        // getHTTPClient normally adds the scheme already, so this rarely changes the url
        if (urlHolder != null &&
            !urlHolder.value.startsWith("https://") &&
            !urlHolder.value.startsWith("http://")
            ) {
                urlHolder.value = "http://" + urlHolder.value;
        }
        // On first use, a throwaway client supplies the scheme registry for a thread-safe
        // connection manager. The kept client is then built around that manager with the same
        // params.
        if (mHttpClient == null) {
            Log.v(TAG, "@@@ init mHttpClient in cache");
            final HttpParams httpParams = createHttpParameters();
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            ThreadSafeClientConnManager conMgr = setHttpPersistant( httpClient, httpParams);
            HttpClientParams.setRedirecting(httpParams, false);
            mHttpClient = new DefaultHttpClient(conMgr, httpParams);
            
        } else { 
            //Enable re-use with new session- Clear cookie store from comunication abobe
            mHttpClient.getCookieStore().clear();
            // serverId is read only for this log line; the value is sent later as a Cookie header
            // in receiveHTTPResponse, so clearing the store does not lose it.
            ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
            String serverId = settings.getStringFromSettings("ServerId",
                                                              null);
            Log.v(TAG, "@@@ using mHttpClient from cache, serverId = " + serverId);
        }
        
        return mHttpClient;
        
    }
    
    /**
     * A separate client for reachability checks, so their short 15000 ms connect and read timeouts
     * do not touch the long timeouts of the request clients. Redirects are off, which lets
     * httpRequestTo handle a 302 itself. Unlike the other two clients, its cookie store is never
     * cleared here.
     */
    private static DefaultHttpClient getPingHttpClient(){
        
        if (mHttpPingClient == null) {
            Log.v(TAG, "@@@ init mHttpPingClient in cache");
            DefaultHttpClient httpClient = new DefaultHttpClient();
            final int connectionTimmeOut = 15000;
            // The params object comes from the first client and is passed on to the kept one, so
            // the timeouts set here carry over.
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimmeOut);
            HttpConnectionParams.setSoTimeout(httpParams, connectionTimmeOut);
            ThreadSafeClientConnManager conMgr = setHttpPersistant( httpClient, httpParams);
            HttpClientParams.setRedirecting(httpParams, false);
            mHttpPingClient = new DefaultHttpClient(conMgr, httpParams);
        } else {
            Log.v(TAG, "@@@ using mHttpPingClient from cache.");            
        }
        
        return mHttpPingClient;
    }
    
   
    /**
     * Builds a thread-safe pooled connection manager over the given client's scheme registry, so
     * one kept client can serve several threads and reuse connections. As a side effect it sets
     * the browser-compatible cookie policy on httpParams, which the caller then hands to the kept
     * client.
     */
    private static ThreadSafeClientConnManager setHttpPersistant(DefaultHttpClient httpClient, HttpParams httpParams){    
        
        //this will allow servr side to return us messages in single TCP connection        
         SchemeRegistry schemeRegistry = httpClient.getConnectionManager().getSchemeRegistry();
         ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
         HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BROWSER_COMPATIBILITY);
         
         return conMgr;
    }
    
    /**
     * Fresh params in which both the connect timeout and the socket read timeout are 360 * 1000 =
     * 360000 ms, or six minutes.
     */
    private static HttpParams createHttpParameters(){
        final HttpParams httpParams = new BasicHttpParams();
        final int timeout = 360 * 1000;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        
        return httpParams;
    }
    
    
    /**
     * Makes sure the url uses https and returns the shared https client.
     */
    private static DefaultHttpClient getHttpsClient(MutableString urlHolder, String url, boolean bIsFileUploading){
        if (!TextUtils.isEmpty(url) && !url.startsWith("https://")) {
            urlHolder.value = "https://" + url;
            Log.v(TAG, "url for HttpsClient is " + urlHolder.value );
        }

        return getEncoreHTTPSClient(bIsFileUploading,  urlHolder);
    }
    
    /**
     * Returns the shared https client, built on the first call from PlatformUtils.newHttpClient
     * with redirects off and browser-compatible cookies. The timeout is fixed when the client is
     * created: 600000 ms if that first call is an upload, otherwise 360000 ms. Later calls ignore
     * bIsFileUploading, so an upload on a client that already exists keeps whatever value was set
     * first.
     */
    private static DefaultHttpClient getEncoreHTTPSClient(boolean bIsFileUploading,  MutableString urlHolder){
         if (mHttpsClient == null) {
             Log.v(TAG, "@@@ init mHttpsClient in cache");
             DefaultHttpClient httpClient = PlatformUtils.newHttpClient(); 
             HttpParams httpParams = httpClient.getParams();
             
             HttpClientParams.setRedirecting(httpParams, false);
             long connectionTimmeout = 360 * 1000;
             if(bIsFileUploading) {
                 connectionTimmeout = 600 * 1000;
             }
             
             // The long is narrowed to int; both possible values are far below Integer.MAX_VALUE.
             HttpConnectionParams.setConnectionTimeout(httpParams, (int)connectionTimmeout);
             HttpConnectionParams.setSoTimeout(httpParams, (int)connectionTimmeout);
             HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BROWSER_COMPATIBILITY);
             
             mHttpsClient = httpClient;
         } else {
             //Enable re-use with new session- Clear cookie store from comunication abobe
             mHttpsClient.getCookieStore().clear();
             ATTMessagesSettings settings = ATTMessagesSettings.getInstance();
             String serverId = settings.getStringFromSettings("ServerId",
                                                               null);
             Log.v(TAG, "@@@ using mHttpsClient from cache, serverId = " + serverId);
         }
         
         return mHttpsClient;
         
    }
    
    /**
     * Shuts down the connection managers of the http and https clients and drops them, so the next
     * request builds new clients with fresh params and an empty cookie store. The ping client is
     * kept.
     */
    public static void stopHttpClient(){
        Log.v(TAG, "@@@ stopHttpClient is called!!!");
        if (mHttpClient != null) {
            Log.v(TAG, "@@@ stopHttpClient -> mHttpClient.getConnectionManager().shutdown()");
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
         }
        if (mHttpsClient != null) {
            Log.v(TAG, "@@@ stopHttpClient -> mHttpsClient.getConnectionManager().shutdown()");
            mHttpsClient.getConnectionManager().shutdown();
            mHttpsClient =  null;
        }      
       
    }
    
    /**
     * Runs one request on the given client and returns its response, or null when there is no
     * internet access or execution throws. When useCookie is set it adds the saved SERVERID as a
     * Cookie header, and it stores any new SERVERID from the reply. If it had to switch from Wi-Fi
     * to mobile for a retry, it switches back right away or schedules the switch after 30000 ms,
     * depending on turnOnWifi. Any other Throwable is turned into
     * EncoreHTTPRequestHandlerException.
     */
    private static HttpResponse receiveHTTPResponse(DefaultHttpClient pClient,
            HttpRequestBase httpTransaction, HttpHost target, boolean useCookie, boolean turnOnWifi) throws EncoreHTTPRequestHandlerException {
        HttpResponse response = null;
        boolean isWifiConnection = false;
        try{
            
            Log.v(TAG, " start receiveHTTPResponse");
            if (target == null) {
                Log.w(TAG, "   target is null");
            } else {
                Log.w(TAG, "   target: " + target.toHostString());
            }
            // Check for internet connection
            if(!NetworkConnectivityManager.hasInternetAccess()) {
                Log.w(TAG, "no connectionto network!!!, return null response!!!");            
                return null;
            }
            String cookieServerId = ATTMessagesSettings.getInstance().getStringFromSettings("ServerId", 
                                                                                          null);
            
            // Example: a saved value "a1" gives the header "Cookie: SERVERID=a1". The header is
            // added, not set, so each call adds another Cookie header to the request object it is
            // given.
            if (cookieServerId != null && useCookie) {
                httpTransaction.addHeader(COOKIE_HEADER_NAME, 
                                          new StringBuffer(COOKIE_SERVER_ID_NAME).append(
                                                           "=").append(
                                                                        cookieServerId).toString()
                );
                Log.w(TAG, "COOKIE SERVER ID NAME = " + cookieServerId);
            }
            if (httpTransaction instanceof HttpPost) {
                Log.traceReqPostLog( httpTransaction.getURI().toString(), (HttpPost)httpTransaction, new StringBuilder());
            }
            
            // isRetry becomes true only when the returned status code equals 1. Any other code,
            // and any exception, skips the second attempt.
            boolean isRetry = false;
            try {
                if (target != null) {
                    // When a target host is given, the request is sent to that explicit host,
                    // which is how the proxy setups in addProxyParams and httpConnection are used.
                    // Otherwise the host comes from the request URI.
                    response = pClient.execute(target, httpTransaction);
                } else {
                    response = pClient.execute(httpTransaction);
                }

                if(response != null && response.getStatusLine().getStatusCode() == 1 ) {
                    isRetry = true;
                }
                Log.v(TAG, "receiveHTTPResponse -> response is not null");
            } catch (Exception e) {
                Log.e(TAG, "receiveHTTPResponse -> CONNECTION PROBLEM WITH SERVER SYNC MIGHT BE DELYAED", e);
            }
            
            if(isRetry){
                try{
                    // The return value is kept in isWifiConnection and later decides whether Wi-Fi
                    // must be restored. The same request object is then sent again.
                    isWifiConnection = NetworkConnectivityManager.getInstance().switchFromWiFiToMobile();
                    Log.i(TAG, " switchedToWiFi " + isWifiConnection);
                    if(target != null){
                        response = pClient.execute(target,httpTransaction);
                    } else{
                        response = pClient.execute(httpTransaction);
                    }
                }catch(Exception e){
                    Log.e(TAG, e);
                }
               
            }
            if (response == null) {
                Log.w(TAG,  "receiveHTTPResponse -> httpResponse is null");
            }
            // Runs on every response, so any reply that carries a SERVERID Set-Cookie replaces the
            // saved value; a null response is ignored.
            saveCookies(response);
            Log.i(TAG, " switchedToWiFi " + isWifiConnection);
            Log.i(TAG, " shouldTurnOnWifi " + turnOnWifi);
            if (isWifiConnection ) {  
                        if (turnOnWifi) {
                            NetworkConnectivityManager.getInstance().switchFromMobileToWiFi();
                        } else {                           
                            NetworkConnectivityManager.getInstance().pendingSwitchToWifi(30000L); 
                        }
            }
            
        } catch(Throwable t){//Just to catch stuff we missed here...
            Log.e(TAG, t);
            throw new EncoreHTTPRequestHandlerException(); 
        }
        return response;  
        
    }
    
    /**
     * Turns every cookie with a non-null value in the client's store into a "Cookie: name=value"
     * header for the redirected request. It also saves each cookie whose name contains a listed
     * login cookie name, under that listed name. Example: if the list holds "abc" and the store
     * has cookie "abc_1" with value "v", the returned list gets "Cookie: abc_1=v" and setting
     * "abc" gets "abc_1=v".
     */
    private static List<Header> saveTguardCookies(DefaultHttpClient lClient) {
        List<Cookie> cookies = lClient.getCookieStore().getCookies();
        List<Header> cookiesDataList = new Vector<Header>();
        for (Cookie cookie : cookies) {
            String cookieVal = cookie.getValue();
            if (cookieVal != null) {
                cookiesDataList.add(new BasicHeader(COOKIE_HEADER_NAME, cookie.getName() + "=" + cookieVal));
                Log.v(TAG, "@@@ saveTguardCookies found cookie to the redirect request.  cookie Name = " + 
                           cookie.getName());
            }
            
            // A cookie whose name contains several listed names is saved once under each of them.
            for (String cookieName : ATTMessagesConstants.getTguardCookies()) {
                if (cookie.getName().contains(cookieName)) {
                    ATTMessagesSettings.getInstance().saveInSettings(cookieName, cookie.getName() + "=" + cookie.getValue(), true);
                }
            }
            
        }
        
        return cookiesDataList;
    }
    
    /**
     * Saves the SERVERID cookie value of the response in the settings.
     * @param encoreReponse the response to read the cookie from
     */
    private static void saveServerIdCookie(EncoreHttpResponse encoreReponse){
        // Only the last SERVERID value in the response is used; an empty or missing value leaves
        // the stored id unchanged.
        String serverId = encoreReponse.getLastCookieVal(COOKIE_SERVER_ID_NAME);
        if(!TextUtils.isEmpty(serverId)){
            ATTMessagesSettings.getInstance().saveInSettings("ServerId", 
                                                             serverId, 
                                                             true);
        }
    }
    
    /**
     * Scans every header and, for each Set-Cookie header that contains SERVERID, stores in
     * settings the text after "SERVERID=" up to the next ';'. When there are several such headers,
     * the last one wins.
     */
    private static void saveCookies(HttpResponse pResponse){
        if(pResponse != null){
            Header[] allheader = pResponse.getAllHeaders();
            if (null != allheader) {
                String lookupString = COOKIE_SERVER_ID_NAME+"=";
                int lookupStringLength = lookupString.length();
                for (int i = 0; i < allheader.length; i++) { 
                    if (null != allheader[i]){
                        Log.d("receiveHTTPResponse", allheader[i].getName() + "  = \" " +  allheader[i].getValue() + "\"");
                        if ("Set-Cookie".equals(allheader[i].getName()) && allheader[i].getValue().contains(COOKIE_SERVER_ID_NAME)) {
                            String cookieFromServer = allheader[i].getValue();
                            Log.v(TAG, "saveCookies -> GETTING COOKIE FROM " + cookieFromServer);
                            
                            // The value ends at the next ';' or at the end of the header
                            int lookupStringStartIdx = cookieFromServer.indexOf(lookupString) + lookupStringLength;
                            // Example: "SERVERID=s7; Path=/" gives a start of 0 + 9 = 9 and an end
                            // of 11, so "s7" is saved. For "SERVERID=s7" alone, no ';' is found
                            // and the end is the length, 11.
                            int lookupStringEndIdx = cookieFromServer.indexOf(";", lookupStringStartIdx);
                            if (lookupStringEndIdx == -1) {
                                lookupStringEndIdx = cookieFromServer.length();
                            }
                            cookieFromServer = cookieFromServer.substring(lookupStringStartIdx,
                                                                    lookupStringEndIdx);
                            Log.v(TAG, "saveCookies -> COOKIE IS " + cookieFromServer); 
                            ATTMessagesSettings.getInstance().saveInSettings("ServerId", cookieFromServer, true);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Shortcut for the full doGet with mustSsl false; note that its arguments come in a different
     * order.
     */
    public static EncoreHttpResponse doGet(HttpGet pHttpGet, String url, List<Header> headers,
        boolean useProxy, boolean isUseCookie) throws EncoreHTTPRequestHandlerException {
        return doGet(url, headers, pHttpGet, useProxy, isUseCookie, false);
     }
     
    /**
     * Builds and sends a GET. The URL gets the version query, and getHTTPClient picks the client
     * and may rewrite the scheme. The given HttpGet is reused with the final URI, or a new one is
     * made. The device info headers are added to the caller's list, all headers are copied into
     * the request, and an optional proxy target is set. Returns null when receiveHTTPResponse
     * returns null.
     */
    public static EncoreHttpResponse doGet(String pUrl, List<Header> headers,
            HttpGet pHttpGet, boolean useProxy, boolean isUseCookie, boolean mustSsl) throws EncoreHTTPRequestHandlerException {
        HttpHost target = null;
        String lUrl = pUrl;
        lUrl = addVersion(lUrl, true);
    
        MutableString urlHolder = new MutableString(); 
        urlHolder.value = lUrl;
    
        DefaultHttpClient lClient = getHTTPClient(false, true, urlHolder, mustSsl); 

    
        lUrl = urlHolder.value;
    
        HttpGet httpGet = pHttpGet;
        if (null == httpGet) {
            
            httpGet = new HttpGet(lUrl);
                    
        } else {
            httpGet.setURI(URI.create(lUrl)); 
        }
        if (null == headers) {
            headers = new ArrayList<Header>();
        }
        
        Log.i(TAG, "Adding device info headers");
        addDeviceInfoHeaders(headers);
        
        for (Header he : headers) {
            httpGet.addHeader(he);
        }
    
        // The proxy comes from the system default; when none is set, target stays null and the
        // request goes direct.
        if (useProxy) {
            target = addProxyParams(lClient, lUrl, httpGet);

        } 
        // Cookie use follows isUseCookie, and turnOnWifi is true, so Wi-Fi is restored right after
        // a mobile retry.
        return createEncoreHttpResponse(receiveHTTPResponse(lClient, httpGet, target, isUseCookie, true), lClient);
    }

    /**
     * Like doGet, but keeps the given headers and adds only the device info headers
     * that are missing from them.
     */
    public static EncoreHttpResponse doGetWithHeaders(String pUrl, List<Header> headers
                                                    , HttpGet pHttpGet, boolean useProxy, boolean isUseCookie, boolean mustSsl) throws EncoreHTTPRequestHandlerException {
        HttpHost target = null;
        String lUrl = pUrl;
        lUrl = addVersion(lUrl, true);
    
        MutableString urlHolder = new MutableString(); 
        urlHolder.value = lUrl;
    
        DefaultHttpClient lClient = getHTTPClient(false, true, urlHolder, mustSsl); 

    
        lUrl = urlHolder.value;
    
        HttpGet httpGet = pHttpGet;
        if (null == httpGet) {
            httpGet = new HttpGet(lUrl);
        } else {
            httpGet.setURI(URI.create(lUrl)); 
        }
        if (null == headers) {
            headers = new ArrayList<Header>();
        }
        
        addMissingDeviceInfoHeaders(headers);
        Log.i(TAG, "Received custom headers - Adding ONLY missing device info headers");
        Log.i(TAG, "Printing custom headers:");
        // The header dump runs only when logging is on, so the strings are not built otherwise.
        if (Log.IS_LOGGER_ON) {
        	for (Header h : headers) {
        		Log.v(TAG, "HTTP HEADER : " + h.getName() + ", " + h.getValue());
        	}
        }
        for (Header he : headers) {
            httpGet.addHeader(he);
        }
    
        if (useProxy) {
            target = addProxyParams(lClient, lUrl, httpGet);

        } 
        return createEncoreHttpResponse(receiveHTTPResponse(lClient, httpGet, target, isUseCookie, true), lClient);
    }

	/**
	 * Shortcut for the full doPost with mustSsl false.
	 */
	public static EncoreHttpResponse doPost(String pUrl, MultipartEntity httpMultiContent,
					List<Header> httpHeaders, boolean withProxy, boolean bIsFileUploading)
									throws EncoreHTTPRequestHandlerException {
		return doPost(pUrl, httpMultiContent, httpHeaders, withProxy, bIsFileUploading, false);
	}
    
    /**
     * Sends a multipart POST. The URL gets the version query plus the immediate-error flag, and
     * getHTTPClient chooses the client, with bIsFileUploading passed on for the https timeout.
     * Device info headers are added, and the saved SERVERID cookie is always sent. Returns null
     * when no response arrives.
     */
    public static EncoreHttpResponse doPost(String pUrl, MultipartEntity httpMultiContent, 
    		List<Header> httpHeaders, boolean withProxy, boolean bIsFileUploading, boolean mustSsl) 
    				throws EncoreHTTPRequestHandlerException {
    	
        String lUrl = pUrl;
        lUrl = addVersion(lUrl, false);

        MutableString urlHolder =new MutableString(); 
        urlHolder.value = lUrl;
        
        DefaultHttpClient lClient = getHTTPClient(bIsFileUploading, true, urlHolder, mustSsl);      

            
        lUrl = urlHolder.value;
        HttpHost target = null;
        // Turns off Expect: 100-continue on the shared client's params, so the body is sent with
        // the headers without waiting for a 100 reply. The setting stays on that client for every
        // later request.
        lClient.getParams().setParameter("http.protocol.expect-continue", false);
        Log.i(TAG, "doPost -> before calling HTTP!");

        HttpPost httpPost = new HttpPost(lUrl);
        
        if (null == httpHeaders) {
            httpHeaders = new ArrayList<Header>();
        }
        
        Log.i(TAG, "Adding device info headers");
        addDeviceInfoHeaders(httpHeaders);
        
        for (Header he : httpHeaders) {
            httpPost.addHeader(he);
        }        

        httpPost.setEntity(httpMultiContent); 
        
        if (withProxy) {
            target = addProxyParams(lClient, lUrl, httpPost);

        } 
        
        HttpResponse response = receiveHTTPResponse(lClient, httpPost, target, true, true);
        if(null != response){
            Log.i(TAG, "doPost -> after calling HTTP! " + response.getStatusLine().getStatusCode());
        } else{
            Log.i(TAG, "doPost - HttpResponse is null");
        }
        return createEncoreHttpResponse(response, lClient);
        
        
    }
    
    /**
     * Appends the version query to the URL with the right separator. Examples: "h/p" becomes
     * "h/p?version=7.3.2enc", "h/p?" becomes "h/p?version=7.3.2enc", and "h/p?a=1" becomes
     * "h/p?a=1&version=7.3.2enc". For a POST, "&returnerrorsnow=true" follows. A null URL throws
     * NullPointerException.
     */
    private static String addVersion(String pUrl, boolean bIsGet) {
        String lUrl = pUrl;
        final String lUserAgentString = 
                new StringBuilder().append(
                      "version=").append(
                            "7.3.2").append(
                                "enc").append(
                                    (bIsGet) ? "" : "&returnerrorsnow=true") // asks the server to return errors immediately
                                        .toString();
        if (pUrl.indexOf("?") > -1) {
            if(pUrl.endsWith("?")) {
                lUrl = pUrl + lUserAgentString;
            }
            else {
                lUrl = pUrl + "&" + lUserAgentString;
            }
        } else {
            lUrl = pUrl + "?" + lUserAgentString;
        }
        return lUrl;
    }
    
    /**
     * Reads the system default proxy and, when both host and port are set, writes it into the
     * client's params and gives the request those params, so the proxy stays set for later
     * requests on that client. Returns an http target built from the URL's host and port, or null
     * when no proxy is set or the URL cannot be parsed. A URL with no port passes -1 through to
     * HttpHost.
     */
    private static HttpHost addProxyParams(DefaultHttpClient client,String lUrl, HttpRequestBase request){
        String host = null;
        int port = -1;
        HttpHost target = null;
        host = Proxy.getDefaultHost();
        port = Proxy.getDefaultPort();
        if ((null != host) && (-1 != port)) {
            HttpParams params = client.getParams();
            ConnRouteParams.setDefaultProxy(params, new HttpHost(host, port));
            request.setParams(params);

            try {
                URI uri = new URI(lUrl);
                target = new HttpHost(uri.getHost(), uri.getPort(), "http");
            } catch (Exception ex) {
                Log.e(TAG, ex);
            }
        }
        
        return target;
    }
    

    
    /**
     * Sends the request to the given url through the given proxy and returns the response.
     * 
     * @param httpRequest The http request to execute
     * @param catalogURL the request url
     * @param proxyName the proxy name
     * @param port the proxy port
     * @param headerList headers to add to the request, may be null
     * @param useCookie whether to send the saved server id cookie
     * @return response from the connection, or null if there is none
     * @throws EncoreHTTPRequestHandlerException if the request fails
     */
    public static EncoreHttpResponse httpConnection(HttpRequestBase httpRequest, String catalogURL, String proxyName, int port, List<Header> headerList, boolean useCookie) throws EncoreHTTPRequestHandlerException {
        // Rejected before addVersion, which would otherwise fail on a null URL.
        if (catalogURL == null) {
            throw new IllegalArgumentException("URL must not be null.");
        }
        
        catalogURL = addVersion(catalogURL, true);
        HttpResponse sendResponse = null;
        DefaultHttpClient lClient = null;
        try{
            MutableString urlHolder = new MutableString(); 
            urlHolder.value = catalogURL;
            
            lClient = getHTTPClient(false, true, urlHolder, false);      
    
                
            // As on the other request paths, the client choice may rewrite the scheme. The
            // rewritten URL is used for both the target host and the request URI.
            catalogURL = urlHolder.value;
            
            URI uri = new URI(catalogURL);
            HttpHost target = new HttpHost(uri.getHost(), uri.getPort(), "http");
    
            httpRequest.setURI(URI.create(catalogURL));
            HttpParams params = lClient.getParams();
            // The given proxy is always set here on the shared client's params, while doGet sets a
            // proxy only on request and takes it from the system.
            ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyName, port));
            httpRequest.setParams(params);
            if(headerList!=null){
                for (Header cur : headerList) {
                    httpRequest.addHeader(cur);
                }
            }
            // Any exception in this block, including a malformed URI, is wrapped in
            // EncoreHTTPRequestHandlerException. A null response gives a null result.
            sendResponse = receiveHTTPResponse(lClient, httpRequest, target, useCookie, true);
        } catch(Exception e){
            Log.e(TAG,e);
            throw new EncoreHTTPRequestHandlerException();
        }
        
        return createEncoreHttpResponse(sendResponse, lClient);

    }

    /**
     * Builds a one-part entity that holds the value as UTF-8 text/plain.
     */
    public static MultipartEntity buildMultiPartEntity(String name, String value) {
        final MultipartEntity entity = new MultipartEntity();
        entity.addPart(name, new StringBody(value, ContentType.create("text/plain", HTTP.UTF_8)));
             return entity;
    }
    
    /**
     * Returns an entity with one file part, or null when building it throws.
     */
    public static MultipartEntity buildMultiPartEntity(String name, File value,
    													String multipartContentType){
    	MultipartEntity entity = null;
    	try{
    		entity = new MultipartEntity();
    		entity.addPart(name, new FileBody(value));
    	}
    	catch(Throwable t){
    		Log.e(TAG,"no good creating multipart ",t);
    	}
        
        return entity;
    }
    
    /**
     * Adds the value part plus a fixed part named "name" holding the text "data". Returns null if
     * either part fails to build.
     */
    public static MultipartEntity buildMultiPartEntityWithName(String name, String value) {
        MultipartEntity entity = null;
        try {
            entity = new MultipartEntity();
            entity.addPart(name, new StringBody(value, ContentType.create("text/plain", HTTP.UTF_8)));
            entity.addPart("name", new StringBody("data", ContentType.create("text/plain", HTTP.UTF_8)));
        } catch (Throwable t) {
            Log.e(TAG,"no good creating multipart ",t);
        }
        return entity;
    }
    
    /**
     * Checks the connection by pinging the platform.
     */
    public static boolean isWifiConnectionWithPing() {
        // The result is whether the platform answers the HEAD check in isEncorePlatformAccessable,
        // not whether Wi-Fi is connected.
        boolean isWifi = false;
        isWifi = isEncorePlatformAccessable();
        Log.v(TAG, "isWifiConnectionWithPing -> WiFi Connection = " + isWifi);
        return isWifi;
    }

    /**
     * Returns true only when the Wi-Fi network info exists and reports connected; a device on
     * mobile data with Wi-Fi off gives false.
     */
    public static boolean isWifiConnectionNoPing() {
        ConnectivityManager connManager = (ConnectivityManager) EncoreApplication.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnection = mWifi != null && mWifi.isConnected();
        
        Log.v(TAG, "isWifiConnectionNoPing -> WiFi Connection = " + isWifiConnection);
                
        return isWifiConnection;
    }
    
    /**
     * Sends a GET to the url, following 302 redirects.
     * @return false for some error status codes or a failed request, else true
     */
     public static boolean httpRequestTo(String pURL){
         boolean bRes = false;
         int statusCode = 0;
         try {
             // Uses the short-timeout ping client. Each 302 calls this method again with the
             // Location value, and a 302 without a Location header returns false. Examples: 302
             // then 200 gives true, 302 then 404 gives false, and 500 gives true, because only the
             // five listed codes count as failure. Any exception also gives false.
             DefaultHttpClient lClient = getPingHttpClient();
             HttpGet httpGet = new HttpGet(pURL);
             EncoreHttpResponse returnReponse = new EncoreHttpResponse(lClient.execute(httpGet), lClient);
             statusCode = returnReponse.getStatusCode();
             Log.v(TAG, "httpRequestTo status code is:" + statusCode);
             if(statusCode == 302){ // WIFI catptive
                String headerValue = returnReponse.getLastHeaderVal(HEADER_LOCATION);
                Log.v(TAG, "Received Http response REDIRECT. trying again to: " + headerValue);
                if(null != headerValue){
                    bRes = httpRequestTo(headerValue);
                }
             } else if(statusCode == 404     //file not found     
                          || statusCode == 408 //Requested Timeout
                          || statusCode == 410 // File deleted on server
                          || statusCode == 444 // Server returned no response
                          || statusCode == 499 //  Client closed request
                 ){
                 bRes = false;
             } else {
                 bRes = true;
             }
         } catch(Exception e){
             Log.e(TAG, "isCaptiveWifi", e);
         }
         return bRes;
     }
    /**
     * return true if EP is accessable, else return false
     */
     private static boolean isEncorePlatformAccessable() {
         HttpResponse res = null;
         boolean result = false;
         try {
             String tguardURI = ATTMessagesSettings.getInstance().getMetaSwitchURIFromSettings();
             String pURL = "http://" + tguardURI;
             Log.i(TAG, "Going to check if EP is accessible by HTTP GET to url: " + pURL);
             DefaultHttpClient lClient = getPingHttpClient();
             // HEAD asks only for headers, so no body is downloaded; the ping client's 15 s
             // timeouts bound the wait.
             HttpHead httpHead = new HttpHead(pURL);
             // The timing is only logged; the result does not depend on it. Example: 2350 ms logs
             // as 2 s because of integer division.
             long startTime = System.currentTimeMillis();
             res = lClient.execute(httpHead);
             long endTime = System.currentTimeMillis();
             long resTime = (endTime - startTime);
             Log.i(TAG, "EP response time is(ms): = " + resTime + ", (sec) = " + resTime/1000);
             if (res == null) {
                 Log.i(TAG, "EP isn't accessable!!!");
             } else if (isResponseValid(res)) {
                 Log.i(TAG, "EP is accessable!!!");
                 result = true;
             } else {
                 Log.i(TAG, "EP isn't accessable!!!");
             }
         } catch (Exception e) {
             Log.e(TAG, "EP isn't accessable!!!", e);
         } finally {
             // The entity is released whatever the outcome, so the pooled connection can be
             // reused; isResponseValid may already have consumed it.
             if (res != null) {
                 try {
                     HttpEntity entity = res.getEntity();
                     if (entity != null) {
                         entity.consumeContent();
                     }
                 } catch (IOException e) {
                     Log.e(TAG, e);
                 }
             }
         }
         return result;
     }
     
     //Series of tests to verify that return of EP is like expected valid data from EP.
     private static boolean isResponseValid(HttpResponse res) {
         final String CONTENT_TYPE = "Content-Type";
         final String TYPE_JASON = "application/json";
         boolean result = false;
         if (res != null) {
             final int resStatusCode = res.getStatusLine().getStatusCode();
             Header contentType = res.getFirstHeader(CONTENT_TYPE); //Not always exist !
             if (resStatusCode == HttpStatus.SC_FORBIDDEN) {
                 result = true;
             } else { 
                 if (contentType != null) {
                     final String returnContentType = contentType.getValue();
                     if (!TextUtils.isEmpty(returnContentType) &&
                             (((resStatusCode == HttpStatus.SC_OK)
                                 && (returnContentType.indexOf(TYPE_JASON) != -1)
                             || (resStatusCode == HttpStatus.SC_BAD_REQUEST)
                                 && returnContentType.indexOf(TYPE_JASON) != -1))) {
                         result = true;
                     }
                 }
                 if(!result){
                         if(resStatusCode == HttpStatus.SC_OK){ //200
                             Header[] allheader = res.getAllHeaders();
                             if (null != allheader) {
                                 for (int i = 0; i<allheader.length; i++) {
                                     if (null != allheader[i]){
                                     if (allheader[i].getValue().contains("SERVERID")) {
                                         result = true;
                                         break;
                                     }
                             }
                             }
                         }
                     }
                     if (!result) {
                         try {
                             // Reached for any status that is not yet accepted, and it reads the
                             // whole body even though only a 400 can pass this test. A read
                             // failure just leaves the result false.
                             String httpResponseString = EncoreHttpResponse.getContentFromHTTP(res);
                             if (!TextUtils.isEmpty(httpResponseString) &&
                                 resStatusCode == HttpStatus.SC_BAD_REQUEST
                                 && httpResponseString.indexOf("sessionExpired") > 0) {
                                 result = true;
                             }
                         } catch (EncoreHTTPRequestHandlerException e) {
                             Log.e(TAG, e);
                         }
                     }
                 }
             }
             if (!result) {
                 try {
                     HttpEntity entity = res.getEntity();
                     if (entity != null) {
                         entity.consumeContent();
                     }
                 } catch (IOException e) {
                     Log.e(TAG, e);
                 }
             }
         }
         if (!result) {
             Log.v(TAG, "isResponseValid -> false");
         }
         return result;
     }
     
     /* Send post request, save any result cookies and return response */
     public synchronized static EncoreHttpResponse sendTguardPostRequest(final List<NameValuePair> pPostPairs, 
                                                                        final String postUrl, 
                                                                              List<Header> pHeaderList) 
     throws ClientProtocolException, IOException, EncoreHTTPRequestHandlerException{
         
         MutableString urlHolder =new MutableString(postUrl); 
         // mustSsl is true, so this always gets the shared https client, and an existing client
         // has its cookie store cleared. Because of that clearing, the redirect path copies the
         // cookies into headers with saveTguardCookies before it recurses.
         DefaultHttpClient lClient = getHTTPClient(false, false, urlHolder,true);
        
         EncoreHttpResponse returnReponse = null;
        
         HttpPost httpPost = new HttpPost(postUrl);
         httpPost.setURI(URI.create(postUrl));
         if(pHeaderList == null){
             pHeaderList = new ArrayList<Header>();
         }
         
         addDeviceInfoHeaders(pHeaderList);

         for (Header he : pHeaderList) {
             httpPost.addHeader(he);
         }
         Log.d(TAG,"@@@ SENDING HTTP POST REQUEST TO :  "+postUrl);
         if (pPostPairs != null) {
             Log.d(TAG, "The request has " + pPostPairs.size() + " parameters");
             // UrlEncodedFormEntity without a charset argument encodes the pairs as
             // application/x-www-form-urlencoded using ISO-8859-1.
             HttpEntity lRequestContent = new UrlEncodedFormEntity(pPostPairs);
             httpPost.setEntity(lRequestContent);
         }

         // Counts the remaining attempts. A success sets it to 0 to leave the loop, and each
         // failure lowers it by one and sleeps 5000 ms, so there are at most three tries and about
         // 15 s of waiting after three failures. The log prints 4 minus the count, so the first
         // failure shows "Attempt: 1".
         int handel_login_err_try_num = 3;

         do {

             try {

                 returnReponse = new EncoreHttpResponse(lClient.execute(httpPost), lClient);
                 handel_login_err_try_num = 0;

             } catch (Exception e) {
                 Log.e("sendTguardPostRequest", "Attempt: " + (4 - handel_login_err_try_num));
                 Log.e("sendTguardPostRequest", "failed to login will try again in 5 sec", e);
                 try {
                     handel_login_err_try_num--;
                     Thread.sleep(5000L);
                 } catch (InterruptedException ex) {
                     // ignored, the next attempt starts right away
                 }

             }
         } while (handel_login_err_try_num > 0);

         
         if (returnReponse == null) {
             Log.e(TAG, "sendTguardPostRequest didnt return any data!!!!!!!");
             returnReponse = null;
         } else {
             final int statusCode = returnReponse.getStatusCode();
             Log.v(TAG, "@@@ sendPostRequest() response statusCode =  " + statusCode);
             // Only a 302 that has a Location header takes the redirect path and returns from
             // inside it. A 302 without a Location header falls through to the normal cookie
             // handling below.
             if(statusCode == 302){
                 List<Header> cookieFromTguard = saveTguardCookies(lClient);
                 final String headerValue = returnReponse.getLastHeaderVal(HTTPRequestHandler.HEADER_LOCATION);
                 if(null != headerValue){
                     Log.v(TAG, "@@@ sendPostRequest() header  " + headerValue + " = " + headerValue);
                     if (headerValue.contains("http://not.used.yet")) {
                         Log.v(TAG, "@@@  sendPostRequest(). REDIRECT URL contains the Error-url. Error code received = " + headerValue);
                         // The error code is parsed from the redirect URL itself.
                         // loginStatusErrCode and loginStatus are stored before null is returned.
                         int tguardError = TGuardHandler.extractTguardTokenError(headerValue);
                         ATTMessagesSettings.getInstance().saveInSettings("loginStatusErrCode",tguardError, true);
                         ATTMessagesSettings.getInstance().saveInSettings("loginStatus", 0L, true);
                         returnReponse = null;
                     } else {
                         // When the body holds an error, the 302 response itself is returned
                         // without being followed; isReponseContainTguardError has already stored
                         // the error code.
                         if (!isReponseContainTguardError(returnReponse)) {//Tguard Got no errors
                             returnReponse = sendTguardPostRequest(pPostPairs, headerValue, cookieFromTguard);
                         }
                     }
                     return returnReponse;
                 }
             }
             // Cookies and the SERVERID are saved only for a response whose body has no errorCode.
             if (!isReponseContainTguardError(returnReponse)) {//Tguard Got no errors
                 saveTguardCookies(lClient);
                 saveServerIdCookie(returnReponse);
             }
         }

         return returnReponse;
     }
    
    /**
     * Treats any body that contains the text errorCode as a login error. It stores the code parsed
     * from the body under loginStatusErrCode and then returns true.
     */
    private static boolean isReponseContainTguardError(EncoreHttpResponse response){
        final String ERROR_STR = "errorCode";
        boolean result = false;
        String data = response.getBody();
        if(data.contains(ERROR_STR)){
            long tguardError = TGuardHandler.extractTguardTokenError(data);
              ATTMessagesSettings.getInstance().saveInSettings("loginStatusErrCode",tguardError, true);
              result = true;
        } 
        return result;
    }
    
    
    /**
     * Builds a readable text of the name/value pairs, one pair per line.
     * @param pairsList the pairs to print, may be null
     * @return the text, or null if pairsList is null
     */
    public static String convertPairsListToString(List<NameValuePair> pairsList){
        String retStr = null;
        
        if(pairsList == null) {
            retStr = null;
        }
        else {
            // Example: pairs a=1 and b=2 give "\t[a=1]\n\t[b=2]\n", and an empty list gives an
            // empty string.
            StringBuilder strBuilder = new StringBuilder();
            for (NameValuePair pair : pairsList) {
                strBuilder.append("\t["+pair.getName()+"="+pair.getValue()+"]\n");
            }
            retStr = strBuilder.toString();
        }
        return retStr;
    }
  
    /**
     * Reads the whole entity into a string using its declared charset, or
     * HTTP.DEFAULT_CONTENT_CHARSET when the Content-Type has no charset parameter. A null entity,
     * a null stream or a declared length above Integer.MAX_VALUE throws NullPointerException, and
     * a missing Content-Type header also throws one, from getEntityCharSet. The reader, and the
     * stream under it, is closed even if reading fails.
     */
    public static String getBodyStrFromEntity(HttpEntity pEntity) throws IllegalStateException, IOException{
        if(pEntity == null){
            throw new NullPointerException("The entity of the HTTP response is NULL");
        }
        InputStream inStream = pEntity.getContent();
        if(inStream == null) {
            throw new NullPointerException("The input stream from the entity of HTTP is NULL");
        }
        
        // An unknown length is reported as -1 and passes this check; such a body is read until the
        // end of the stream.
        if(pEntity.getContentLength() > Integer.MAX_VALUE) {
            throw new NullPointerException("The HTTP response entity is too large");
        }
        
        String charSet = getEntityCharSet(pEntity);
        if(charSet == null) {
            charSet = HTTP.DEFAULT_CONTENT_CHARSET;
        }
        
        Reader reader = new InputStreamReader(inStream, charSet);
        
        StringBuilder buffer = new StringBuilder();
        try {
          // Reads up to 1024 chars at a time until read returns -1.
          char[] tmp = new char[1024];
          int l;
          while ((l = reader.read(tmp)) != -1) {
            buffer.append(tmp, 0, l);
          }
        } finally {
          reader.close();
        }
        return buffer.toString();
        
    }
    
    /**
     * Returns the charset parameter of the first Content-Type element, or null when that element
     * has none. Examples: "text/html; charset=UTF-8" gives "UTF-8", and "application/json" gives
     * null. A missing header, or one with no elements, throws NullPointerException with a message
     * saying which case occurred.
     */
    private static String getEntityCharSet(HttpEntity pEntity) {
        
        if(pEntity == null) {
            throw new IllegalArgumentException("The entity of the HTTP response is NULL");
        }
        
        String exceptionStr ="";
        Header contentTypeHeader = pEntity.getContentType();
        if(contentTypeHeader != null) {
            HeaderElement[] typeHElementsArr = contentTypeHeader.getElements();
            if(typeHElementsArr.length > 0) {
                NameValuePair contentTypePair = typeHElementsArr[0].getParameterByName("charset");
                if(contentTypePair != null) {
                    return contentTypePair.getValue();
                }
                return null;
            } else { // If there are NO elements in the headers
                exceptionStr =  "There are no headers in the HTTP response entity";
            }
        } else { // If the content type of the HTTP entity is NULL
            exceptionStr =  "The content type from HTTP response entity is NULL";
        }
        
        throw new NullPointerException(exceptionStr);
    }
  
    /**
     * Keeps the client together with the response in EncoreHttpResponse. A null response gives
     * null, which the request methods pass on to their callers.
     */
    private static EncoreHttpResponse createEncoreHttpResponse(HttpResponse response, DefaultHttpClient lClient) {        
        return (response == null ? null : new EncoreHttpResponse(response, lClient));
    }
    
    
    /**
     * The three delegates below all use the single static helper, so whatever state it keeps is
     * shared by every request path.
     */
    public static void addDeviceInfoHeaders(List<Header> header){
    	deviceInfoHeaders.addDeviceInfoHeaders(header);
    }
    
    public static void addMissingDeviceInfoHeaders(List<Header> header){
    	deviceInfoHeaders.addMissingDeviceInfoHeaders(header);
    }
    
    public static void resetInfoHeaders() {
    	deviceInfoHeaders.resetInfoHeaders();
    }
    
}

/*
 * Request bean with no fields of its own; its constructors only feed device, client-app and PKCE
 * data into BaseRequest.
 */
package com.att.halox.common.beans;

import com.att.halox.common.conf.CCLanguage;
import com.att.halox.common.conf.ResponseType;
import com.att.halox.common.conf.ScopeItem;

public class DeviceAuthsvcRequestBean extends BaseRequest {


    public DeviceAuthsvcRequestBean(String deviceOS, String deviceMake, String deviceModel, String deviceType,
                                    String deviceIdentifier, String deviceOSVersion, String pushToken, String mkUUID,
                                    String mkVersion, String mkSDKVersion, String mkLanguage, String halo_mkversion,
                                    String halo_mkbuild, CCLanguage halo_mklanguage, ResponseType[] response_type,
                                    String client_id, String client_secret, ScopeItem[] scopes, String redirect_uri,
                                    String state, String code_challenge, String code_challenge_method) {


        // Arguments are reordered for BaseRequest: redirect_uri is followed by deviceOS and then
        // state, and the last two positions are filled with empty strings.
        super(response_type, client_id, client_secret, scopes, redirect_uri, deviceOS, state,
                         deviceMake, deviceModel, deviceType, deviceIdentifier, deviceOSVersion, pushToken, mkUUID,
                        mkVersion, mkSDKVersion, mkLanguage,  halo_mkversion, halo_mkbuild,  halo_mklanguage,
                        code_challenge, code_challenge_method, "", "");
    }



    /**
     * Relies on BaseRequest having an accessible no-argument constructor, which is called
     * implicitly.
     */
    public DeviceAuthsvcRequestBean(){

    }





}

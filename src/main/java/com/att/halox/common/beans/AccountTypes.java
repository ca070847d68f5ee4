/*
 * Static helpers over the string constants above. They map a user ID's domain suffix to a network
 * type, strip dummy domains from user IDs, and map a network type to an Adobe account-type label.
 */
package com.att.halox.common.beans;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AccountTypes {
    public static final String ATT_DOMAIN = "@att.com";
    public static final String SLID_DOMAIN = "@slid.dum";
    public static final String DTV_DUM = "@dtv.dum";
    public static final String DUM = ".dum";
    public static final String DTV_DOMAIN = "@dtv";
    public static final String ATT_WORLD_DOMAIN = "@attworld.com";
    public static final String BELLSOUTH_DOMAIN = "@myaccount.bellsouth.net";


    public static final String ATTWORLD_NETWORK_TYPE = "ATTWORLD";
    public static final String MYACCOUNT_BELLSOUTH_NET_NETWORK_TYPE = "MYACCOUNT.BELLSOUTH.NET";
    public static final String DTV_NETWORK_TYPE = "DTV";
    public static final String DEFAULT_NETWORK_TYPE = "SLID.DUM";
    public static final String SLIDDUM_NETWORK_TYPE = "SLID.DUM";

    public final static String ADOBE_CTN = "CTN";
    public final static String ADOBE_SLID = "SLID";
    public final static String ADOBE_USERID = "UserId";
    public final static String ADOBE_DIRECTV_ID = "DIRECTVID";

    public static final String[] dummyDomains = {SLID_DOMAIN, DTV_DUM, DUM, DTV_DOMAIN, ATT_WORLD_DOMAIN, BELLSOUTH_DOMAIN};

    /**
     * Only four of the six dummy domains have an entry here. HashMap iteration order does not
     * follow insertion order, so when an ID contains more than one key, this code does not fix
     * which key wins.
     */
    private static final Map<String, String> accountTypeMap = new HashMap<String, String>() {
        {
            put(DTV_DOMAIN, DTV_NETWORK_TYPE);
            put(SLID_DOMAIN, DEFAULT_NETWORK_TYPE);
            put(ATT_WORLD_DOMAIN, ATTWORLD_NETWORK_TYPE);
            put(BELLSOUTH_DOMAIN, MYACCOUNT_BELLSOUTH_NET_NETWORK_TYPE);
        }
    };


    public static String getAccountTypeByUserIdDomain(final String userId) {
        if (!TextUtils.isEmpty(userId)) {
            Set<Map.Entry<String, String>> entries = accountTypeMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                if (userId.contains(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return DEFAULT_NETWORK_TYPE;
    }

    public static String removeDummyUserIdDomain(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            for (String dummyDomain : dummyDomains) {
                userId = userId.replace(dummyDomain, "");
            }

            String[] split = userId.split("@");
            if (split.length >= 2) {
                return split[0] + "@" + split[1];
            }

        }
        return userId;
    }


    /**
     * DEFAULT and SLIDDUM share the value "SLID.DUM", so the default network type maps to "SLID".
     * ATTWORLD and any unknown value fall through to "CTN". A null argument makes the string
     * switch throw NullPointerException.
     */
    public static String getAdobeAccountType(String accountType) {
        String adobeAccountType = ADOBE_CTN;
        switch (accountType) {
            case SLIDDUM_NETWORK_TYPE:
                adobeAccountType = ADOBE_SLID;
                break;
            case MYACCOUNT_BELLSOUTH_NET_NETWORK_TYPE:
                adobeAccountType = ADOBE_USERID;
                break;
            case DTV_NETWORK_TYPE:
                adobeAccountType = ADOBE_DIRECTV_ID;
                break;
            default:
                adobeAccountType = ADOBE_CTN;
                break;
        }
        return adobeAccountType;
    }
}

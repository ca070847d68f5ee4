/*
 * Base class for response-code handlers. Subclasses implement onResponseCode; allowedCode accepts
 * only the strings "301" and "302"; printList writes each list entry as a debug line through the
 * shared yeslog listener.
 */
package com.att.halox.common.base;

import com.dalvarel.YesHttp.core.ResponseCodeHandler;

import java.net.URLConnection;
import java.util.List;

public abstract class BaseResponseCodeHandler implements ResponseCodeHandler {
     private final String[] codes = {"301","302"};
    /**
     * An empty or null code returns false before the loop. "200" also returns false, because it
     * matches neither entry.
     */
    public boolean allowedCode(String code){
        if (("".equals(code)) || (code == null)) {
            return false;
        }
        for (String string : codes) {
            if(string.equals(code)){
                return true;
            }
        }
        return false;
    }
    @Override
    public abstract void onResponseCode(URLConnection urlConnection, int code);


    public void printList(String key,List<String> list){
        if(list==null){
            return;
        }
        for (String string : list) {
           HaloXCommonCore.yeslog.logDebug(key+":"+string);
        }
    }
}

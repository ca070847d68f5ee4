/*
 * Handles the backend's reply to the second EAP-AKA request, which should carry the token. Empty
 * or error-marked text is reported as an error; otherwise the first object of a JSON array is read
 * for response-code, message-id and aka-token. A non-empty token is stored with the IMSI and the
 * current time in the cache that EapAkaProcessor.process reads, then passed to TheResponse. Each
 * outcome ends in exactly one TheResponse call, and onResponse returns null on every path.
 */
package com.att.halox.plugin.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.att.halox.plugin.utils.LogUtil;
import com.dalvarel.itool.TextUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EapAkaSecondResponse implements NetWorkResponse{
    private final EapAkaProcessor.TheResponse mResponse;
    private final EapAkaParameter mParameter;

    public EapAkaSecondResponse(EapAkaParameter parameter,EapAkaProcessor.TheResponse response) {
        mResponse = response;
        mParameter = parameter;
    }

    @Override
    public String onResponse(String backEndResponse,ResponseHandlerListener listener) {
        if(TextUtils2.isEmpty(backEndResponse)){
            mResponse.doResponse(mParameter,"aka_error_start:The response of backend is null in the Second call.");
            return null;
        }else if(backEndResponse.contains("aka_error_start")){
            mResponse.doResponse(mParameter,backEndResponse);
            return null;
        }else {
            try {
                JSONArray jsonArray = new JSONArray(backEndResponse);
                int size = jsonArray.length();
                LogUtil.LogMe("the size of it:"+size);
                if(size > 0){
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String response_code = "";
                    boolean isRC = jsonObject.has("response-code");
                    if(isRC){
                        response_code = jsonObject.getString("response-code");
                    }
                    String message_id = "";
                    boolean isMI = jsonObject.has("message-id");
                    if(isMI){
                        message_id = jsonObject.getString("message-id");
                    }
                    String aka_token = "";
                    boolean isAT = jsonObject.has("aka-token");
                    if(isAT){
                        aka_token = jsonObject.getString("aka-token");
                    }
                    // Logs only whether a token arrived, not the token itself.
                    LogUtil.LogMe("response_code:"+response_code+",message_id:"+message_id+",aka_token received:"+!TextUtils2.isEmpty(aka_token));
                    if(!TextUtils2.isEmpty(aka_token)){
                        // all is good.
                        Context mContext = mParameter.getmContext();
                        String deviceIMSI = mParameter.getDevice_imsi();
                        // Writing before delivery means a request for the same IMSI that starts
                        // within 60 seconds of this time is served from the cache.
                        long l = System.currentTimeMillis();
                        SharedPreferences sp = mContext.getSharedPreferences("aka_token_FILE_NAME",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("deviceIMSI",deviceIMSI);
                        editor.putString("akaToken",aka_token);
                        editor.putLong("theTimeStamp",l);
                        // process reads these three keys back from the same file name, so a rename
                        // must be made in both places.
                        editor.apply();

                        mResponse.doResponse(mParameter,aka_token);
                    }else{
                        // The error keeps response-code and message-id so the caller can see what
                        // the backend sent instead of a token.
                        mResponse.doResponse(mParameter,"aka_error_start:The aka_token is null,response_code:"+response_code+",message_id:"+message_id+",aka_token:"+aka_token);
                        return null;
                    }
                }else{
                    mResponse.doResponse(mParameter,"aka_error_start:The response json array backend is empty in the Second call.");
                    return null;
                }
            } catch (JSONException e) {
                mResponse.doResponse(mParameter,"aka_error_start:The exception in the Second call of EapAka,Error is:"+e.getMessage());
                return null;
            }
            return null;
        }
    }
}

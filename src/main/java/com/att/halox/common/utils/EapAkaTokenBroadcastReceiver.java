/*
 * Receives the broadcasts that two installed copies of this SDK exchange to share an EAP-AKA
 * token. A request action is handed to EapSdkRequestManager.receiveSdkEapRequest, which does the
 * work on this side and later broadcasts a response. A response action is checked for a status and
 * a token. It then becomes an EapAkaToken for the listener held in
 * EapAkaTokenManager.tokenListener, or it is reported through EapAkaTokenManager.reportFailure.
 * Actions are matched ignoring case, and an empty or unknown action is ignored.
 */
package com.att.halox.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.att.halox.common.beans.EapAkaToken;
import com.att.halox.common.core.EapAkaTokenListener;

public class EapAkaTokenBroadcastReceiver extends BroadcastReceiver {
  public static final String SDK_EAP_REQUEST_ACTION =
      "com.att.csoiam.akatoken.request";
  public static final String SDK_EAP_RESPONSE_ACTION =
      "com.att.csoiam.akatoken.response";
  /**
   * Passed to sendBroadcast by both request and response senders, so only a receiver holding this
   * permission gets the broadcast.
   */
  public static final String BROADCAST_PERMISSION =
      "com.att.csoiam.mobilekey.permission.ICCA";
  /**
   * Fully qualified name of this receiver class, used to build explicit ComponentNames and to
   * search other packages' receiver lists for a peer.
   */
  public static final String EAP_BROADCAST_RECEIVER =
      "com.att.halox.common.utils.EapAkaTokenBroadcastReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    String action =
        intent.getAction(); // receiving action from other SDK instance
    Bundle extras =
        intent.getExtras(); // receiving extras from other SDK instance

    if (TextUtils.isEmpty(action) == false) {
      if (action.equalsIgnoreCase(SDK_EAP_REQUEST_ACTION)) {
        // Pass request to invoke EAP instance
        EapSdkRequestManager.receiveSdkEapRequest(context, extras);
      } else {
        if (action.equalsIgnoreCase(SDK_EAP_RESPONSE_ACTION)) {
          // receive response from other SDK instance
          String status = null;
          String token = null;

          // A response with no extras is reported as invalid instead of being ignored, so the
          // waiting caller still hears back.
          if (extras != null && extras.isEmpty() == false) {
            status = extras.getString(EapSdkRequestManager.extra_status);
            token = extras.getString(EapSdkRequestManager.extra_token);

            // A success status with no token falls to the failure branch below, as does any status
            // other than success.
            if (TextUtils.isEmpty(status) == false
                && TextUtils.isEmpty(token) == false) {
              if (status.equalsIgnoreCase(EapSdkRequestManager.success)) {
                LogUtils.d(EapAkaTokenManager.class.getSimpleName(),
                           "successful response from other SDK instance");
                // report back to client
                EapAkaTokenListener tokenListener =
                    EapAkaTokenManager.tokenListener;

                // With no listener registered, a successful token is not delivered anywhere, while
                // every failure path goes through reportFailure.
                if (tokenListener != null) {
                  EapAkaToken eapTokenObj = new EapAkaToken(token);
                  tokenListener.onSuccess(eapTokenObj);
                }
              } else {
                LogUtils.d(EapAkaTokenManager.class.getSimpleName(),
                           "failure response from other SDK instance");
                EapAkaTokenManager.reportFailure("Failed EapAka Token response");
              }
            } else {
              LogUtils.d(EapAkaTokenManager.class.getSimpleName(),
                         "failure response from other SDK instance");
              EapAkaTokenManager.reportFailure("Failed EapAka Token response");
            }
          } else {
            LogUtils.d(EapAkaTokenManager.class.getSimpleName(),
                       "empty response from other SDK instance");
            EapAkaTokenManager.reportFailure("Invalid EapAka Token response");
          }
        } else {
          // do nothing for other action from SDK
        }
      }
    } else {
      // do nothing if action is empty
    }
  }
}

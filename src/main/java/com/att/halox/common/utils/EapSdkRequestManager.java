/*
 * Carries EAP-AKA token requests and responses between copies of this SDK in different apps by
 * explicit broadcasts. The requesting side finds a peer package with
 * queryInstalledPackagesForEAPReceiver and calls sendBroadcastRequestToOtherSdkInstance. The
 * peer's receiver calls receiveSdkEapRequest, which records the requester's package, environment
 * and subscription id in static fields, then asks for a token through the EapAkaHotPlugin plugin
 * when carrier privileges and the plugin are both present. Every outcome ends in
 * sendBroadcastResponseBackToRequestingSdkInstance, which reads those static fields, so replies go
 * to whichever requester was recorded last.
 */
package com.att.halox.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvarel.IProtocol.bridge.PluginCallBack;
import com.dalvarel.IProtocol.bridge.ResponseListener;
import com.dalvarel.IProtocol.log.UniversalLogSupporter;

import java.util.Arrays;

public class EapSdkRequestManager {
  /**
   * Both sides of the exchange read these keys, so a request or response is only understood when
   * the sending and receiving copies use identical strings.
   */
  private static final String extra_action = "action";

  private static final String extra_package_name = "package_name";
  private static final String extra_token_type = "token_type";
  private static final String extra_token_env = "token_env";
  private static final String extra_sub_id = "sub_id";
  private static final String token_request = "token_request";

  /**
   * Set from every request with extras, even one later rejected for missing inputs, because it is
   * read before the validity check.
   */
  private static int subId = 0;
  /**
   * Empty means no requester has been recorded, and the response sender then sends nothing.
   */
  private static String packageReceivedFromBroadcastRequest = "";
  /**
   * Stays PROD until a valid request supplies an environment; it is passed to the plugin and
   * echoed in every response.
   */
  private static String env_sim = "PROD";

  /**
   * Public so EapAkaTokenBroadcastReceiver can read the status and token from a response with the
   * same keys and status values.
   */
  public static final String extra_status = "status";
  private static final String extra_description = "description";
  public static final String extra_token = "token";

  private static final String EAP_AKA_TOKEN = "EAP_AKA_TOKEN";
  public static final String success = "success";
  public static final String failure = "failure";

  /**
   * Checks all the installed android packages to return the first App
   * package_name that consists of EapAkaTokenBroadcastReceiver class
   *
   * @param context
   * @param list_of_Packages_Names
   * @param current_App_Package_Name
   * @return
   */
  public static String
  queryInstalledPackagesForEAPReceiver(Context context,
                                       String[] list_of_Packages_Names,
                                       String current_App_Package_Name) {
    // An empty string, not null, tells the caller that no peer package was found.
    String result = "";

    PackageManager pm = context.getPackageManager();
    for (String packageStr : list_of_Packages_Names) {
      // Any failure for one package, such as NameNotFoundException when it is not installed, is
      // swallowed and the loop moves on to the next name.
      try {
        // Skips the calling app itself, compared ignoring case.
        if (packageStr.equalsIgnoreCase(current_App_Package_Name) == false) {
          PackageInfo pkgInfo =
              pm.getPackageInfo(packageStr, PackageManager.GET_RECEIVERS);
          // Matches by searching the text form of the receivers array for the receiver's class
          // name; a package with no receivers gives the text null and never matches.
          if (Arrays.toString(pkgInfo.receivers).contains(
                  EapAkaTokenBroadcastReceiver.EAP_BROADCAST_RECEIVER)) {
            result = packageStr;
            // The first match in the given list order wins.
            break;
          }
        }
      } catch (Exception e) {
      }
    }

    return result;
  }

  /**
   * Receives EAP Token request sent from other SDK instance on the phone
   *
   * @param context
   * @param extras
   */
  public static void receiveSdkEapRequest(Context context, Bundle extras) {
    String token_env = null;
    String package_name = null;
    // Missing extras, an empty environment or an empty package name all send a failure reply,
    // which goes to the previously recorded requester, or nowhere if none is recorded.
    if (extras != null && extras.isEmpty() == false) {
      token_env = extras.getString(extra_token_env);
      package_name = extras.getString(extra_package_name);
      subId = extras.getInt(extra_sub_id, 0);

      if (TextUtils.isEmpty(token_env) == false &&
          TextUtils.isEmpty(package_name) == false) {
        // Recorded before the token call, so every later response, including the plugin's
        // asynchronous one, is addressed to this requester with this environment.
        packageReceivedFromBroadcastRequest = package_name;
        env_sim = token_env;

        getEapAkaTokenViaCarrierPrivileges(context, subId);
      } else {
        sendBroadcastResponseBackToRequestingSdkInstance(
            context, "", "missing required inputs");
      }
    } else {
      sendBroadcastResponseBackToRequestingSdkInstance(
          context, "", "missing required inputs");
    }
  }

  /**
   * Based on Carrier Privilege selects which EAP token generation to use
   *
   * @param context
   * @param subId
   */
  private static void getEapAkaTokenViaCarrierPrivileges(Context context,
                                                         int subId) {
    if (context != null) {
      LogUtils.d("EapSdkRequestManager", "checking for carrier privileges");
      boolean hasCarrierPrivileges =
          EapAkaTokenManager.hasCarrierPrivileges(context, subId);
      boolean isPluginAvailable = PluginInvoker.getInstance(context).isPluginAvaiable("EapAkaHotPlugin");
      // Both checks must pass; if either fails, a failure response with no token is sent.
      if (hasCarrierPrivileges && isPluginAvailable) {
        callMkxEapPlugin(context);
      } else {
        sendBroadcastResponseBackToRequestingSdkInstance(
            context, "", "no carrier privileges available");
      }
    } else {
      sendBroadcastResponseBackToRequestingSdkInstance(context, "",
                                                       "Could not invoke EAP");
    }
  }

  /**
   * calls driver for dynamically load MkxEap hot plugin
   * @param context
   */
  private static void callMkxEapPlugin(Context context) {
    LogUtils.d("EapSdkRequestManager",
               "invoking MkxEap plugin with carrier privileges");
    // The plugin reads its inputs and its result listener from this callback; parameter3 gives
    // this app's package, parameter4 the static subId, and the first two are empty.
    PluginCallBack reporter =
            new PluginCallBack() {

              @Override
              public ResponseListener loadListener() {
                return new ResponseListener() {
                  @Override
                  public void onResponse(Object response) {
                    // A null response, or text containing aka_error_start, becomes a failure whose
                    // description is that text; anything else is sent back as the token, so a
                    // response whose string form is abc goes out with status success and token
                    // abc.
                    if (response == null) {
                      sendBroadcastResponseBackToRequestingSdkInstance(context,
                              "",
                              "MkxEap plugin did not return AKA token");
                    } else {
                      String result = "" + response;
                      if (result.contains("aka_error_start") == false) {
                        // report the response
                        sendBroadcastResponseBackToRequestingSdkInstance(
                                context, "" + response, "");
                      } else {
                        sendBroadcastResponseBackToRequestingSdkInstance(
                                context, "", "" + response);
                      }
                    }
                  }
                };
              }

              @Override
              public String parameter1() {
                return "";
              }

              @Override
              public String parameter2() {
                return "";
              }

              @Override
              public String parameter3() {
                return context.getPackageName();
              }

              @Override
              public String parameter4() {
                // Reads the static subId when the plugin asks for it, not when the callback was
                // built.
                return Integer.toString(subId);
              }

              @Override
              public UniversalLogSupporter logProvider() {
                return PluginInvoker.logger;
              }
            };
    // env_sim, set by the triggering request, is passed as the plugin's environment argument.
    PluginInvoker.getInstance(context)
            .invokePlugin(context, "EapAkaHotPlugin", env_sim,
                    reporter);
  }

  /**
   * Invokes the EAP instance of other SDK on the phone
   *
   * @param context
   * @param packageName
   * @param env_sim
   * @param subId
   */
  public static void sendBroadcastRequestToOtherSdkInstance(Context context,
                                                            String packageName,
                                                            String env_sim,
                                                            int subId) {

    LogUtils.d("EapSdkRequestManager",
               "other SDK instance available, sending broadcast");
    // send EAP Token request to other SDK instance
    // call through broadcast receivers
    final Intent resultSender =
        new Intent(EapAkaTokenBroadcastReceiver.SDK_EAP_REQUEST_ACTION);

    // The request carries the sender's own package so the peer knows where to reply, while
    // packageName only addresses the broadcast.
    resultSender.putExtra(extra_action, token_request);
    resultSender.putExtra(extra_package_name, context.getPackageName());
    resultSender.putExtra(extra_token_type, EAP_AKA_TOKEN);
    resultSender.putExtra(extra_token_env, env_sim);
    resultSender.putExtra(extra_sub_id, subId);
    // An explicit component means only this receiver class inside packageName gets the request,
    // and only if that package holds BROADCAST_PERMISSION.
    ComponentName receiver = new ComponentName(
        packageName, EapAkaTokenBroadcastReceiver.EAP_BROADCAST_RECEIVER);
    resultSender.setComponent(receiver);
    context.sendBroadcast(resultSender,
                          EapAkaTokenBroadcastReceiver.BROADCAST_PERMISSION);
  }

  /**
   * sends back the string token to the requesting Sdk instance
   * @param context
   * @param token
   * @param description
   */
  private static void sendBroadcastResponseBackToRequestingSdkInstance(
      Context context, String token, String description) {
    if (TextUtils.isEmpty(packageReceivedFromBroadcastRequest) == false) {
      // send EAP Token response back to the requesting SDK instance
      // call through broadcast receivers
      final Intent resultSender =
          new Intent(EapAkaTokenBroadcastReceiver.SDK_EAP_RESPONSE_ACTION);
      // An empty token means failure: status failure plus a description and no token extra;
      // otherwise status success plus the token and no description.
      if (TextUtils.isEmpty(token)) {
        resultSender.putExtra(extra_status, failure);
        resultSender.putExtra(extra_description, description);
      } else {
        resultSender.putExtra(extra_status, success);
        resultSender.putExtra(extra_token, token);
      }
      resultSender.putExtra(extra_token_env, env_sim);
      ComponentName receiver = new ComponentName(
          packageReceivedFromBroadcastRequest,
          EapAkaTokenBroadcastReceiver.EAP_BROADCAST_RECEIVER);
      resultSender.setComponent(receiver);
      context.sendBroadcast(resultSender,
                            EapAkaTokenBroadcastReceiver.BROADCAST_PERMISSION);
    }
  }
}

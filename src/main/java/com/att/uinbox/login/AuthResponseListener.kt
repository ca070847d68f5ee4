/*
 * Receives the SDK's sign-in result, marks a cancelled attempt in the private preferences file,
 * and passes the token value, ctn_id and userID to HalocLoginHandler.storeLoginTokens, which
 * stores them or signs the user out when the token is empty.
 */
package com.att.uinbox.login

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.att.astb.lib.comm.util.beans.SDKDeliveryBean
import com.att.astb.lib.comm.util.handler.SDKTokenResponser
import com.att.logger.Logger2

private const val TAG = "HalocSdkLoginHandler"

class AuthResponseListener(
    private val loginHandler: HalocLoginHandler,
    private val context: Context
) : SDKTokenResponser {
    override fun OnResponse(delivery: SDKDeliveryBean) {
        Logger2.verbose(
            TAG,
            " sendAuthenticationRequest: OnResponse: delivery = $delivery"
        )

        // Any message containing the substring "cancel" counts as a back-out. The flag is set, but
        // the token fields below are still forwarded.
        if (delivery.message != null && delivery.message.contains("cancel")) {
            val activitySharedPreferences: SharedPreferences? =
                context.getSharedPreferences(
                    "HALOC_SDK_SHARED_PREFERENCES",
                    Activity.MODE_PRIVATE
                )
            if (null != activitySharedPreferences) {
                val editor = activitySharedPreferences.edit()
                editor.putBoolean("IS_FROM_BACK_CLICK", true)
                editor.commit()
            }
        }

        val accessToken = delivery.tokenValue
        val mySelfPhoneNumber = delivery.ctn_id
        val userId = delivery.userID
        // The token text is logged only when it is null or empty. Any real value shows as
        // <redacted>.
        Logger2.verbose(
            TAG,
            " sendAuthenticationRequest: OnResponse: accessToken = ${if (accessToken.isNullOrEmpty()) accessToken else "<redacted>"}"
        )
        loginHandler.storeLoginTokens(accessToken, mySelfPhoneNumber, userId, context)
    }
}

package com.att.fcmServices;

import com.att.logger.Logger2;
import com.att.uinbox.metaswitch.LoginController;
import com.att.utils.FcmUtils;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIDService extends FirebaseInstanceIdService {
  /**
   * Called when the InstanceID token is refreshed.
   */
  @Override public final void onTokenRefresh() {
    String fcmRegistrationToken = FcmUtils.requestFcmToken(
        FcmUtils.preferences.getString("server_sender_id", "YOUR_SERVER_SENDER_ID"));
    Logger2.debugTagged("r",
        "onTokenRefresh() fcmRegistrationToken: " + (fcmRegistrationToken == null ? "null" : "received"));
    // only a logged-in user gets the FCM service started again
    if (LoginController.isLoggedIn()) {
      FcmUtils.startFcmService(this);
    }
  }

}

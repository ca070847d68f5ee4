/*
 * Sends an error log entry in the background, but only when EndpointsManager reports error logging
 * enabled for the app context. Each call creates a new single-thread executor and runs one
 * ClientLogTask on it. Failures to start the task are swallowed.
 */
package com.att.astb.lib.util;

import com.att.astb.lib.login.SdkLoginInitializer;
import com.att.halox.HaloCHotUpdate.utils.EndpointsManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ClientLogSender {


  public static void sendErrorLog(String trid, String iamOn, String eventID, String userName, String errCode, String errDesc, String cat) {

    if (EndpointsManager.isErrorLoggingEnabled(SdkLoginInitializer.appContext)) {

      try {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // cat is the last parameter here but the third constructor argument, where it becomes
        // category.
        executor.execute(new ClientLogTask(trid, iamOn, cat, eventID, userName, errCode, errDesc));
      } catch (Exception ex) {
      }
    }
  }
}

/*
 * Base activity that counts started instances in a static counter shared by every subclass, so it
 * can tell when the app's screens as a whole come to or leave the foreground. The first start
 * after all were stopped notifies EncoreAlarmManager once, and the stop that brings the count to
 * zero notifies it again and stores the current time under "lsst". Each resume copies the system
 * accessibility state into AccessibilityUtils.
 */
package com.att.encore.platform;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.AppCompatActivity;

import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.managers.EncoreAlarmManager;
import com.att.ui.screen.WelcomeActivity;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.encore.Accessibility.AccessibilityUtils;

public class EncorePlatformActivity extends AppCompatActivity {
  public static int FOREGROUND_ACTIVITIES = 0;
  public static boolean PREV_WAS_IN_FOREGROUND = false;

  public static int getActiveCounter() {
    return FOREGROUND_ACTIVITIES;
  }

  /**
   * Calls onServiceStart on the application before returning the welcome screen class.
   */
  public Class<?> getNotLoggedInScreen() {
    EncoreApplication.instance.onServiceStart();
    return WelcomeActivity.class;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    AccessibilityManager manager =
            (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
    boolean isAccessibilityActivated = manager.isEnabled();
    Logger2.infoTagged("a", "setIsAccessibilityActivated: " + isAccessibilityActivated);
    AccessibilityUtils.setIsAccessibilityActivated(isAccessibilityActivated);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Example: A starts (count 1, start fired), B starts (2, flag already set, nothing fired), A
    // stops (1), B stops (0, stop fired).
    if (++FOREGROUND_ACTIVITIES > 0) {
      if (!PREV_WAS_IN_FOREGROUND) {
        PREV_WAS_IN_FOREGROUND = true;
        EncoreAlarmManager.onEncoreActivityStart(this);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (--FOREGROUND_ACTIVITIES == 0) {
      PREV_WAS_IN_FOREGROUND = false;
      EncoreAlarmManager.onEncoreActivityStop(this);
      MetaswitchSettings.INSTANCE.putValue(System.currentTimeMillis(), "lsst");
    }
  }
}

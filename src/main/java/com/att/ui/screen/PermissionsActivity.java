/*
 * Holds the user on a blocking screen until every mandatory permission is granted. The enable
 * button either requests the missing permissions or, when never-ask-again is set, opens the system
 * settings page for this app. The exit button and the back key both lead to ExitActivity. Whenever
 * PermissionUtils reports all permissions granted, the screen finishes with RESULT_OK. That check
 * runs after a permission request returns and on every resume, which also covers coming back from
 * settings.
 */
package com.att.ui.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;
import com.att.utils.PermissionUtils;

/**
 * Screen asking the user to grant the mandatory permissions or to exit the app.
 */
public class PermissionsActivity extends Activity {
    /**
     * Request code to start the permissions screen.
     */
    public static final int REQUEST_CODE = 55;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissions_activity);
        initUi();
    }

    private void initUi() {
        initFonts();
        // A single listener serves both buttons and dispatches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.enable_permissions:
                        // Checked first because Android shows no request dialog once
                        // never-ask-again applies, so settings is the only route; if nothing is
                        // missing, the click does nothing.
                        if (PermissionUtils.isNeverAskAgainChecked(PermissionsActivity.this)) {
                            goToAndroidNativeSettingScreen();
                        } else if (!PermissionUtils.isAllMandatoryPermissionsGranted()) {
                            PermissionUtils.requestMissingPermissions(PermissionsActivity.this);
                        }
                        break;
                    case R.id.exit_app:
                        ExitActivity.start(PermissionsActivity.this);
                        break;
                }
            }
        };
        findViewById(R.id.enable_permissions).setOnClickListener(onClickListener);
        findViewById(R.id.exit_app).setOnClickListener(onClickListener);
    }

    private void initFonts() {
        ((TextView) findViewById(R.id.permission_title)).setTypeface(FontBindingAdapter.loadTypeface(9));
        ((TextView) findViewById(R.id.permission_subtitle)).setTypeface(FontBindingAdapter.loadTypeface(7));
        ((TextView) findViewById(R.id.permission_info)).setTypeface(FontBindingAdapter.loadTypeface(13));
        ((TextView) findViewById(R.id.permission_location)).setTypeface(FontBindingAdapter.loadTypeface(13));
        ((TextView) findViewById(R.id.exit_app)).setTypeface(FontBindingAdapter.loadTypeface(10));
        ((TextView) findViewById(R.id.enable_permissions)).setTypeface(FontBindingAdapter.loadTypeface(10));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The request code and grant results are ignored, and the grant state is rechecked through
        // PermissionUtils; if anything is still missing, the screen stays.
        if (PermissionUtils.isAllMandatoryPermissionsGranted()) {
            finishActivity();
        }
    }

    /**
     * Opens this app's details page via a package: URI, in a fresh task that is kept out of
     * history and recents; if that screen is missing, it opens the general application list
     * instead.
     */
    private void goToAndroidNativeSettingScreen() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Fall back to the application list settings
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            // The fallback only starts a new cleared task and keeps no history or recents flags.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                    .FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // Catches permissions granted in system settings while this screen was in the background.
        super.onResume();
        if (PermissionUtils.isAllMandatoryPermissionsGranted()) {
            finishActivity();
        }
    }

    private void finishActivity() {
        // RESULT_OK tells an activity that started this screen for a result that the permissions
        // are in place.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        ExitActivity.start(this);
    }
}

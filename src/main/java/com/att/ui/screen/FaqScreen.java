package com.att.ui.screen;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;
import com.att.utils.VersionUtils;

import java.util.Calendar;

/**
 * FAQ screen
 *
 */
public class FaqScreen extends AppCompatActivity {
    private static final String TAG = "SettingsScreen";

    /**
     * The version, tv_settings_version
     */
    private TextView version;

    /**
     * The copyright, tv_settings_copyright
     */
    private TextView copyright;

    /**
     * Used to initialize member variables
     */
    private void initUiElements() {
        version = findViewById(R.id.tv_settings_version);
        copyright = findViewById(R.id.tv_settings_copyright);
        // The rights-reserved string is formatted with the device's current calendar year.
        copyright.setText(String.format(getResources().getString(R.string.settings_rights_reserved),
                Calendar.getInstance().get(Calendar.YEAR)));

    }

    /**
     * Retrieve app version and update version view.
     */
    private void setVersionNum() {
        try {
            // A NameNotFoundException is only logged, which leaves the version view with its
            // layout text.
            String packageVersion = VersionUtils.getVersionName();

            String versionText = getResources().getString(
                    R.string.settings_version, packageVersion);

            version.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.errorTagged(TAG, e);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The single int is the gravity for the custom view; 0 sets none.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        TypedValue typedValue = new TypedValue();

        // false means the app theme does not override attributes already set before att_background
        // is resolved.
        getTheme().applyStyle(getApplicationInfo().theme, false);
        getTheme().resolveAttribute(R.attr.att_background, typedValue, true);
        // typedValue.data holds the resolved color used as the bar background.
        actionBar.setBackgroundDrawable(new ColorDrawable(typedValue.data));

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View centerTitle = inflater.inflate(R.layout.action_bar_settings, null);
        actionBar.setCustomView(centerTitle, params);
        TextView mTitle = centerTitle.findViewById(R.id.title);
        mTitle.setText(getText(R.string.rebranding_faq));
        DataBindingUtil.setContentView(this, R.layout.faq_screen_layout);
        // Must follow setContentView, because both helpers look up views in faq_screen_layout.
        initUiElements();
        setVersionNum();
    }

    @Override
    public void onResume() {
        // Only defers to the superclass.
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
                // app icon in action bar clicked; close the screen
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}

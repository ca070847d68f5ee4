/*
 * Shows a debug form for writing an end-of-life TokenNotification into the settings store under
 * "engineeringTokenNotification", and for toggling the EOL lab environment flag. On creation, init
 * binds the views, initListeners sets up the spinner adapters and buttons, and initValues then
 * fills the form from any stored JSON. Save turns the form fields into a TokenNotification through
 * buildEolNotification and stores it as Gson JSON. The copy button serializes the same built
 * object to the clipboard. Spinner positions are read and written as enum ordinals, so both
 * directions depend on the adapter lists following values() order.
 */
package com.att.eol;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Log;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.google.gson.Gson;

public class EndOfLifeDebugScreen extends Activity {
    private static final String TAG = EndOfLifeDebugScreen.class.getSimpleName();

    private Gson mGson = new Gson();

    private CheckBox mEOLCheckBox;
    private View mEOLContainer;
    private Spinner mTypeSpinner;
    private Spinner mTtlSpiner;
    private EditText mXHours;
    private EditText mTitleEng;
    private EditText mMsgEng;
    private EditText mFaqUrlName;
    private EditText mFaqUrl;
    private EditText mButton1Name;
    private EditText mButton2Name;
    private EditText mButton1Url;
    private EditText mButton2Url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.end_of_life_debug_screen);
        init();
    }

    /**
     * The lab-environment checkbox writes its setting as soon as it is toggled, without waiting
     * for Save. initListeners must run before initValues, because setSelection on the spinners
     * only has positions to select once the adapters are attached.
     */
    private void init() {
        ((CheckBox)findViewById(com.att.android.tablet.attmessages.R.id.eol_environment)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ATTMessagesSettings.getInstance().saveInSettings(ATTMessagesSettings.isEolLabEnvironmentEnabled, isChecked, true);
                Toast.makeText(EndOfLifeDebugScreen.this, "EOL lab environment " + (isChecked ? "enabled" : "cleared"), Toast.LENGTH_SHORT).show();
            }
        });
        mEOLCheckBox = (CheckBox) findViewById(com.att.android.tablet.attmessages.R.id.eol_checkbox);
        mEOLContainer = findViewById(com.att.android.tablet.attmessages.R.id.eol_container);

        mTypeSpinner = (Spinner) findViewById(com.att.android.tablet.attmessages.R.id.type_spinner);
        mTtlSpiner = (Spinner) findViewById(com.att.android.tablet.attmessages.R.id.ttl_spinner);
        mXHours = (EditText) findViewById(com.att.android.tablet.attmessages.R.id.hours);
        mTitleEng = (EditText) findViewById(com.att.android.tablet.attmessages.R.id.title_eng);
        mMsgEng = (EditText) findViewById(com.att.android.tablet.attmessages.R.id.msg_eng);
        mFaqUrlName = (EditText) findViewById(com.att.android.tablet.attmessages.R.id.faq_url_name);
        mFaqUrl = (EditText) findViewById(com.att.android.tablet.attmessages.R.id.faq_url);
        mButton1Name = (EditText) findViewById(com.att.android.tablet.attmessages.R.id.button_1_name);
        mButton2Name = (EditText) findViewById(com.att.android.tablet.attmessages.R.id.button_2_name);
        mButton1Url = (EditText) findViewById(com.att.android.tablet.attmessages.R.id.button_1_url);
        mButton2Url = (EditText) findViewById(com.att.android.tablet.attmessages.R.id.button_2_url);

        initListeners();
        initValues();
    }

    /**
     * A stored engineering notification is what decides the checkbox state: if the JSON is
     * present, the box starts checked and the form is shown; if it is absent, the box starts
     * unchecked and the form is hidden.
     */
    private void initValues() {
        String notificationJsonString = ATTMessagesSettings.getInstance().getStringFromSettings("engineeringTokenNotification", null);
        if (notificationJsonString == null) {
            mEOLCheckBox.setChecked(false);
            mEOLContainer.setVisibility(View.GONE);
        } else {
            mEOLCheckBox.setChecked(true);
            mEOLContainer.setVisibility(View.VISIBLE);
            TokenNotification eol = mGson.fromJson(notificationJsonString, TokenNotification.class);
            if (eol != null) {
                initFromEOLObject(eol);
            }
        }
    }

    /**
     * Each spinner is restored by passing an enum ordinal as the position. If any getter or
     * setSelection throws, filling stops part way: fields already set keep their new text, and
     * later ones stay at their layout defaults.
     */
    private void initFromEOLObject(@NonNull TokenNotification eol) {
        try {
            mTypeSpinner.setSelection(eol.getTokenType().ordinal());
            TokenNotification.MessageInterval ttl = eol.getMessageIntervalType();
            mTtlSpiner.setSelection(ttl.ordinal());
            // Only FixedPeriod uses the hours field, because in that mode getMessageIntervalTime
            // carries the number of hours between displays.
            if (ttl == TokenNotification.MessageInterval.FixedPeriod) {
                mXHours.setVisibility(View.VISIBLE);
                mXHours.setText(String.valueOf(eol.getMessageIntervalTime()));
            } else {
                mXHours.setVisibility(View.GONE);
            }

            mTitleEng.setText(eol.getTitle());
            mMsgEng.setText(eol.getMessage());
            mFaqUrlName.setText(eol.getFaqUrlName());
            mFaqUrl.setText(eol.getFaqUrl());
            mButton1Name.setText(eol.getButton1Name());
            mButton2Name.setText(eol.getButton2Name());
            mButton1Url.setText(eol.getButton1Url());
            mButton2Url.setText(eol.getButton2Url());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Could not parse EOL Object");
        }
    }

    private void initListeners() {
        // This listener only shows or hides the form; nothing is stored until Save is pressed.
        mEOLCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mEOLContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // The adapter rows are later mapped back through TokenType.values()[position], so
        // getStringList must list the types in declaration order.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, TokenNotification.TokenType.getStringList());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(typeAdapter);

        ArrayAdapter<String> ttlAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, TokenNotification.MessageInterval.getStringList());
        ttlAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTtlSpiner.setAdapter(ttlAdapter);

        mTtlSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Keeps the hours field visible only while FixedPeriod is the selected interval,
                // whether the user picks it or setSelection restores it.
                mXHours.setVisibility(TokenNotification.MessageInterval.values()[position] == TokenNotification.MessageInterval.FixedPeriod ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        findViewById(com.att.android.tablet.attmessages.R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndOfLifeDebugScreen.this.save();
            }
        });
        findViewById(com.att.android.tablet.attmessages.R.id.copy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard();
            }

            private void copyToClipboard() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The JSON is built from the current field contents, so edits that have not been
                // saved are included in the copy.
                ClipData clip = ClipData.newPlainText("copied to clipboard", EndOfLifeDebugScreen.this.mGson.toJson(buildEolNotification()));
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * EolManager.clear runs first and removes the shown-state keys together with both notification
     * strings. As a result, saving with the checkbox unchecked deletes any stored engineering
     * notification. When the box is checked, the new JSON is written and the Token, sessionId and
     * SessionTime entries are reset, with SessionTime set to -1.
     */
    public void save() {
        EolManager.clear();
        TokenNotification eol = null;
        if (mEOLCheckBox.isChecked()) {
            eol = buildEolNotification();
            ATTMessagesSettings.getInstance().saveInSettings("engineeringTokenNotification", mGson.toJson(eol), false);
            ATTMessagesSettings.getInstance().saveInSettings("Token", null, false);
            ATTMessagesSettings.getInstance().saveInSettings("sessionId", null, false);
            ATTMessagesSettings.getInstance().saveInSettings("SessionTime", -1L, true);
        }
        // eol stays null when the checkbox is unchecked, so clearing everything still shows the
        // plain "Saved" toast. Missing mandatory parameters only trigger a warning; the data is
        // stored anyway.
        if (eol != null && eol.isMandatoryParametersMissing()) {
            Toast.makeText(this, "saved with missing mandatory parameters", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        }
    }

    private TokenNotification buildEolNotification() {
        TokenNotification eol = new TokenNotification();
        // The selected spinner position is treated as a TokenType ordinal, and its value is what
        // gets stored as the message type.
        eol.setMessageType(TokenNotification.TokenType.values()[mTypeSpinner.getSelectedItemPosition()].getValue());
        TokenNotification.MessageInterval interval = TokenNotification.MessageInterval.values()[mTtlSpiner.getSelectedItemPosition()];
        // For FixedPeriod, the raw hours text becomes the interval; for example, typing 24 stores
        // "24". Every other interval stores that enum's own value string.
        eol.setMessageInterval(interval == TokenNotification.MessageInterval.FixedPeriod ? mXHours.getText().toString() : interval.getValue());
        eol.setTitle(mTitleEng.getText().toString());
        eol.setMessage(mMsgEng.getText().toString());
        eol.setFaqUrlName(mFaqUrlName.getText().toString());
        eol.setFaqUrl(mFaqUrl.getText().toString());
        eol.setButton1Name(mButton1Name.getText().toString());
        eol.setButton1Url(mButton1Url.getText().toString());
        eol.setButton2Name(mButton2Name.getText().toString());
        eol.setButton2Url(mButton2Url.getText().toString());
        return eol;
    }
}

/*
 * Shows the privacy statement with its privacy and service words turned into clickable spans, and
 * records consent when continue is pressed. The agreement flag it writes, privacy_statement_agree,
 * is the one LocationUpdateJobService reads before locating. After agreeing, the user goes to city
 * search if the launch came from the add-city shortcut, or otherwise to the main detail screen
 * with the notification extras it was given. Back closes the screen without saving consent.
 */
package com.bravimex.weather3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravimex.weather3.data.prefs.PreferenceUtils;
import com.bravimex.weather3.util.StringUtils;
import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.widget.ColorClickableSpan;

public class PrivacyStatementActivity extends Activity implements View.OnClickListener{
    private TextView privacyText;
    private TextView continueButton;
    /**
     * These notification fields are only carried through from the launching intent to
     * DetailActivityMain.
     */
    private boolean fromNotification;
    private String notificationCityId;
    private long notificationTime;
    private boolean notificationClick24Hour;
    /**
     * Equal to CommonUtils.ACTION_SHORTCUT_ADD_CITY when opened from the add-city shortcut, which
     * sends continue to SearchCityActivity.
     */
    private String detailPrivacyAction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_statement);
        Window window = getWindow();
        // set statusbar and navigationbar color
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // remove translucent statusbar, add drawSystemBarBackground
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Must run first because it also looks up the two TextViews that bindListeners and
        // setupPrivacyText use.
        readIntentExtras();
        bindListeners();
        setupPrivacyText();
    }

    private void readIntentExtras() {
        privacyText = (TextView) findViewById(R.id.tv_privacy);
        continueButton = (TextView) findViewById(R.id.tv_continue);
        Intent intent = getIntent();
        // Without an intent, the extras keep their defaults: null strings, false flags and a time
        // of 0.
        if (intent != null) {
            detailPrivacyAction = intent.getStringExtra("detail_privacy_action");
            fromNotification = intent.getBooleanExtra(CommonUtils.INTENT_FROM_NOTIFACTION_TAG, false);
            notificationCityId = intent.getStringExtra("notification_city_id");
            notificationTime = intent.getLongExtra(
                    "notification_time", 0L);
            notificationClick24Hour = intent.getBooleanExtra(
                    "notification_click_24hour", false);
        }
    }

    private void bindListeners() {
        continueButton.setOnClickListener(this);
    }

    private void setupPrivacyText() {
        String text = getString(R.string.privacy_text_2);
        String privacyWord = getString(R.string.privacy_word);
        String serviceWord = getString(R.string.service_word);
        // Both positions come from the same full text, so the spans do not depend on each other; a
        // word that is missing, or empty, gives no span.
        int index0 = StringUtils.indexOf(text, serviceWord);
        int index1 = StringUtils.indexOf(text, privacyWord);
        SpannableString spannableString = new SpannableString(text);

                // set click listener
        if (index1 >= 0 && !TextUtils.isEmpty(privacyWord)) {
            int endIndex = index1 + privacyWord.length();
            // The third argument, 0 here and 1 for the service word, is the only difference
            // between the two spans.
            ColorClickableSpan clickableSpan = new ColorClickableSpan(this, R.color.white_color, 0);
            spannableString.setSpan(clickableSpan, index1, endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (index0 >= 0 && !TextUtils.isEmpty(serviceWord)) {
            int endIndex = index0 + serviceWord.length();
            ColorClickableSpan clickableSpan = new ColorClickableSpan(this, R.color.white_color, 1);
            spannableString.setSpan(clickableSpan, index0, endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        privacyText.setText(spannableString);
        // LinkMovementMethod is what sends taps to the clickable spans; without it the words would
        // not react, and the transparent highlight stops the tapped word from being tinted.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_continue) {
            // Consent is stored before navigating, so the location service's check passes as soon
            // as the next screen starts.
            PreferenceUtils.putBoolean(this, "privacy_statement_agree", true);
            if (!TextUtils.isEmpty(detailPrivacyAction) && CommonUtils.ACTION_SHORTCUT_ADD_CITY.equals(detailPrivacyAction)) {
                Intent intentAddCity = new Intent(this, SearchCityActivity.class);
                // FLAG_ACTIVITY_NEW_TASK launches the search screen in a new task.
                intentAddCity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentAddCity.putExtra(CommonUtils.EXTRA_SHORTCUT_ADD_CITY, true);
                startActivity(intentAddCity);
            } else {
                Intent intent = new Intent(this, DetailActivityMain.class);
                intent.putExtra(CommonUtils.INTENT_FROM_NOTIFACTION_TAG, fromNotification);
                intent.putExtra("notification_city_id", notificationCityId);
                intent.putExtra("notification_time", notificationTime);
                intent.putExtra("notification_click_24hour", notificationClick24Hour);
                startActivity(intent);
            }

            // The statement is closed after both routes so that back from the next screen does not
            // return here.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back stores nothing, so privacy_statement_agree stays as it was.
        finish();
    }
}

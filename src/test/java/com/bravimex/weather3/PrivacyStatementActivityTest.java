/*
 * Robolectric test of the privacy-statement screen. It launches the activity with notification
 * extras and checks that each of the two clickable words opens its own URL. It then taps continue
 * and checks three things: consent is stored, the main screen starts with the same extras, and the
 * statement screen finishes.
 */
package com.bravimex.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.bravimex.weather3.data.prefs.PreferenceUtils;
import com.bravimex.weather3.widget.ColorClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyStatementActivityTest {

    @Test
    public void continueStoresConsentAndOpensMainScreenWithNotificationExtras() {
        // These extras imitate a launch from a notification, and the test expects each one to
        // reach the main-screen intent unchanged.
        Intent launch = new Intent()
                .putExtra("notification", true)
                .putExtra("notification_city_id", "2151330")
                .putExtra("notification_time", 1234L);
        PrivacyStatementActivity activity = Robolectric
                .buildActivity(PrivacyStatementActivity.class, launch).setup().get();

        TextView text = (TextView) activity.findViewById(R.id.tv_privacy);
        Spanned spanned = (Spanned) text.getText();
        // Exactly two clickable spans are expected. The text each span covers decides which URL
        // its click must open.
        ColorClickableSpan[] links = spanned.getSpans(0, spanned.length(), ColorClickableSpan.class);
        assertEquals(2, links.length);
        String policy = activity.getString(R.string.privacy_word);
        for (ColorClickableSpan link : links) {
            String word = spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString();
            // Each click starts a view intent, and getNextStartedActivity removes it from the
            // queue. Each pass of the loop therefore reads only the intent that its own click
            // started.
            link.onClick(text);
            String url = shadowOf(activity).getNextStartedActivity().getDataString();
            assertEquals(activity.getString(word.equals(policy)
                    ? R.string.privacy_policy_url : R.string.terms_of_service_url), url);
        }

        activity.findViewById(R.id.tv_continue).performClick();
        assertTrue(PreferenceUtils.getBoolean(activity, "privacy_statement_agree", false));
        // The link intents were already taken off the queue in the loop, so the next started
        // activity is the one started by continue.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivityMain.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("notification", false));
        assertEquals("2151330", main.getStringExtra("notification_city_id"));
        assertEquals(1234L, main.getLongExtra("notification_time", 0));
        assertTrue(activity.isFinishing());
    }
}

package com.bravimex.statisticalanalysis.statistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.HitBuilders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsSessionTest {

    /** Sends one event; true when it started a new session. */
    private static boolean send() {
        assertTrue(Statistics.getInstance().sendEvent(
                new HitBuilders.EventBuilder().setCustomMetric(1, 1), "UA-00000000-99"));
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        return hits.get(hits.size() - 1).msg.contains("&sc=start");
    }

    @Test
    public void aSessionHoldsAtMost500Hits() {
        // the hit counter lives as long as the process: find the start of a session first
        int sent = 0;
        while (!send()) {
            assertTrue(++sent <= 500);
        }
        for (int i = 1; i < 500; i++) {
            assertFalse(send());
        }
        assertTrue(send());
    }
}

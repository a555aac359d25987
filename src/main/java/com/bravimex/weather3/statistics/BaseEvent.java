/*
 * Base for analytics events: each subclass supplies an EventBuilder, null when its inputs fail its
 * checks, and an event id, and sendEvent hands both to the Statistics singleton and returns its
 * result.
 */
package com.bravimex.weather3.statistics;

import com.bravimex.statisticalanalysis.statistics.Statistics;
import com.google.android.gms.analytics.HitBuilders;

public abstract class BaseEvent {

    protected static final int DEFAULT_MATCH_VALUE = 1;

    public abstract HitBuilders.EventBuilder getEventParams();

    public abstract String getEventId();

    @Override
    public String toString() {
        return getEventParams() != null ? getEventParams().toString() : "";
    }

    public boolean sendEvent() {
        return Statistics.getInstance().sendEvent(getEventParams(), getEventId());
    }
}

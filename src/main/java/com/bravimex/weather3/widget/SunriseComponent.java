/*
 * Inflates a layout holding a SunriseView and two FontTextViews. It forwards sunrise and sunset
 * times, as epoch milliseconds, to the arc view and shows each time as an HH:mm label. Values of
 * zero or below still go to the arc view, but their label shows a no-data string instead.
 * setTimeZone sets the zone on the label format and on the arc view. Labels are formatted when the
 * times are set, so the zone must be set first for the labels to use it.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bravimex.weather3.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SunriseComponent extends LinearLayout {

    private static final String TAG = SunriseComponent.class.getName();

    private SunriseView sunriseView;
    private FontTextView sunriseTimeView;
    private FontTextView sunsetTimeView;

    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateTimeFormat;

    public SunriseComponent(Context context) {
        this(context, null, 0);
    }

    public SunriseComponent(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunriseComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children directly to this layout, which
        // lets the findViewById calls below find them.
        layoutInflater.inflate(R.layout.include_more_forecast_sunrise, this);

        sunriseView = findViewById(R.id.sunrise);
        sunriseTimeView = findViewById(R.id.sunrise_time);
        sunsetTimeView = findViewById(R.id.sunset_time);

        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    public void setSunriseTime(long sunrise) {
        sunriseView.setSunrise(sunrise);
        // Zero or negative counts as no data; for example, 0 shows the no-data string rather than
        // a 1970 time.
        if (sunrise > 0) {
            Date sunriseDate = new Date(sunrise);
            sunriseTimeView.setText(timeFormat.format(sunriseDate));
        } else {
            sunriseTimeView.setText(R.string.more_forecast_no_data);
        }
        // SunriseView setters do not redraw on their own, so the arc is invalidated here after
        // each change.
        sunriseView.invalidate();
    }

    public void setSunsetTime(long sunset) {
        sunriseView.setSunset(sunset);
        if (sunset > 0) {
            Date sunsetDate = new Date(sunset);
            sunsetTimeView.setText(timeFormat.format(sunsetDate));
        } else {
            sunsetTimeView.setText(R.string.more_forecast_no_data);
        }
        sunriseView.invalidate();
    }

    public void setTimeZone(String timeZoneId) {
        // Labels that are already shown keep their old text until the next setSunriseTime or
        // setSunsetTime call.
        timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        sunriseView.setTimeZone(timeZoneId);
    }
}

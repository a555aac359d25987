/*
 * Switch preference that shows its title and summary in the typeface from
 * WeatherApplication.getInstance().getLightTypeface(), using the same bind-time steps as
 * FontPreference. SwitchPreference binds the row and its switch first. The title and summary views
 * are then found through the framework ids named title and summary and given the typeface. Only
 * those two text views change, and nothing changes when the typeface call throws a
 * RuntimeException or returns null.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bravimex.weather3.application.WeatherApplication;

public class FontSwitchPreference extends SwitchPreference {

    public FontSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FontSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FontSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontSwitchPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view != null) {
            int title_id = view.getContext().getResources()
                    .getIdentifier("title", "id", "android");
            int summary_id = view.getContext().getResources()
                    .getIdentifier("summary", "id", "android");
            Typeface face;
            // A RuntimeException from the application call is treated like a missing typeface, so
            // binding still completes with the default fonts.
            try {
                face = WeatherApplication.getInstance().getLightTypeface();
            } catch (RuntimeException e) {
                face = null;
            }
            if (face != null) {
                if (title_id > 0) {
                    TextView titleTv = (TextView) view.findViewById(title_id);
                    titleTv.setTypeface(face);
                }
                if (summary_id > 0) {
                    TextView summaryTv = (TextView) view.findViewById(summary_id);
                    summaryTv.setTypeface(face);
                }
            }
        }
    }
}

/*
 * Preference whose bound row shows its title and summary in the typeface from
 * WeatherApplication.getInstance().getLightTypeface(). On each bind, Preference builds the row
 * first. The framework's title and summary view ids are then looked up by name, and the typeface
 * is set on each id that resolves. If the typeface call throws a RuntimeException or yields null,
 * the row keeps its default fonts.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bravimex.weather3.application.WeatherApplication;

public class FontPreference extends Preference {

    public FontPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FontPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FontPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view != null) {
            // getIdentifier returns 0 when no such id exists in the android package, which is why
            // each lookup is later guarded by a check for a positive id.
            int title_id = view.getContext().getResources()
                    .getIdentifier("title", "id", "android");
            int summary_id = view.getContext().getResources()
                    .getIdentifier("summary", "id", "android");
            Typeface face;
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

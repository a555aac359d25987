/*
 * Draws the sun's daily track as a dashed upper semicircle over a horizon line. When sunrise and
 * the current time fall on the same day of the year in the configured zone, it also shades the
 * part already travelled and marks the sun with a dot ringed by eight small ray dots. The sun's
 * horizontal position moves linearly across the diameter from sunrise to sunset, and its height
 * comes from the circle equation. Radius and margins are read once at construction to build the
 * bounds rectangles, and onMeasure reports the full width but only the upper half as height. The
 * setters only store values, so callers must invalidate to redraw.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bravimex.weather3.R;
import com.bravimex.weather3.core.service.common.Logger;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SunriseView extends View {

    private static final String TAG = SunriseView.class.getName();

    /**
     * Arc radius in pixels; the sun's x position ranges from 0 to twice this.
     */
    private int radius;
    private float strokeWidth;
    private int strokeColor;
    private int dashColor;

    private static final int TRACK_COLOR = Color.argb(32, 255, 255, 255);
    private static final int PATH_COLOR = Color.argb((int) (0.200f * 255), 255, 255, 255);
    private static final int SUN_COLOR = Color.argb((int) (1.000f * 255), 255, 255, 255);
    private static final int DOT_COLOR = Color.argb((int) (1.000f * 255), 255, 255, 255);

    private int marginX;
    private int marginY;

    /**
     * Epoch milliseconds; 0 means unset.
     */
    private long sunrise = 0;
    private long sunset = 0;
    /**
     * Zero or below means onDraw uses the system clock instead.
     */
    private long currentTime;

    private Paint dashPaint = new Paint();
    private Paint linePaint = new Paint();

    @Nullable
    private PathEffect dashEffect;

    /**
     * The full circle's diameter plus the whole margin in each direction; onMeasure uses it.
     */
    private RectF contentBounds;
    /**
     * The circle inset by half a margin on each side. With radius 100 px and 16 px margins,
     * contentBounds is 216 by 216 and arcBounds runs from 8 to 208.
     */
    private RectF arcBounds;

    private Path sunPath = new Path();
    private Paint sunPaint = new Paint();

    private boolean smooth = false;

    /**
     * Defaults to the device's zone at construction time.
     */
    private String timeZoneId = Calendar.getInstance().getTimeZone().getID();

    public SunriseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public SunriseView(Context context) {
        this(context, null, 0);
    }

    public SunriseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SunriseView, defStyleAttr, 0);
        // Defaults are a 300 dp radius and a 2 dp stroke.
        radius = typedArray.getDimensionPixelSize(R.styleable.SunriseView_sunRadius, (int) dpToPx(context, 300));
        strokeColor = typedArray.getColor(R.styleable.SunriseView_sunStrokeColor, TRACK_COLOR);
        dashColor = typedArray.getColor(R.styleable.SunriseView_sunDashColor, SUN_COLOR);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.SunriseView_sunLineWidth, (int) dpToPx(context, 2));
        typedArray.recycle();

        marginX = ((int) dpToPx(context, 16));
        marginY = ((int) dpToPx(context, 16));

        float len = dpToPx(context, 3);
        // 3 dp dashes and 3 dp gaps, with the pattern shifted by a phase of 1 px.
        dashEffect = new DashPathEffect(new float[]{len, len, len, len}, 1);

        contentBounds = new RectF(0, 0, radius * 2 + marginX, radius * 2 + marginY);
        arcBounds = new RectF(marginX / 2, marginY / 2, radius * 2 + marginX / 2, radius * 2 + marginY / 2);
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public long getSunrise() {
        return this.sunrise;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }

    public long getSunset() {
        return this.sunset;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setSmoothTo(boolean value) {
        smooth = value;
    }

    public void setTimeZone(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.d(TAG, "onDraw");

        super.onDraw(canvas);

        long currentTime = this.currentTime;
        if (currentTime <= 0) {
            // The fallback is local, so each frame uses the time at which it is drawn until
            // setCurrentTime is called.
            currentTime = System.currentTimeMillis();
        }

        if (TextUtils.isEmpty(timeZoneId)) {
            // Writes the default back to the field, so later frames skip this check.
            timeZoneId = TimeZone.getDefault().getID();
        }

        Calendar calendarSunrise = Calendar.getInstance(Locale.getDefault());
        calendarSunrise.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        calendarSunrise.setTimeInMillis(sunrise);

        Calendar calendarCurrent = Calendar.getInstance(Locale.getDefault());
        calendarCurrent.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        calendarCurrent.setTimeInMillis(currentTime);

        // Only the day-of-year numbers in the chosen zone are compared.
        int sunriseDay = calendarSunrise.get(Calendar.DAY_OF_YEAR);
        int currentDay = calendarCurrent.get(Calendar.DAY_OF_YEAR);

        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setColor(dashColor);
        dashPaint.setPathEffect(dashEffect);

        // Saved so that the translate and rotate calls in the sun drawing below are undone by
        // restore.
        canvas.save();

        // Android angles run clockwise from three o'clock, so a -180 sweep from 0 goes over the
        // top and traces the upper half.
        canvas.drawArc(arcBounds, 0, -180, false, dashPaint);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(strokeColor);
        linePaint.setColor(PATH_COLOR);
        linePaint.setStrokeWidth(strokeWidth);
        // The horizon passes through the arc's centre, at y = radius + marginY / 2.
        canvas.drawLine(0, radius + marginY / 2, radius * 2 + marginX, radius + marginY / 2, linePaint);

        int offsetX = marginX / 2;
        int offsetY = marginY / 2;

        // The sun's position is only drawn when sunrise and the current time fall on the same day
        if (sunriseDay == currentDay) {
            // Milliseconds per pixel of diameter. With sunrise at 06:00, sunset at 18:00 and a 100
            // px radius, this gives 43,200,000 / 200 = 216,000.
            float time = (sunset - sunrise) / (radius * 2);
            float offset = 0;
            if (currentTime > sunrise && currentTime < sunset) {
                offset = currentTime - sunrise;
            }

            float _x = 0;
            // Times before sunrise pin the sun to the left end and times after sunset to the right
            // end. At 12:00 in the example above, _x = 21,600,000 / 216,000 = 100, which is the
            // top of the arc.
            if (currentTime < sunrise) {
                _x = 0;
            } else if (currentTime > sunset) {
                _x = radius * 2;
            } else {
                _x = offset / time;
            }

            // Height above the horizon on a circle centred at x = radius. For example, _x = 50
            // with radius 100 gives sqrt(10000 - 2500) ≈ 86.6, and asin gives 60 degrees.
            float _y = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(radius - _x, 2));

            float alpha = (float) Math.asin(_y / radius);
            float angle = ((float) Math.toDegrees(alpha));
            Logger.d(TAG, "alpha: " + alpha + ", angle:" + angle + ", _x:" + _x + ", _y:" + _y);

            // asin never returns more than 90 degrees, so past the midpoint the sweep is 180 -
            // angle. At _x = 150 the sweep is 120 degrees and ends at 300 degrees, directly above
            // x = 150.
            if (_x > radius) {
                canvas.drawArc(arcBounds, 180, 180 - angle, false, linePaint);
            } else {
                canvas.drawArc(arcBounds, 180, angle, false, linePaint);
            }
            // linePaint is FILL_AND_STROKE, so the arc above and this path are filled as well as
            // outlined. The path runs from the left end of the horizon to the point below the sun,
            // then up to the sun.
            sunPath.reset();
            sunPath.moveTo(offsetX, radius + offsetY);
            sunPath.lineTo(offsetX + _x, radius + offsetY);
            sunPath.lineTo(offsetX + _x, radius + offsetY - _y);
            canvas.drawPath(sunPath, linePaint);

            float radiusDot = dpToPx(getContext(), 2);
            // Each ray dot is 1 dp in radius and its centre is 5 dp from the sun's centre.
            float startRay = dpToPx(getContext(), 3 + 2);
            float endRay = dpToPx(getContext(), 1);

            sunPaint.setAntiAlias(true);
            sunPaint.setStrokeWidth(strokeWidth);
            sunPaint.setColor(DOT_COLOR);
            sunPaint.setStyle(Paint.Style.FILL);

            // The sun dot is filled first and then outlined in white with the stroke width.
            canvas.drawCircle(offsetX + _x, radius + offsetY - _y, radiusDot, sunPaint);
            sunPaint.setColor(Color.WHITE);
            sunPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(offsetX + _x, radius + offsetY - _y, radiusDot, sunPaint);
            sunPaint.setStyle(Paint.Style.FILL);

            canvas.translate(offsetX + _x, radius + offsetY - _y);
            // Eight 45-degree turns make a full circle, placing the ray dots evenly around the
            // sun.
            for (int i = 0; i < 8; i++) {
                canvas.drawCircle(0, startRay, endRay, sunPaint);
                canvas.rotate(45, 0, 0);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d(TAG, "onMeasure");

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width is the full content box plus horizontal padding.
        int width = (int) contentBounds.width() + (getPaddingLeft() + getPaddingRight());

        int desiredWidth = 0;
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                desiredWidth = Math.min(widthSize, width);
                break;
            case MeasureSpec.EXACTLY:
                desiredWidth = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                desiredWidth = width;
                break;
            default:
        }

        // Height covers the upper half down to the horizon plus half a margin below. With radius
        // 100 px and a 16 px margin, that is 108 + 8 = 116 px before padding.
        int height = (int) contentBounds.height() / 2 + marginY / 2 + (getPaddingTop() + getPaddingBottom());

        int desiredHeight = 0;
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                desiredHeight = Math.min(heightSize, height);
                break;
            case MeasureSpec.EXACTLY:
                desiredHeight = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                desiredHeight = height;
                break;
            default:
        }
        // Any mode outside the three handled above leaves a dimension at 0.
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * Converts density-independent pixels to pixels using the display metrics of the given
     * context.
     */
    private float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}

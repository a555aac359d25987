/*
 * Draws one column of a multi-day temperature chart: the day's high and low as dots with labels,
 * plus line segments toward the previous and next days. setData supplies three-element arrays
 * (previous, current, next) of highs and lows, the column's position among count columns, and a
 * trend that sets transparency. setTemperatureRange supplies a min and max, so columns given the
 * same range share one vertical scale. temperatureToY maps a temperature into the band between the
 * two label rows, measured upward from originY in onDraw. The default locale's layout direction
 * decides which side gets the previous-day and next-day segments.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bravimex.weather3.R;
import com.bravimex.weather3.application.WeatherApplication;
import com.bravimex.weather3.core.service.common.Logger;

import java.util.Locale;

public class ForecastLineView extends View {
    private TextPaint textPaint;
    private Paint dotPaint;
    private Paint lowPrevLinePaint;
    private Paint lowNextLinePaint;
    private Paint highPrevLinePaint;
    private Paint highNextLinePaint;
    private Paint.FontMetrics fontMetrics;

    /**
     * Index 0 is the previous day, 1 this day and 2 the next. Index 0 is read unless position is
     * 0, and index 2 unless position is count - 1.
     */
    private float[] highTemps;
    private float[] lowTemps;
    private int position;

    private int trend = 1;//-1:负，0:基准，1:正

    /**
     * Starts as a dp value; readAttributes replaces it with a pixel size.
     */
    private int chartHeight = 80;//图表高度

    private int maxTemp;
    private int minTemp;

    private int textSize = 16;
    private int textColor = Color.WHITE;
    private int lowColorRes = R.color.forecast_low_color;
    /**
     * Field initialisers run after the View super constructor returns, so getResources is already
     * usable here.
     */
    private int lineWidth = getResources().getDimensionPixelSize(R.dimen.weather_line_chart_width_size);
    private int pointRadius = getResources().getDimensionPixelSize(R.dimen.weather_line_chart_point_size);
    /**
     * Pixel gap between each label row and the chart band. Measuring, mapping and drawing all use
     * it, so they agree.
     */
    private int padding = 8;
    private Context context;
    private int count;

    public ForecastLineView(Context context) {
        this(context, null);
    }

    public ForecastLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForecastLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs, defStyleAttr);
        this.context = context;

        initPaints(context);
    }

    /**
     * The arrays are stored by reference; invalidate schedules a redraw with the new values.
     */
    public void setData(float[] highTemps, float[] lowTemps, int position, int count, int trend) {
        this.highTemps = highTemps;
        this.lowTemps = lowTemps;
        this.position = position;
        this.count = count;
        this.trend = trend;

        invalidate();
    }

    public void setTemperatureRange(int minTemp, int maxTemp) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;

        invalidate();
    }

    /**
     * Both low-line paints use textColor, and both high-line paints use the color in lowColorRes.
     * fontMetrics is read after the text size and typeface are set, so label heights match the
     * drawn text.
     */
    private void initPaints(Context context) {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.weather_line_chart_text_size));
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        setRobotoLightTypeface(textPaint);

        fontMetrics = textPaint.getFontMetrics();

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(textColor);

        lowPrevLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        lowPrevLinePaint.setStyle(Paint.Style.STROKE);
        lowPrevLinePaint.setStrokeWidth(lineWidth);
        lowPrevLinePaint.setAntiAlias(true);
        lowPrevLinePaint.setColor(textColor);

        lowNextLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        lowNextLinePaint.setStyle(Paint.Style.STROKE);
        lowNextLinePaint.setStrokeWidth(lineWidth);
        lowNextLinePaint.setAntiAlias(true);
        lowNextLinePaint.setColor(textColor);

        highPrevLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        highPrevLinePaint.setStyle(Paint.Style.STROKE);
        highPrevLinePaint.setStrokeWidth(lineWidth);
        highPrevLinePaint.setAntiAlias(true);
        highPrevLinePaint.setColor(ContextCompat.getColor(context, lowColorRes));

        highNextLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        highNextLinePaint.setStyle(Paint.Style.STROKE);
        highNextLinePaint.setStrokeWidth(lineWidth);
        highNextLinePaint.setAntiAlias(true);
        highNextLinePaint.setColor(ContextCompat.getColor(context, lowColorRes));
    }

    /**
     * Any exception while fetching the typeface is logged, and the paint keeps its default
     * typeface.
     */
    private void setRobotoLightTypeface(Paint paint) {
        try {
            WeatherApplication app = WeatherApplication.getInstance();
            if (app != null) {
                paint.setTypeface(app.getLightTypeface());
            }
        } catch (Exception e) {
            Logger.e("LineChart", "setRobotoLightTypeface : " + e.toString());
        }
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The 80 dp default is converted first, so it is 240 px at density 3 unless
        // lineChartHeight is set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeatherLineView, defStyleAttr, 0);

        // lineChartHeight overrides the 80dp default height of the chart.
        chartHeight = (int) typedArray.getDimension(R.styleable.WeatherLineView_lineChartHeight, dpToPx(context, chartHeight));
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpec = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension((int) measureSize(widthSpec, widthSpecSize, 0),
                (int) measureSize(heightSpec, heightSpecSize, 1));
    }

    /**
     * axis 0 is width and 1 is height. When not EXACTLY, the width is 60 dp plus horizontal
     * padding. The height is two label heights plus chartHeight, the view's vertical padding and
     * two gaps. With labels of 20 px, chartHeight 240, no view padding and padding 8, that is 40 +
     * 240 + 16 = 296. AT_MOST then clamps this to the parent's size.
     */
    private int measureSize(int specMode, int specSize, int axis) {
        int measuredSize;

        if (specMode == MeasureSpec.EXACTLY) {
            measuredSize = specSize;
        } else {
            if (axis == 0) {
                measuredSize = dpToPx(getContext(), 60) + getPaddingLeft() + getPaddingRight();
            } else {
                int labelHeight = (int) (fontMetrics.bottom - fontMetrics.top);
                measuredSize = labelHeight * 2 + chartHeight + getPaddingTop() + getPaddingBottom() + 2 * padding;
            }

            if (specMode == MeasureSpec.AT_MOST) {
                measuredSize = Math.min(measuredSize, specSize);
            }
        }

        return measuredSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setData has supplied both arrays.
        if (highTemps == null || lowTemps == null) {
            return;
        }

        // In right-to-left layouts the previous day's segment is drawn on the right side and the
        // next day's on the left.
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        canvas.drawColor(Color.TRANSPARENT);

        int labelHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        // originY is the height of minTemp, just above the bottom label row. With a height of 296,
        // a label of 20 and padding 8, it is 268.
        float originY = getHeight() - labelHeight - padding;
        float y = originY - temperatureToY(highTemps[1]);
        String label = String.valueOf((int) highTemps[1]) + "°";
        int x = (int) (canvas.getWidth() / 2 - textPaint.measureText(label) / 2);
        // fontMetrics.top is negative, so this baseline puts the high label's top edge padding
        // pixels below the high dot.
        int topY = (int) (y - fontMetrics.top) + padding;
        // A negative trend dims everything to half alpha. Zero dims only the previous-day segments
        // of both lines. A positive trend draws everything opaque.
        if(trend < 0){
            textPaint.setAlpha(127);
            highPrevLinePaint.setAlpha(127);
            highNextLinePaint.setAlpha(127);
            dotPaint.setAlpha(127);
            lowPrevLinePaint.setAlpha(127);
            lowNextLinePaint.setAlpha(127);
        }else if(trend > 0){
            textPaint.setAlpha(255);
            highPrevLinePaint.setAlpha(255);
            highNextLinePaint.setAlpha(255);
            dotPaint.setAlpha(255);
            lowPrevLinePaint.setAlpha(255);
            lowNextLinePaint.setAlpha(255);
        }else{
            textPaint.setAlpha(255);
            highPrevLinePaint.setAlpha(127);
            highNextLinePaint.setAlpha(255);
            dotPaint.setAlpha(255);
            lowPrevLinePaint.setAlpha(127);
            lowNextLinePaint.setAlpha(255);
        }

        canvas.drawText(label, x, topY, textPaint);

        // Position 0 has no previous day. Otherwise a segment runs between the half-width edge, at
        // the previous day's height, and the centre dot; LTR uses the left half and RTL the right.
        if (position != 0) {
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                float preY = originY - temperatureToY(highTemps[0]);
                canvas.drawLine(0, preY, getWidth() / 2, y, highPrevLinePaint);
            } else {
                float preY = originY - temperatureToY(highTemps[0]);
                canvas.drawLine(getWidth() / 2, y, getWidth(), preY, highPrevLinePaint);
            }
        }
        // The last column (position count - 1) has no next day; the segment goes to the opposite
        // half from the previous-day one.
        if (position != count - 1) {
            if(layoutDirection == View.LAYOUT_DIRECTION_LTR){
                float nextY = originY - temperatureToY(highTemps[2]);
                canvas.drawLine(getWidth() / 2, y, getWidth(), nextY, highNextLinePaint);
            }else{
                float preY = originY - temperatureToY(highTemps[2]);
                canvas.drawLine(0, preY, getWidth() / 2, y, highNextLinePaint);
            }

        }
        // Drawn after the segments, so the dot covers their ends at the centre.
        canvas.drawCircle(getWidth() / 2, y, pointRadius, dotPaint);

        y = originY - temperatureToY(lowTemps[1]);
        label = String.valueOf((int) lowTemps[1]) + "°";
        x = (int) (canvas.getWidth() / 2 - textPaint.measureText(label) / 2);
        // Subtracting bottom and padding puts the low label just above the low dot, so both labels
        // sit between the two dots.
        topY = (int) (y - fontMetrics.bottom) - padding;
        canvas.drawText(label, x, topY, textPaint);

        if (position != 0) {
            if(layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                float preY = originY - temperatureToY(lowTemps[0]);
                canvas.drawLine(0, preY, getWidth() / 2, y, lowPrevLinePaint);
            }else{
                float preY = originY - temperatureToY(lowTemps[0]);
                canvas.drawLine(getWidth() / 2, y, getWidth(), preY, lowPrevLinePaint);
            }

        }
        if (position != count - 1) {
            if(layoutDirection == View.LAYOUT_DIRECTION_LTR){
                float nextY = originY - temperatureToY(lowTemps[2]);
                canvas.drawLine(getWidth() / 2, y, getWidth(), nextY, lowNextLinePaint);
            }else{
                float preY = originY - temperatureToY(lowTemps[2]);
                canvas.drawLine(0, preY, getWidth() / 2, y, lowNextLinePaint);
            }

        }
        canvas.drawCircle(getWidth() / 2, y, pointRadius, dotPaint);

    }

    /**
     * Returns pixels above originY, not a canvas y. A zero range is replaced by 1 to avoid
     * dividing by zero. With a height of 296, labels of 20 and padding 8, lineHeight is 240. For a
     * range of 10 to 30, a temperature of 20 maps to 120, so the dot lands at 268 - 120 = 148.
     */
    private float temperatureToY(float temp) {
        float temRang = maxTemp - minTemp;
        if (temRang == 0) {
            temRang = 1;
        }

        float h = fontMetrics.bottom - fontMetrics.top;
        float lineHeight = getHeight() - 2 * h - 2 * padding;
        float currTemDistance = temp - minTemp;
        Logger.d("LineChart", "currTemDistance:" + currTemDistance);
        Logger.d("LineChart", "temDistance:" + temRang);
        float currHeight = currTemDistance * lineHeight * 1.0f / temRang;
        return currHeight;
    }

    /**
     * Truncates to int, so 60 dp at density 2.0 gives 120 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }
}

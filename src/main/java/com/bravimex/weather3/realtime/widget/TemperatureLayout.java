package com.bravimex.weather3.realtime.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.weather3.R;

/**
 * A temperature shown as three parts in a row: the minus sign, the digits and the degree mark
 * ("idot"), each with its own text size. The value comes already converted to the unit in use.
 */
public class TemperatureLayout extends LinearLayout {

    private TextView mMinusView;
    private TextView mTempView;
    private TextView mIdotView;

    public TemperatureLayout(Context context) {
        this(context, null);
    }

    public TemperatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mMinusView = addPart(R.dimen.temperature_layout_temp_size, "-");
        mTempView = addPart(R.dimen.temperature_layout_temp_size, "--");
        mIdotView = addPart(R.dimen.temperature_layout_idot_size,
                context.getString(R.string.unit_degree));
        mIdotView.setGravity(Gravity.TOP);
        mMinusView.setVisibility(View.GONE);
    }

    private TextView addPart(int sizeRes, String text) {
        TextView view = new TextView(getContext());
        view.setTextColor(getResources().getColor(R.color.temperature_layout_text_color));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(sizeRes));
        view.setIncludeFontPadding(false);
        view.setText(text);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * A negative number shows its minus sign apart from the digits. An empty or null value leaves
     * the layout blank, and a value that is not a number (such as "--") is shown as it is, both
     * without the degree mark.
     */
    public void setTempValue(String value) {
        boolean number = !TextUtils.isEmpty(value) && value.matches("-?\\d+(\\.\\d+)?");
        boolean negative = number && value.startsWith("-");
        mMinusView.setVisibility(negative ? View.VISIBLE : View.GONE);
        mTempView.setText(value == null ? "" : (negative ? value.substring(1) : value));
        mIdotView.setVisibility(number ? View.VISIBLE : View.GONE);
    }

    public void setTempSize(int px) {
        mTempView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTempMinusSize(int px) {
        mMinusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTempIdotSize(int px) {
        mIdotView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}

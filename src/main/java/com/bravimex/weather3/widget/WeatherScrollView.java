/*
 * A ScrollView that passes each scroll change to one optional listener, after the framework's own
 * handling, with the new and old offsets. Setting a listener replaces the previous one, and null
 * stops the reports.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.bravimex.weather3.ui.callback.ScrollViewListener;

/**
 * A ScrollView that reports each scroll change to its ScrollViewListener.
 */
public class WeatherScrollView extends ScrollView {

    private ScrollViewListener mScrollViewListener;

    public WeatherScrollView(Context context) {
        super(context);
    }

    public WeatherScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}

/*
 * A single-line TextView that scrolls its text leftward as a marquee, using a Scroller with a
 * linear interpolator. startScroll travels from the current scrollX to the point where the text
 * has fully left the left edge, and the time it takes is rndDuration scaled by that distance over
 * the full travel. The framework calls computeScroll while drawing; once the scroller finishes,
 * resetScroll moves the start to just past the right edge and runs another pass. canStart lets
 * only one pass run at a time, and the view stays invisible until the first pass begins.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class ScrollTextView extends TextView {

    private Scroller scroller;

    /**
     * Duration in milliseconds of a full pass, from entering at the right edge to leaving at the
     * left.
     */
    private int rndDuration = 10000;
    private int scrollX = 0;

    private boolean canStart = true;

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(null);
        setVisibility(INVISIBLE);
    }

    public ScrollTextView(Context context) {
        this(context, null);
        setSingleLine();
        setEllipsize(null);
        setVisibility(INVISIBLE);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        setSingleLine();
        setEllipsize(null);
        setVisibility(INVISIBLE);
    }

    public void resetScroll() {
        // A negative offset shifts the content right by one view width, so the text enters from
        // off-screen.
        scrollX = -1 * getWidth();
        canStart = true;
        startScroll();
    }

    public void startScroll() {

        if(!canStart) {
            return;
        }

        setHorizontallyScrolling(true);
        int distance;

        scroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(scroller);

        int len = measureTextWidth();
        // This reduces to text width minus scrollX. For a 400 px view with 600 px of text, the
        // first pass (scrollX 0) moves 600 px in 6000 ms. Later passes start at -400 and move 1000
        // px, which equals len, so they take the full rndDuration.
        distance = len - (getWidth() + scrollX);
        int duration = new Double(rndDuration * distance * 1.00000d / len).intValue();

        setVisibility(VISIBLE);
        scroller.startScroll(scrollX, 0, distance, 0, duration);

        invalidate();

        // Cleared here and set again only by resetScroll, so further direct calls do nothing while
        // a pass is running.
        canStart = false;
    }

    private int measureTextWidth() {
        TextPaint paint = getPaint();
        String str = getText().toString();
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        // The view width is added so that len is the travel of a pass that starts off-screen.
        return bounds.width() + getWidth();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller == null) {
            return;
        }

        // The canStart check keeps a stopped scroller from restarting before startScroll has run
        // once.
        if(scroller.isFinished() && !canStart) {
            resetScroll();
        }
    }

    public int getRndDuration() {
        return rndDuration;
    }

    public void setRndDuration(int duration) {
        this.rndDuration = duration;
    }
}

/*
 * RelativeLayout that takes a touch gesture away from its children once the finger moves far and
 * mostly horizontally, feeding that gesture to a caller-supplied GestureDetector.
 * onInterceptTouchEvent records the down point and passes the down event to the detector, then
 * checks each move against that point. Once a move qualifies, mIsBeingDragged stays set and
 * interception continues until an up or cancel event clears it. Without a detector set through
 * setGestureDetector, nothing is intercepted.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root layout that intercepts horizontal sliding and passes it to the
 * gesture detector.
 */
public class MyRootLayout extends RelativeLayout {

    private final static int FLING_MIN_DISTANCE = 100;
    private final static int CLOSE_ENOUGH = 5;

    private float mInitialMotionX;
    private float mInitialMotionY;
    private int mFlingMinDistance;
    private int mCloseEnough;
    private boolean mIsBeingDragged = false;
    private GestureDetector mSlideGestureDetector;

    public MyRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyRootLayout(Context context) {
        super(context);
        init(context);
    }

    public MyRootLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Thresholds are given in dp and converted to pixels; at density 2.0 the fling distance
     * becomes 200 px and the slop 10 px.
     */
    private void init(Context context) {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        mFlingMinDistance = (int) (FLING_MIN_DISTANCE * metrics.density);
        mCloseEnough = (int) (CLOSE_ENOUGH * metrics.density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();
        boolean intercept = false;

        // Up, cancel and a disabled layout all reset the drag flag and return false, so the next
        // gesture starts unclaimed.
        if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP
                && isEnabled()) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    mInitialMotionX = ev.getX();
                    mInitialMotionY = ev.getY();
                    mIsBeingDragged = false;
                    if (mSlideGestureDetector != null) {
                        // The detector sees the down event so it has a start point when later move
                        // events are forwarded.
                        mSlideGestureDetector.onTouchEvent(ev);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mSlideGestureDetector != null) {
                        float x = ev.getX();
                        float y = ev.getY();
                        float dx = x - mInitialMotionX;
                        float dy = y - mInitialMotionY;
                        float xDiff = Math.abs(dx);
                        float yDiff = Math.abs(dy);

                        // The move must be more than four times as horizontal as vertical. With
                        // density 1, dx 150 and dy 30 qualify (150 > 120 and 150 > 100), while dx
                        // 150 and dy 40 do not (150 < 160).
                        if (xDiff > (yDiff * 4.0f) && xDiff > mCloseEnough) {
                            // The detector gets move events only after the finger has travelled
                            // the fling distance from the down point, and only then is the
                            // gesture taken from the children.
                            if (xDiff > mFlingMinDistance) {
                                mIsBeingDragged = true;
                                mSlideGestureDetector.onTouchEvent(ev);
                            }
                        }
                    }

                    break;
                }
                default:
                    break;
            }
            intercept = mIsBeingDragged;
        } else {
            mIsBeingDragged = false;
        }

        return intercept;
    }

    /**
     * To notify the listener of a sliding event.
     * 
     * @param gestureDetector to the widget for listening sliding events.
     */
    public void setGestureDetector(GestureDetector gestureDetector) {
        mSlideGestureDetector = gestureDetector;
    }
}

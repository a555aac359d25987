/*
 * Draws one white ring that grows outward from the inner edge of the button area to its full
 * radius while fading, then notifies a callback. startRipple resets the list to a single Ripple
 * and posts a redraw. Each onDraw then draws every ripple, grows its radius by one pixel, lowers
 * its alpha and drops finished ones. It reposts itself every 30 ms until the list is empty, then
 * calls stopRipple and fires onRippleEnd 100 ms later.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.weather3.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RippleView extends View {

    private Paint paint;

    private int minRadius;
    private int maxRadius;

    private float speed;

    private boolean running = false;

    private List<Ripple> ripples = new ArrayList<Ripple>();

    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    private RippleCallback callback;

    public RippleView(Context context) {
        super(context);
        initPaint();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        float weatherButtonWh = getResources().getDimension(R.dimen.main_weather_btn_w_h);
        int padding = (int) getResources().getDimension(R.dimen.main_weather_btn_padding);
        // With a button size of 100 px and padding of 10 px, minRadius is 40 and maxRadius is 50.
        minRadius = ((int)weatherButtonWh - 2 * padding)/2;
        maxRadius = ((int)weatherButtonWh)/2;

        // The alpha step per frame spreads the starting alpha of 45 over the growth distance; with
        // 40 and 50 that is 45 / 10 = 4.5.
        speed = 45f/Float.valueOf((maxRadius - minRadius));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!running){
            return;
        }

        setBackgroundColor(Color.TRANSPARENT);

        Iterator<Ripple> iterator = ripples.iterator();
        while (iterator.hasNext()){
            Ripple ripple = iterator.next();
            int radius = ripple.getRadius();
            // Alpha is truncated before the step is subtracted. With a step of 4.5 the values read
            // are 45, 40, 35 and so on down to 0, which takes ten frames.
            int alpha = (int) ripple.getAlpha();
            if(alpha < 0) alpha = 0;
            paint.setAlpha(alpha);
            // A stroke of radius - minRadius, centred halfway between the two, covers exactly the
            // band from minRadius to radius. For example, radius 46 gives a stroke of 6 centred at
            // 43, spanning 40 to 46.
            int strokeWidth = radius - minRadius;
            int centerRadius = minRadius + strokeWidth/2;
            if(strokeWidth > 0) {
                paint.setStrokeWidth(strokeWidth);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, centerRadius, paint);
            }
            // A ripple grows while its alpha is positive and its radius is under maxRadius;
            // otherwise it is removed, ending the animation.
            if(alpha > 0 && radius < maxRadius){
                ripple.setRadius(++radius);
                ripple.setAlpha(alpha - speed);
            }else{
                iterator.remove();
            }
        }

        // With no ripples left the view stops its own loop, and the end callback is posted rather
        // than called directly.
        if(ripples.isEmpty()){
            stopRipple();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(callback != null){
                        callback.onRippleEnd();
                    }
                }
            },100);
        }else {
            postDelayed(invalidateRunnable, 30);
        }
    }

    public void startRipple() {
        this.running = true;
        // Dropping any queued invalidation first keeps a restart from running two redraw chains.
        removeCallbacks(invalidateRunnable);
        ripples.clear();

        Ripple ripple = new Ripple(minRadius,45);
        ripples.add(ripple);

        post(invalidateRunnable);
    }

    /**
     * Only halts scheduling. While running is false, onDraw returns before drawing any ring.
     */
    public void stopRipple(){
        this.running = false;
        removeCallbacks(invalidateRunnable);
    }

    private class Ripple{

        int radius;
        float alpha;

        Ripple(int radius,float alpha){
            this.radius = radius;
            this.alpha = alpha;
        }

        public int getRadius() {
            return radius;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }
    }

    /**
     * The callback runs on the view's message queue 100 ms after the last ripple is removed.
     */
    public void setRippleCallback(RippleCallback callback) {
        this.callback = callback;
    }

    public interface RippleCallback{
        void onRippleEnd();
    }
}

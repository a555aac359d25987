/*
 * A FontTextView that, once startShake is called, plays a shake animation resource over and over
 * with a one-second pause between plays. shakeRequested remembers the request so that reattaching
 * to a window starts shaking again. attached stops the end-of-animation callback from scheduling
 * the next play after detach. Each play goes through shakeRunnable on the view's message queue.
 * The animation is loaded once and reused, and its listener is this view.
 */
package com.bravimex.weather3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravimex.weather3.R;

public class ShakeTextView extends FontTextView implements Animation.AnimationListener {
    
    private Animation shakeAnimation;

    private boolean shakeRequested = false;
    /**
     * Read in onAnimationEnd to decide whether to schedule the next shake.
     */
    private boolean attached = false;

    public ShakeTextView(Context context) {
        super(context);
    }

    public ShakeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShakeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShakeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (shakeRequested) {
            startShake();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (shakeRequested) {
            // Drops any pending delayed shake so nothing is posted to a detached view.
            removeCallbacks(shakeRunnable);
        }
    }

    public void startShake() {
        shakeRequested = true;
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ads_button_shake);
            shakeAnimation.setAnimationListener(this);
        }
        // Removing before posting keeps at most one shake pending, so repeated calls do not stack
        // plays.
        removeCallbacks(shakeRunnable);
        post(shakeRunnable);
    }

    private Runnable shakeRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation(shakeAnimation);
        }
    };

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (attached) {
            // This restart is the only thing that repeats the shake, one second after each play
            // ends.
            postDelayed(shakeRunnable, 1000L);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

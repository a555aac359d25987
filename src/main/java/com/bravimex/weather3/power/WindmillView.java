/*
 * Custom view that inflates a layout holding a blade image and spins it with a view animation
 * loaded from a resource. A linear interpolator keeps the speed constant. The constructor sets a
 * default resource and a 5000 ms duration. setAnimation swaps the resource, setDuration restarts
 * the current resource with a new length, and startAnimation starts it with the stored duration.
 */
package com.bravimex.weather3.power;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.weather3.R;

public class WindmillView extends RelativeLayout {

	private static final String TAG = WindmillView.class.getName();

	private ImageView mBladeView;

	private int mAnimRes;
	private long mDuration;

	public WindmillView(Context context) {
		this(context, null);
	}

	public WindmillView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WindmillView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater.from(context).inflate(R.layout.layout_windmill, this);
		mBladeView = (ImageView) findViewById(R.id.blade);
		mDuration = 5000;
		mAnimRes = R.anim.windmill;
	}

	public void setAnimation(int res, long duration) {
		// Clearing first drops any running animation before the new one is attached.
		mBladeView.clearAnimation();
		mAnimRes = res;

		Animation windmill = AnimationUtils.loadAnimation(getContext(),
				mAnimRes);
		// Replaces any interpolator the resource defines, so each turn runs at one even speed.
		windmill.setInterpolator(new LinearInterpolator());
		windmill.setDuration(duration);
		// setAnimation only attaches the animation; the explicit start begins it at once.
		mBladeView.setAnimation(windmill);
		windmill.start();
	}

	public void setDuration(long duration) {
		mBladeView.clearAnimation();
		Animation windmill = AnimationUtils.loadAnimation(getContext(),
				mAnimRes);
		windmill.setInterpolator(new LinearInterpolator());
		windmill.setDuration(duration);
		mBladeView.setAnimation(windmill);
		windmill.start();
	}

	public void startAnimation() {
		Animation windmill = AnimationUtils.loadAnimation(getContext(),
				mAnimRes);
		windmill.setInterpolator(new LinearInterpolator());
		windmill.setDuration(mDuration);
		mBladeView.setAnimation(windmill);
		windmill.start();
	}

	public void stopAnimation() {
		mBladeView.clearAnimation();
	}

}

/*
 * Draws a sun overlay: a fixed center image near the top right and a larger light image rotating
 * around the center image's midpoint, both sized from the screen width at load time. Each frame
 * clears the canvas, draws the light at mRotateDegree with alpha mLightAlpha, draws the center,
 * then advances the alpha and the angle. The angle sweeps from 90 down to 0 and wraps. After each
 * wrap, canvasFinishCallback reports a pause for about DELAY_INTERVAL ms, so the view skips
 * drawing and the sweep holds. Every alpha is scaled by the fade the view sets on the paint.
 */
package com.bravimex.weather3.ui.effect.weathereffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bravimex.weather3.R;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

public class ClearDayEffect extends WeatherEffect{

	/**
	 * Degrees stepped per drawn frame, so one sweep from 90 takes about 90/0.4 = 225 frames.
	 */
	private static final float ROTATE_CHANGE_DEGREE = 0.4f;
	private static final float ROTATE_MAX_DEGREE = 90;
	private static final float ROTATE_MIN_DEGREE = 0;
	private static final int LIGHT_NOT_TRANSPARENT = 255;
	private static final int LIGHT_FULL_TRANSPARENT = 0;
	/**
	 * Width of the center image as a fraction of the screen width.
	 */
	private static final float CENTER_SCALE = 0.44444445f;
	private static final int LIGHT_CENTER_TRANSPARENT = 230;
	/**
	 * Hold in ms after each wrap of the angle, during which isPause reports true.
	 */
	private static final int DELAY_INTERVAL = 1000;
	/**
	 * Degrees over which the light fades in near 90 and fades out near 0.
	 */
	private static final float CHANGE_ALPHA_DEGREE = 10;
	
	private Bitmap mClearDayCenterBitmap;
	private Bitmap mClearDayLightBitmap;
	private float mRotateDegree;
	private int mLightAlpha;
	/**
	 * Paint alpha / 255 from the view's fade, multiplied into every alpha drawn.
	 */
	private float mAlphaRatio;
	private int mRotate_X;
	private int mRotate_Y;
	private int mCenterBitmapLeft;
	private int mCenterBitmapTop;
	private int mLightBitmapLeft;
	private int mLightBitmapTop;
	/**
	 * Time of the last wrap back to 90, or 0 while the sweep is running.
	 */
	private long mRecordTime;
	private boolean mPause = false;
	
	public ClearDayEffect(Context context) {
		super(context);
		getScreenSize();
	}
	
	private void getClearDayCenterBitmap(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mResources, R.drawable.clear_day_center, options);
		int reqWidth = (int)(mScreenWidth * CENTER_SCALE);
		options.inJustDecodeBounds = false;
		// The first decode reads bounds only. Scaling comes from the density ratio: with inDensity
		// = density * wScale and target = density, the factor is 1/wScale. For example, source
		// width 800, reqWidth 400 and density 480 give inDensity 960, which decodes to 400 px.
		double wScale = (double)options.outWidth/(double)reqWidth;
		options.inScaled = true;
		options.inDensity = (int)(mDensity*wScale);
		options.inTargetDensity = mDensity;
		mClearDayCenterBitmap = BitmapFactory.decodeResource(mResources, R.drawable.clear_day_center, options);
		// Right-aligned to the screen edge, with the top set to half the image width; the rotation
		// pivots on the image's center.
		mCenterBitmapLeft = (int) (mScreenWidth - mClearDayCenterBitmap.getWidth());
		mCenterBitmapTop = mClearDayCenterBitmap.getWidth()/2;
		mRotate_X = mCenterBitmapLeft + mClearDayCenterBitmap.getWidth()/2;
		mRotate_Y = mCenterBitmapTop + mClearDayCenterBitmap.getHeight()/2;
	}
	
	private void getClearDayLightBitmap(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mResources, R.drawable.clear_day_light, options);
		int reqWidth = (int)mScreenWidth;
		options.inJustDecodeBounds = false;
		double wScale = (double)options.outWidth/(double)reqWidth;
		options.inScaled = true;
		options.inDensity = (int)(mDensity*wScale);
		options.inTargetDensity = mDensity;
		
		mClearDayLightBitmap = BitmapFactory.decodeResource(mResources, R.drawable.clear_day_light, options);
		// The light image, scaled to the full screen width, is centered over the center image, so
		// rotating it about the same pivot spins it in place.
		mLightBitmapLeft = mCenterBitmapLeft-(mClearDayLightBitmap.getWidth()-mClearDayCenterBitmap.getWidth())/2;
		mLightBitmapTop = mCenterBitmapTop-(mClearDayLightBitmap.getHeight()-mClearDayCenterBitmap.getHeight())/2;
	}
	
	private void drawCenter(Canvas canvas, Paint paint){
		// For example, a ratio of 0.5 gives 230 * 0.5 = 115.
		paint.setAlpha((int)(LIGHT_CENTER_TRANSPARENT * mAlphaRatio));
		canvas.drawBitmap(mClearDayCenterBitmap, mCenterBitmapLeft, mCenterBitmapTop, paint);
	}
	
	private void drawLight(Canvas canvas, Paint paint){
		
		paint.setAlpha((int)(mLightAlpha * mAlphaRatio));
		// save/restore limits the rotation to this bitmap, so drawCenter draws unrotated.
		canvas.save();
		canvas.rotate(mRotateDegree, mRotate_X, mRotate_Y);
		canvas.drawBitmap(mClearDayLightBitmap, mLightBitmapLeft, mLightBitmapTop, paint);
		canvas.restore();
		// Alpha is updated before the angle, so the alpha computed from the angle just drawn is
		// used on the next frame.
		changeAlpha();
		changeDegree();
  
	}
	
	private void changeAlpha(){
		// Branches are checked in order: 80..90 fades in at 25.5 per degree (85° gives 5 * 25.5 =
		// 127), above 10 is opaque, 0.4..10 fades out (5° gives 127), and 0.4 or less is
		// invisible. The fade-in range must be tested before the '> 10' branch, which would
		// otherwise catch it.
		if(mRotateDegree <= ROTATE_MAX_DEGREE && mRotateDegree >= ROTATE_MAX_DEGREE - 10){
			mLightAlpha = (int)((ROTATE_MAX_DEGREE - mRotateDegree)*(LIGHT_NOT_TRANSPARENT / CHANGE_ALPHA_DEGREE));
		}else if(mRotateDegree > CHANGE_ALPHA_DEGREE){
			mLightAlpha = LIGHT_NOT_TRANSPARENT;
		}else if(mRotateDegree > ROTATE_CHANGE_DEGREE && mRotateDegree <= CHANGE_ALPHA_DEGREE){
			mLightAlpha = (int)(mRotateDegree * (LIGHT_NOT_TRANSPARENT / CHANGE_ALPHA_DEGREE));
		}else if(mRotateDegree > ROTATE_MIN_DEGREE && mRotateDegree <= ROTATE_CHANGE_DEGREE){
			mLightAlpha = LIGHT_FULL_TRANSPARENT;
		}else if(mRotateDegree <= ROTATE_MIN_DEGREE){
			mLightAlpha = LIGHT_FULL_TRANSPARENT;
		}
	}
	
	private void changeDegree(){
		// Steps down until a step would pass 0, lands exactly on 0, then wraps to 90 and records
		// the time that starts the hold.
		if(mRotateDegree > ROTATE_CHANGE_DEGREE){
			mRotateDegree -= ROTATE_CHANGE_DEGREE;
			mRecordTime = 0;
		}else if(mRotateDegree > ROTATE_MIN_DEGREE && mRotateDegree <= ROTATE_CHANGE_DEGREE){
			mRotateDegree = 0;
			mRecordTime = 0;
		}else if(mRotateDegree <= ROTATE_MIN_DEGREE){
			mRotateDegree = ROTATE_MAX_DEGREE;
			mRecordTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
        if(canvas != null){
        	// This overload uses a fresh paint and the mAlphaRatio left by the last call that took
        	// a paint.
        	Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            
            //paint the background transparent
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            
            //draw the light and center of clear day
            drawLight(canvas, paint);
            drawCenter(canvas, paint);
        }
	}
	
	@Override
	public void onDraw(Canvas canvas, Paint paint){
		if(canvas != null && paint != null){
			
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            
            //paint the background transparent
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            
            // Read before drawLight overwrites the paint's alpha with the light's own value.
            mAlphaRatio = paint.getAlpha() / 255.0f;
            //draw the light and center of clear day
            drawLight(canvas, paint);
            drawCenter(canvas, paint);
        }
	}

	@Override
	protected void onResourceLoad() {
		// Each load starts the sweep at 90 with the light opaque.
		mRotateDegree = ROTATE_MAX_DEGREE;
		mLightAlpha = LIGHT_NOT_TRANSPARENT;
		getClearDayCenterBitmap();
		getClearDayLightBitmap();
		
	}

	@Override
	public int getWeatherEffectType() {
		return WeatherEffectType.CLEAR_DAY_EFFECT;
	}

	@Override
	public int getEffectBackground() {
		return 0;
	}

	@Override
	public long getDelayInterval() {
		// No sleep between frames while drawing; while paused, the view's PAUSE_INTERVAL floor
		// applies.
		return 0;
	}

	@Override
	public void onWeatherEffectClear() {
		if(mClearDayCenterBitmap != null){
			mClearDayCenterBitmap.recycle();
		}
		if(mClearDayLightBitmap != null){
			mClearDayLightBitmap.recycle();
		}
	}

	@Override
	public boolean isPause() {
		return mPause;
	}
	
	@Override
	public void canvasFinishCallback(){
		long curTimeMillis = System.currentTimeMillis();
		//hold the effect paused for a moment after each full rotation
		if(mRecordTime != 0 && curTimeMillis >= mRecordTime && curTimeMillis-mRecordTime <= DELAY_INTERVAL){
			mPause = true;
		}else{
			mPause = false;
		}
	}

}

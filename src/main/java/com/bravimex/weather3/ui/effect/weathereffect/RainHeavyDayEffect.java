/*
 * Draws heavy rain with 100 drops falling straight down. onResourceLoad decodes five rain bitmaps
 * first and then creates drops whose random bitmap index selects one of them. Each onDraw clears
 * the canvas, draws every drop, and then moves each drop down by its own vertical speed. A drop
 * that goes below the screen starts again at the top at a new random x.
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
import com.bravimex.weather3.ui.effect.particle.Rain;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Random;

public class RainHeavyDayEffect extends WeatherEffect{
	private static final int NUM_RAIN = 100;
	private static final int NUM_BITMAP = 5;
	private static Random random = new Random();
	
	private ArrayList<Rain> particleList = new ArrayList<Rain>();
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

	public RainHeavyDayEffect(Context context) {
		super(context);
		getScreenSize();
	}

	@Override
	public void onDraw(Canvas canvas) {
		
	}
	
	@Override
	public void onDraw(Canvas canvas, Paint mPaint){
		if(canvas != null && mPaint != null){
			drawRain(canvas, mPaint);
			for (int i = 0; i < particleList.size(); i++) {
				Rain rain = particleList.get(i);
				rainDown(rain);
			}
		}
	}
	
	private void loadImage() {
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain1));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain2));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain3));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain4));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain5));
	}
	
	private void addRandomRain() {
		for (int i = 0; i < NUM_RAIN; i++) {
			// The fourth argument, 35 + 7r, lies in [35, 42). It is higher than the 30-based rain
			// range in RainHailstoneDayEffect.
			particleList.add(new Rain(random.nextInt(NUM_BITMAP), 
					random.nextFloat()*mScreenWidth, 
					random.nextFloat()*mScreenHeight,
					35f + 7f * random.nextFloat(), -1));
		}
	}
	
	private void drawRain(Canvas canvas, Paint mPaint) {
		mPaint.setAntiAlias(true);
	    mPaint.setFilterBitmap(true);
	    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
		canvas.drawPaint(mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); 
        for(int i = 0; i < particleList.size(); i++) {
        	Rain rain = particleList.get(i);
        	canvas.drawBitmap(bitmapList.get(rain._bitmapIndex), rain.position().x, rain.position().y, mPaint);
        }
	}
	
	private void rainDown(Rain rain) {
		// rainDown never reassigns speed().y or applies aspeed(), so each drop keeps a constant
		// speed through every reset. Only y advances.
		if(rain.position().x > mScreenWidth || rain.position().y > mScreenHeight) {
        	rain.position().y = 0;
        	rain.position().x = random.nextFloat()*mScreenWidth; 
		}
		rain.position().y += rain.speed().y;
	}

	@Override
	protected void onResourceLoad() {
		loadImage();
		addRandomRain();
	}

	@Override
	public int getWeatherEffectType() {
		return WeatherEffectType.RAIN_HEAVY_DAY_EFFECT;
	}

	@Override
	public int getEffectBackground() {
		return 0;
	}

	@Override
	public long getDelayInterval() {
		return 15;
	}

	@Override
	public void onWeatherEffectClear() {
		// The recycled bitmaps stay in bitmapList, so onDraw must not be called after this.
		if (bitmapList != null && bitmapList.size() > 0) {
			for (Bitmap bitmap : bitmapList) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

}

/*
 * Mixes falling raindrops and hailstones over the rain_snow_bg background. loadImage stores five
 * rain bitmaps at indices 0 to 4 and then two hailstone bitmaps at indices 5 and 6.
 * addRandomParticle and particleMove both tell the two kinds apart by checking _bitmapIndex <
 * NUM_RAIN_BITMAP, so that order must be kept. Each onDraw clears the canvas, draws every
 * particle, and then moves each one. Particles that go past the right or bottom edge restart at
 * the top with a new x and speed.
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
import com.bravimex.weather3.ui.effect.particle.HailStone;
import com.bravimex.weather3.ui.effect.particle.Particle;
import com.bravimex.weather3.ui.effect.particle.Rain;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Random;

public class RainHailstoneDayEffect extends WeatherEffect{
	/**
	 * This is the rain quota within NUM_PARTICLE; the remaining 3 slots become hailstones.
	 */
	private static final int NUM_RAIN = 57;
	private static final int NUM_RAIN_BITMAP = 5;
	private static final int NUM_HAILSTONE_BITMAP = 2;
	private static final int NUM_PARTICLE = 60;
	private static final int X_SPEED = 2;
	private static final int Y_SPEED = 30;
	private static final int A_SPEED_Y = 3;
	
	private static Random random = new Random();
	
	private ArrayList<Particle> particleList = new ArrayList<Particle>();
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

	public RainHailstoneDayEffect(Context context) {
		super(context);
		getScreenSize();
	}

	@Override
	public void onDraw(Canvas canvas) {
		
	}
	
	@Override
	public void onDraw(Canvas canvas, Paint mPaint){
		
		if(canvas != null && mPaint != null){
			drawParticle(canvas, mPaint);
			for (int i = 0; i < particleList.size(); i++) {
				Particle hailstone = particleList.get(i);
				particleMove(hailstone);
			}
		}
	}
	
	private void loadImage() {
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain1));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain2));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain3));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain4));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain5));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.hailstone1));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.hailstone2));
	}
	
	private void addRandomParticle() {
		int rainCount = 0;
		int hailstoneCount = 0;
		for (int i = 0; i < NUM_PARTICLE; i++) {
			// Each slot picks an index uniformly from 0 to 6, so rain is chosen 5 times in 7. If
			// the chosen kind's quota is already full, the other kind is added instead. Because
			// the two counts always add up to i, the result is always exactly 57 raindrops and 3
			// hailstones. Example: if 57 raindrops exist after 58 slots, the last two slots become
			// hailstones whatever index is drawn.
			int index = random.nextInt(NUM_RAIN_BITMAP + NUM_HAILSTONE_BITMAP);
			if (index < NUM_RAIN_BITMAP) {
				if (rainCount < NUM_RAIN) {
					particleList.add(new Rain(index, 
							random.nextFloat()*mScreenWidth, 
							random.nextFloat()*mScreenHeight,
							Y_SPEED + 5 + 7 * random.nextFloat(), -1));
					rainCount++;
				} else {
					// rain quota reached, pick a hailstone bitmap instead
					index = random.nextInt(NUM_HAILSTONE_BITMAP) + NUM_RAIN_BITMAP;
					particleList.add(new HailStone(index, 
							random.nextFloat()*mScreenWidth, 
							random.nextFloat()*mScreenHeight,
							(1 - random.nextFloat()*2) * X_SPEED,
							Y_SPEED + 7 * random.nextFloat(),
							A_SPEED_Y, (0.75f + 0.125f*random.nextFloat())*mScreenHeight));
					hailstoneCount++;
				}
			} else if (hailstoneCount < NUM_PARTICLE - NUM_RAIN) {
				particleList.add(new HailStone(index, 
						random.nextFloat()*mScreenWidth, 
						random.nextFloat()*mScreenHeight,
						(1 - random.nextFloat()*2) * X_SPEED,
						Y_SPEED + 7 * random.nextFloat(),
						A_SPEED_Y, (0.75f + 0.125f*random.nextFloat())*mScreenHeight));
				hailstoneCount++;
			} else {
				// hailstone quota reached, pick a rain bitmap instead
				index = random.nextInt(NUM_RAIN_BITMAP);
				particleList.add(new Rain(index, 
						random.nextFloat()*mScreenWidth, 
						random.nextFloat()*mScreenHeight,
						Y_SPEED + 5 + 7 * random.nextFloat(), -1));
				rainCount++;
			}
		}
	}
	
	private void drawParticle(Canvas canvas, Paint mPaint) {
		mPaint.setAntiAlias(true);
	    mPaint.setFilterBitmap(true);
	    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
		canvas.drawPaint(mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); 
        for(int i = 0; i < particleList.size(); i++) {
        	Particle particle = particleList.get(i);
        	canvas.drawBitmap(bitmapList.get(particle._bitmapIndex), particle.position().x, particle.position().y, mPaint);
        }
	}
	
	private void particleMove(Particle particle) {
		// A reset uses the same speed expressions as spawning: [35, 42) for rain and [30, 37) for
		// hailstones. This drops any speed gained through aspeed(), while speed().x is kept.
		if(particle.position().x > mScreenWidth || particle.position().y > mScreenHeight) {
			if (particle._bitmapIndex < NUM_RAIN_BITMAP) {
				particle.position().y = 0;
	        	particle.position().x = random.nextFloat()*mScreenWidth; 
	        	particle.speed().y = Y_SPEED + 5 + random.nextFloat() * 7;
			}else{
				particle.position().y = 0;
	        	particle.position().x = random.nextFloat()*mScreenWidth; 
	        	particle.speed().y = Y_SPEED + random.nextFloat() * 7;
			}
        }
		particle.position().x += particle.speed().x;
		particle.position().y += particle.speed().y;
		particle.speed().y += particle.aspeed().y;
	}

	@Override
	protected void onResourceLoad() {
		loadImage();
		addRandomParticle();
	}

	@Override
	public int getWeatherEffectType() {
		return WeatherEffectType.RAIN_HAILSTONE_DAY_EFFECT;
	}

	@Override
	public int getEffectBackground() {
		// This is the only effect here that returns a drawable id instead of 0.
		return R.drawable.rain_snow_bg;
	}

	@Override
	public long getDelayInterval() {
		return 15;
	}

	@Override
	public void onWeatherEffectClear() {
		if (bitmapList != null && bitmapList.size() > 0) {
			for (Bitmap bitmap : bitmapList) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
}

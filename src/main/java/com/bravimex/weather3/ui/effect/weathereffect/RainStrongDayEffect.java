/*
 * Animates heavy rain over the whole screen. Seventy drops are laid out once with random bitmaps,
 * positions and speeds of 35 to 42; each frame clears the canvas, draws every drop and then moves
 * each straight down. A drop whose position passes the right or bottom edge goes back to the top
 * at a new random x.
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

public class RainStrongDayEffect extends WeatherEffect {

	/**
	 * Drops created by addRandomRain; it appends, so each call adds seventy more.
	 */
	private static final int NUM_RAIN = 70;
	private static final int NUM_BITMAP = 5;
    private static Random random = new Random();
    private ArrayList<Rain> particleList = new ArrayList<Rain>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    
    public RainStrongDayEffect(Context context) {
        super(context);
        getScreenSize();
    }

    private void loadImage () {
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain1));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain2));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain3));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain4));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain5));
    }
    
    /**
     * The random index 0..4 pairs with the five bitmaps of loadImage; the speed value is 35 plus
     * up to 7.
     */
    private void addRandomRain () {
        for (int i = 0; i < NUM_RAIN; i++) {
        	particleList.add(new Rain(random.nextInt(NUM_BITMAP),random.nextFloat()*mScreenWidth,
            		random.nextFloat()*mScreenHeight,35.0f+7.0f*random.nextFloat(),-1L));
        }
    }
    
    private void drawRain (Canvas c, Paint p) {
    	
	    p.setAntiAlias(true);
	    p.setFilterBitmap(true);

	    // CLEAR mode wipes the canvas to transparent so drops leave no trail; SRC_OVER is restored
	    // before drawing.
	    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    c.drawPaint(p);
	    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

	    for (int i = 0; i < particleList.size(); i++) {
	        Rain part = particleList.get(i);
	        c.drawBitmap(bitmapList.get(part._bitmapIndex),part.position().x,part.position().y,p);
        }
    }
    
    /**
     * Only y changes, so x stays where the last reset put it; after a reset y is 0 and gains one
     * speed step in the same call.
     */
    private void RainDown (Rain rain) {
    	if (rain.position().x > mScreenWidth || rain.position().y > mScreenHeight) {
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
	public void onDraw(Canvas c) {}
	
	@Override
	public void onDraw(Canvas c, Paint p) {
        if (c == null || p == null) {
        	return;
        }
        
		drawRain(c,p);
		// Moving after drawing means each frame shows the positions from the previous step.
		for (int i = 0; i < particleList.size(); i++) {
	        Rain rain = particleList.get(i);
	        RainDown(rain);
        }
	}
	
	@Override
	public int getWeatherEffectType() {
		return WeatherEffectType.RAIN_STRONG_DAY_EFFECT;
	}
	
	@Override
	public int getEffectBackground() {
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

/*
 * Animates falling rain and snow together over the whole screen. Sixty particles are created once,
 * each picking one of nine bitmaps at random: indices 0 to 4 make rain drops with a speed of 35 to
 * 42 and indices 5 to 8 make snow flakes. Each frame the canvas is cleared, every particle is
 * drawn, then each is moved by its speed. A particle past the right or bottom edge returns to the
 * top at a random x.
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
import com.bravimex.weather3.ui.effect.particle.Particle;
import com.bravimex.weather3.ui.effect.particle.Rain;
import com.bravimex.weather3.ui.effect.particle.Snow;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Random;

public class RainSnowDayEffect extends WeatherEffect {
	/**
	 * Total particles; each is rain or snow by one random draw, so on average five ninths are
	 * rain.
	 */
	private static final int NUM_PARTICLE = 60;
	private static final int NUM_RAIN_BITMAP = 5;
	/**
	 * Snow bitmaps sit after the five rain bitmaps in bitmapList, at indices 5 to 8.
	 */
	private static final int NUM_SNOW_BITMAP = 4;
    private static Random random = new Random();
    private ArrayList<Particle> particleList = new ArrayList<Particle>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    
    public RainSnowDayEffect(Context context) {
        super(context);
        getScreenSize();
    }

    /**
     * Order matters: particle bitmap indices 0 to 4 select the rain images and 5 to 8 the snow
     * images.
     */
    private void loadImage () {
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain1));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain2));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain3));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain4));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain5));
   	
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.snow1));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.snow2));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.snow3));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.snow4));
    }
    
    private void addRandomParticle () {
        for (int i = 0; i < NUM_PARTICLE; i++) {
        	// One draw picks both kind and bitmap; e.g. 3 gives a rain drop with bitmap 3, 7 gives
        	// a snow flake with bitmap 7.
        	int particleNum = random.nextInt(NUM_RAIN_BITMAP+NUM_SNOW_BITMAP);
        	if (particleNum < NUM_RAIN_BITMAP) {
        		particleList.add(new Rain(particleNum,random.nextFloat()*mScreenWidth,
        				random.nextFloat()*mScreenHeight,35.0f+7.0f*random.nextFloat(),-1L));
        	} else {
        		// 1 - 2 * nextFloat() lies in (-1, 1], passed with 2.0 as the flake's last two
        		// arguments.
        		particleList.add(new Snow(particleNum,random.nextFloat()*mScreenWidth,
        				random.nextFloat()*mScreenHeight,1.0f-random.nextFloat()*2.0f,2.0f));
        	}
        }
    }
    
    private void drawParticle (Canvas c, Paint p) {
    	
	    p.setAntiAlias(true);
	    p.setFilterBitmap(true);
	    
	    // CLEAR mode wipes the canvas to transparent each frame so particles leave no trail;
	    // SRC_OVER is restored before drawing them.
	    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    c.drawPaint(p);
	    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

	    for (int i = 0; i < particleList.size(); i++) {
	        Particle part = particleList.get(i);
	        c.drawBitmap(bitmapList.get(part._bitmapIndex),part.position().x,part.position().y,p);
        }
    }
    
    /**
     * A particle past the right or bottom edge moves to y 0 at a random x before its step, so it
     * reappears one speed step below the top.
     */
    private void particleMove (Particle particle) {
    	if (particle.position().x > mScreenWidth || particle.position().y > mScreenHeight) {
			particle.position().y = 0;
		    particle.position().x = random.nextFloat()*mScreenWidth;
        }
    	particle.position().x += particle.speed().x;
		particle.position().y += particle.speed().y;
    }
    
    @Override
    protected void onResourceLoad() {
        loadImage();
        addRandomParticle();
    }

	@Override
	public void onDraw(Canvas c) {}
	
	@Override
	public void onDraw(Canvas c, Paint p) {
        if (c == null || p == null) {
        	return;
        }
        
		// All particles are drawn before any moves, so a frame shows one consistent set of
		// positions.
		drawParticle(c,p);
		for (int i = 0; i < particleList.size(); i++) {
	        Particle particle = particleList.get(i);
	        particleMove(particle);
        }
	}
	
	@Override
	public int getWeatherEffectType() {
		return WeatherEffectType.RAIN_SNOW_DAY_EFFECT;
	}
	
	@Override
	public int getEffectBackground() {
		return R.drawable.rain_snow_bg;
	}
	
	@Override
	public long getDelayInterval() {
		return 0;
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

/*
 * Animates endless rain in the upper half of the screen, with ripples where drops land. Each
 * onDraw clears the canvas, draws the thirty drop bitmaps and the ripple ovals, then moves the
 * drops down and grows and fades the ripples. A drop passing the lower bound returns near the top
 * at a new x and, one time in fifteen, leaves a white ripple that fades over about fifty frames.
 * Drops are never removed, so the rain never stops on its own.
 */
package com.bravimex.weather3.ui.effect.weathereffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bravimex.weather3.R;
import com.bravimex.weather3.ui.effect.particle.Rain;
import com.bravimex.weather3.ui.effect.particle.RainRipple;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class RainSmallDayEffect extends WeatherEffect {

	/**
	 * Drops added by each addRandomRain call; the list is not cleared there, so a second call
	 * would add thirty more.
	 */
	private static final int NUM_RAIN = 30;
	private static final int NUM_BITMAP = 5;
    private static Random random = new Random();
    private ArrayList<Rain> rainList = new ArrayList<Rain>();
	private ArrayList<RainRipple> rainRippleList = new ArrayList<RainRipple>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Lower bound for drops, half the screen height, set once in the constructor after
     * getScreenSize.
     */
    private float mDrawRainHeight;
    
    //RainRipple's attributes
    private static final float RAIN_RIPPLE_RATIO = 2.5f;
    private static final int RAIN_RIPPLE_START_WIDTH = 50;
    private static final int RAIN_RIPPLE_START_HEIGHT = (int)(RAIN_RIPPLE_START_WIDTH/RAIN_RIPPLE_RATIO);
    private static final int RAIN_RIPPLE_END_WIDTH = 100;
    private static final int RAIN_RIPPLE_END_HEIGHT = (int)(RAIN_RIPPLE_END_WIDTH/RAIN_RIPPLE_RATIO);
    private static final float RAIN_RIPPLE_INCREASE_WIDTH = 1f;
    private static final int RAIN_RIPPLE_START_ALPHA = 120;
    private static final int RAIN_RIPPLE_END_ALPHA = 0;
    private static final int RAIN_RIPPLE_WIDTH = 3;
    /**
     * A drop reaching the bound spawns a ripple when nextInt(15) == 1, one time in fifteen.
     */
    private static final int RAIN_RIPPLE_PROBABILITY = 15;
	
	/**
	 * Each drop's speed value is 15 plus up to 5, so between 15 and 20.
	 */
	private static final float RAIN_BASIC_SPEED = 15.0f;
	private static final float RAIN_DIFFERENT_SPEED = 5.0f;
	
	/**
	 * Paint alpha as a 0..1 fraction, read at the start of each frame to dim ripples along with
	 * the caller's paint.
	 */
	private float mAlphaRatio;
	
    public RainSmallDayEffect(Context context) {
        super(context);
        getScreenSize();
        mDrawRainHeight = mScreenHeight/2.0f;
    }

    private void loadImage () {
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain1));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain2));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain3));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain4));
    	bitmapList.add(BitmapFactory.decodeResource(mResources,R.drawable.rain5));
    }
    
    /**
     * Appends thirty drops at random positions above the bound, each with a bitmap index in 0..4
     * to match the five bitmaps loadImage decodes.
     */
    private void addRandomRain () {
        for (int i = 0; i < NUM_RAIN; i++) {
        	rainList.add(new Rain(random.nextInt(NUM_BITMAP),random.nextFloat()*mScreenWidth,
            		              random.nextFloat()*mDrawRainHeight,RAIN_BASIC_SPEED+random.nextFloat()*RAIN_DIFFERENT_SPEED,-1L));
        }
    }
    
    /**
     * Drawing the paint in CLEAR mode wipes the canvas to transparent; SRC_OVER is then restored
     * so later drawing blends normally.
     */
    private void clearRain(Canvas c, Paint p) {
    	p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
 	    c.drawPaint(p);
 	    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }
    
    private void drawRain (Canvas c, Paint p) {
    	
	    p.setAntiAlias(true);
	    p.setFilterBitmap(true);

	    clearRain(c,p);
	    
	    for (Rain rain : rainList) {
	    	c.drawBitmap(bitmapList.get(rain._bitmapIndex),rain.position().x,rain.position().y,p);
        }
    }
    
    /**
     * Each drop moves down by its speed; one past the right edge or the bound may first spawn a
     * ripple at its x and lower edge, then goes back near the top at a random x.
     */
    private void rainDown () {
    	for (Rain rain : rainList) {
    		if (rain.position().x > mScreenWidth || rain.position().y > mDrawRainHeight) {
    			//加入渐变效果
    			if (random.nextInt(RAIN_RIPPLE_PROBABILITY) == 1 ) {
    				float x = rain.position().x;
    				float y = rain.position().y;
    				float height = y + (bitmapList.get(rain._bitmapIndex)).getHeight();
    				RainRipple rainRipple = new RainRipple(RAIN_RIPPLE_START_WIDTH,RAIN_RIPPLE_START_HEIGHT,x,height);
    				rainRipple.color().a = RAIN_RIPPLE_START_ALPHA;
    				rainRippleList.add(rainRipple);
    			}
    			rain.position().x = random.nextFloat()*mScreenWidth;
    		    // Setting y to the speed puts the drop one step below the top edge.
    		    rain.position().y = rain.speed().y;
            }
            else
            	rain.position().y += rain.speed().y;
    	}
    }
    
    private void drawRainRipple (Canvas c, Paint p) {
 	    p.setAntiAlias(true);
 	    p.setStyle(Paint.Style.STROKE);
 	    p.setColor(Color.WHITE);
 	    p.setStrokeWidth(RAIN_RIPPLE_WIDTH);
        
 	    for(RainRipple rainRipple : rainRippleList) {
 	    	// setColor(WHITE) made the paint opaque, so each ripple's alpha is reapplied per oval;
 	    	// e.g. 120 at paint alpha 255 stays 120.
 	    	p.setAlpha((int)(rainRipple.color().a * mAlphaRatio));
 		    RectF rect = new RectF(rainRipple.position().x,rainRipple.position().y,rainRipple.position().x + rainRipple.rippleSize().width, rainRipple.position().y + rainRipple.rippleSize().height);
            c.drawOval(rect, p);
     	}
    }
    
    /**
     * Each frame a ripple widens by 1, its height follows at width / 2.5 and its alpha drops by
     * 120 / 50 = 2.4; from 50 wide it reaches its end size and zero alpha after about 50 frames
     * and is removed through the iterator.
     */
    private void rainRippleDisappear () {
    	for (Iterator<RainRipple> it = rainRippleList.iterator(); it.hasNext();) {
    		RainRipple rainRipple = it.next();
    		if (rainRipple.rippleSize().width < RAIN_RIPPLE_END_WIDTH && rainRipple.rippleSize().height < RAIN_RIPPLE_END_HEIGHT && rainRipple.color().a > RAIN_RIPPLE_END_ALPHA) {
    			rainRipple.color().a -= (RAIN_RIPPLE_START_ALPHA - RAIN_RIPPLE_END_ALPHA) / ((RAIN_RIPPLE_END_WIDTH - RAIN_RIPPLE_START_WIDTH) / RAIN_RIPPLE_INCREASE_WIDTH);
    			rainRipple.rippleSize().width += RAIN_RIPPLE_INCREASE_WIDTH;
    			rainRipple.rippleSize().height = (int) (rainRipple.rippleSize().width/RAIN_RIPPLE_RATIO);
    			
    			// Recentring on centerPoint keeps the oval growing evenly around where the drop
    			// landed.
    			rainRipple.position().x = rainRipple.centerPoint().x - rainRipple.rippleSize().width/2;
    			rainRipple.position().y = rainRipple.centerPoint().y - rainRipple.rippleSize().height/2;
    			
    		} else {
    			it.remove();
    		}
    	}
    }
    
    /**
     * Bitmaps are decoded before drops are laid out, since drawRain and rainDown index into
     * bitmapList.
     */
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
        
        // Read before drawRainRipple changes the paint's colour and alpha.
        mAlphaRatio = (float)(p.getAlpha())/255.0f;
        
		// Drawing before advancing means each frame shows the positions computed on the previous
		// one.
		drawRain(c,p);
        drawRainRipple(c,p);
        
        rainDown();
        rainRippleDisappear();
	}
	
	@Override
	public int getWeatherEffectType() {
		return WeatherEffectType.RAIN_SMALL_DAY_EFFECT;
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
		if (bitmapList != null && bitmapList.size() > 0) {
			for (Bitmap bitmap : bitmapList) {
				if (bitmap != null && !bitmap.isRecycled()) {
				    bitmap.recycle();
				}
			}
		}
	}
}

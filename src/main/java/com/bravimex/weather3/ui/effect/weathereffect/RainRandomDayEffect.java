/*
 * Animates light rain in the upper half of the screen that stops on its own and then starts again.
 * Thirty drop bitmaps fall each frame; a drop passing the lower bound goes back near the top and
 * sometimes leaves a white oval ripple that widens and fades. Ten seconds after the drops were
 * laid out, drops reaching the bound are removed instead. Once no drops and no ripples remain,
 * onDraw only clears the canvas and stamps the stop time. canvasFinishCallback then pauses the
 * effect and, two seconds after that stamp, lays out a new set of drops.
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

public class RainRandomDayEffect extends WeatherEffect {

	/**
	 * Drops laid out by each addRandomRain call; the list is cleared first, so it never holds more
	 * than this.
	 */
	private static final int NUM_RAIN = 30;
	/**
	 * Drop bitmap indices come from nextInt(5), so this must match the five bitmaps loadImage
	 * decodes.
	 */
	private static final int NUM_BITMAP = 5;
    private static Random random = new Random();
    private ArrayList<Rain> rainList = new ArrayList<Rain>();
	private ArrayList<RainRipple> rainRippleList = new ArrayList<RainRipple>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Lower bound for drops, half the screen height; drops start above it and are recycled or
     * removed once their position passes it.
     */
    private float mDrawRainHeight;
    
    //RainRipple's attributes
    private static final float RAIN_RIPPLE_RATIO = 2.5f;
    private static final int RAIN_RIPPLE_START_WIDTH = 50;
    /**
     * (int)(50 / 2.5) = 20; ripples keep the 2.5 width-to-height ratio as they grow, ending at 100
     * by 40.
     */
    private static final int RAIN_RIPPLE_START_HEIGHT = (int)(RAIN_RIPPLE_START_WIDTH/RAIN_RIPPLE_RATIO);
    private static final int RAIN_RIPPLE_END_WIDTH = 100;
    private static final int RAIN_RIPPLE_END_HEIGHT = (int)(RAIN_RIPPLE_END_WIDTH/RAIN_RIPPLE_RATIO);
    private static final float RAIN_RIPPLE_INCREASE_WIDTH = 1f;
    private static final int RAIN_RIPPLE_START_ALPHA = 120;
    private static final int RAIN_RIPPLE_END_ALPHA = 0;
    private static final int RAIN_RIPPLE_WIDTH = 3;
    /**
     * A drop reaching the bound spawns a ripple when nextInt(15) returns 1, a chance of one in
     * fifteen.
     */
    private static final int RAIN_RIPPLE_PROBABILITY = 15;
    /**
     * Milliseconds after addRandomRain during which drops are recycled; after that they are
     * removed as they reach the bound.
     */
    private static final int RAIN_KEEP_TIME = 10000;
    /**
     * Milliseconds from the stop stamp to the next refill, checked in canvasFinishCallback.
     */
    private static final int RAIN_PAUSE_TIME = 2000;
	
	private static final float RAIN_BASIC_SPEED = 10.0f;
	private static final float RAIN_DIFFERENT_SPEED = 5.0f;
	
	private float mAlphaRatio;
	private long mRainStartTime;
	/**
	 * Zero after addRandomRain; set by onDraw on every frame where both lists are empty.
	 */
	private long mRainStopTime;
	/**
	 * Set by onWeatherEffectReset and consumed by the next onDraw that still has drops or ripples.
	 */
	private boolean mIsReset;
	private boolean mIsPaused;
	
    public RainRandomDayEffect(Context context) {
        super(context);
        // Screen size must be known here because the drop bound is taken from mScreenHeight.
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
     * Replaces the drops with thirty new ones at random positions above the bound, each with a
     * random bitmap and a value of 10 plus up to 5 from the speed constants, then opens the
     * ten-second keep window and zeroes the stop time.
     */
    private void addRandomRain () {
    	rainList.clear();
        for (int i = 0; i < NUM_RAIN; i++) {
        	rainList.add(new Rain(random.nextInt(NUM_BITMAP),random.nextFloat()*mScreenWidth,
            		              random.nextFloat()*mDrawRainHeight,RAIN_BASIC_SPEED+random.nextFloat()*RAIN_DIFFERENT_SPEED,-1L));
        }
        mRainStartTime = System.currentTimeMillis();
        mRainStopTime = 0;
    }

    @Override
	public void onDraw(Canvas c) {}
    
    @Override
	public void onDraw(Canvas c, Paint p) {
    	if (c == null || p == null) {
    		return;
    	}
    	
    	// Read before drawRainRipple changes the paint; e.g. paint alpha 128 gives about 0.5, so a
    	// fresh ripple of alpha 120 is drawn at about 60.
    	mAlphaRatio = (float)(p.getAlpha())/255.0f;
    	// Both lists empty is the stop phase: the canvas stays blank and the stamp is refreshed
    	// each such frame, and the two-second pause is measured from it.
    	if (rainList.size() == 0 && rainRippleList.size() == 0) {
    		clearRain(c,p);
    		mRainStopTime = System.currentTimeMillis();
    	} else {
    		// A reset takes effect only on a frame that still has drops or ripples; ripples
    		// already showing are kept.
    		if (mIsReset) {
    			addRandomRain();
    			mIsReset = false;
    		}
 		    drawRain(c,p);
            drawRainRipple(c,p);
            
            rainDown();
            rainRippleDisappear();
    	}
    }
    
    /**
     * Drawing the paint in CLEAR mode wipes the whole canvas to transparent; SRC_OVER is restored
     * so later bitmaps and ovals blend normally.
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
     * Drops reaching the right edge or the bound are removed once the keep time is over; before
     * that they may leave a ripple and are sent back near the top at a new random x.
     */
    private void rainDown () {
    	for (Iterator<Rain> it = rainList.iterator(); it.hasNext();) {
    		Rain rain = it.next();
    		if (rain.position().x > mScreenWidth || rain.position().y > mDrawRainHeight) {
    			if (isRainStop() == true) {
    				// Removing through the iterator lets the list shrink during the loop without a
    				// ConcurrentModificationException.
    				it.remove();
    				continue;
    			}
    			
    			//加入渐变效果
    			if (random.nextInt(RAIN_RIPPLE_PROBABILITY) == 1 ) {
    				float x = rain.position().x;
    				float y = rain.position().y;
    				// The ripple is placed at the drop's x and lower edge, y plus its bitmap
    				// height.
    				float height = y + (bitmapList.get(rain._bitmapIndex)).getHeight();
    				RainRipple rainRipple = new RainRipple(RAIN_RIPPLE_START_WIDTH,RAIN_RIPPLE_START_HEIGHT,x,height);
    				rainRipple.color().a = RAIN_RIPPLE_START_ALPHA;
    				rainRippleList.add(rainRipple);
    			}
    			
    			rain.position().x = random.nextFloat()*mScreenWidth;
    			// Setting y to the speed puts the drop one step below the top edge instead of at
    			// zero.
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
 	    	// setColor(WHITE) made the paint opaque, so each ripple's own alpha is reapplied here,
 	    	// scaled by the frame's ratio.
 	    	p.setAlpha((int)(rainRipple.color().a * mAlphaRatio));
 		    RectF rect = new RectF(rainRipple.position().x,rainRipple.position().y,rainRipple.position().x + rainRipple.rippleSize().width, rainRipple.position().y + rainRipple.rippleSize().height);
            c.drawOval(rect, p);
     	}
    }
    
    /**
     * Each frame a ripple widens by 1, its height follows at width / 2.5 and its alpha drops by
     * 120 / ((100 - 50) / 1) = 2.4; from 50 wide it runs out of width and alpha after about 50
     * frames and is removed.
     */
    private void rainRippleDisappear () {
    	for (Iterator<RainRipple> it = rainRippleList.iterator(); it.hasNext();) {
    		RainRipple rainRipple = it.next();
    		if (rainRipple.rippleSize().width < RAIN_RIPPLE_END_WIDTH && rainRipple.rippleSize().height < RAIN_RIPPLE_END_HEIGHT && rainRipple.color().a > RAIN_RIPPLE_END_ALPHA) {
    			rainRipple.color().a -= (RAIN_RIPPLE_START_ALPHA - RAIN_RIPPLE_END_ALPHA) / ((RAIN_RIPPLE_END_WIDTH - RAIN_RIPPLE_START_WIDTH) / RAIN_RIPPLE_INCREASE_WIDTH);
    			rainRipple.rippleSize().width += RAIN_RIPPLE_INCREASE_WIDTH;
    			rainRipple.rippleSize().height = (int) (rainRipple.rippleSize().width/RAIN_RIPPLE_RATIO);
    			
    			// Recentring on centerPoint keeps the oval growing evenly around the spot where
    			// the drop landed.
    			rainRipple.position().x = rainRipple.centerPoint().x - rainRipple.rippleSize().width/2;
    			rainRipple.position().y = rainRipple.centerPoint().y - rainRipple.rippleSize().height/2;
    			
    		} else {
    			it.remove();
    		}
    	}
    }
    
    /**
     * True only once addRandomRain has set a start time and more than ten seconds have passed
     * since.
     */
    private boolean isRainStop () {
    	boolean isRainStop = false;
    	long currentTime = System.currentTimeMillis();
    	if (mRainStartTime > 0 && currentTime - mRainStartTime > RAIN_KEEP_TIME) {
    		isRainStop = true;
    	}
    	return isRainStop;
    }
    @Override
    protected void onResourceLoad() {
    	mIsPaused = false;
    	mIsReset = false;
    	loadImage();
        addRandomRain();
    }

	@Override
	public int getWeatherEffectType() {
		return WeatherEffectType.RAIN_RANDOM_DAY_EFFECT;
	}
	
	@Override
	public int getEffectBackground() {
		return 0;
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
    
    
    @Override
	public boolean isPause() {
		return mIsPaused;
	}

	/**
	 * After a frame, a set stop stamp switches the effect to paused; a later call more than two
	 * seconds past the stamp lays out new drops and resumes.
	 */
	@Override
	public void canvasFinishCallback() {
		if (mIsPaused) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - mRainStopTime > RAIN_PAUSE_TIME) {
				addRandomRain();
				mIsPaused = false;
			}
		} else {
			if (mRainStopTime > 0) {
				mIsPaused = true;
			}
		}
	}

	/**
	 * Only flags the reset; the drops are relaid by the next onDraw that still has drops or
	 * ripples.
	 */
	@Override
	public void onWeatherEffectReset() {
		mIsReset = true;
	}
}

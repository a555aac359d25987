/*
 * Draws a field of twinkling stars drifting slowly downward: NUM_STAR particles, each using one of
 * NUM_BITMAP images, spawned in the top half of the screen. Each frame clears the canvas and draws
 * every star at its stored alpha scaled by the view's fade. It then advances each star's alpha and
 * position, respawning any star that left the screen or outlived its life. The random flag chosen
 * per star sets both its horizontal direction and whether it fades out or fades in over its life.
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
import com.bravimex.weather3.ui.effect.particle.Star;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Random;

public class ClearNightEffect extends WeatherEffect{
	
	private ArrayList<Star> particleList = new ArrayList<Star>();
	/**
	 * Shared by all instances.
	 */
	private static Random random = new Random();

	private final static int NUM_STAR = 40;
	private final static int NUM_BITMAP = 4;
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Height of the spawn band: the top half of the screen.
	 */
	private float mStarAreaHeight;
	/**
	 * Pixels per frame; each star gets between 1x and 2x these speeds.
	 */
	private final static float SPEED_X = 0.01f;
	private final static float SPEED_Y = 0.02f;
	/**
	 * Star life in ms; each star gets between LIFE and 2 * LIFE.
	 */
	private final static float LIFE = 5000.0f;
	private float mAlphaRatio;
	
	public ClearNightEffect(Context context) {
		super(context);
		getScreenSize();
		mStarAreaHeight = mScreenHeight / 2.0f;
	}
	
	public void loadImage(){
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.star1));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.star2));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.star3));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.star4));
	}
	
	public void addRandomStar(){
		for(int i = 0; i < NUM_STAR; i++){
			// A true flag gives a rightward drift and a fade-out from full alpha; a false flag
			// gives a leftward drift and a fade-in from zero.
			int index = random.nextInt(NUM_BITMAP);
			boolean flag = random.nextBoolean();
			if(flag){
				particleList.add(new Star(i, index, random.nextFloat() * mScreenWidth,
                        random.nextFloat() * mStarAreaHeight, SPEED_X * (1.0f + random.nextFloat()), 
                        SPEED_Y * (1.0f + random.nextFloat()), System.currentTimeMillis(),
               (long)(LIFE + LIFE * random.nextFloat()), flag));
			}else{
				particleList.add(new Star(i, index, random.nextFloat() * mScreenWidth,
                        random.nextFloat() * mStarAreaHeight, -SPEED_X * (1.0f + random.nextFloat()), 
                        SPEED_Y * (1.0f + random.nextFloat()), System.currentTimeMillis(),
                        (long)(LIFE + LIFE * random.nextFloat()), flag));
			}
		}
	}
	
	public void drawStar(Canvas canvas, Paint paint){

		paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        //paint the background transparent
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		
		for(int i = 0; i < particleList.size(); i++){
			Star star = particleList.get(i);
			// Alpha is set per star, so the fade ratio must be taken from the paint before this
			// loop.
			paint.setAlpha((int)(star.color().a * mAlphaRatio));
			canvas.drawBitmap(bitmapList.get(star._bitmapIndex), star.position().x, star.position().y, paint);
		}

	}
	
	private void starDown(Star star){
		long currentTime = System.currentTimeMillis();
		//if the star is out of the screen or its life is over, respawn it
		if(star.position().x < 0 || star.position().y < 0 || star.position().x > mScreenWidth 
				|| star.position().y > mScreenHeight || currentTime - star._borntime > star._life){
			star.position().x = random.nextFloat() * mScreenWidth;
			star.position().y = random.nextFloat() * mStarAreaHeight;
			star._borntime = System.currentTimeMillis();
			star._life = (long)(LIFE + LIFE * random.nextFloat());
			// A respawned star restarts at full alpha if it fades out, and at zero if it fades in.
			if(star._visbile){
				star.color().a = 255;
			}else{
				star.color().a = 0;
			}
		}
		
		if(star._visbile){
			// Alpha follows age/life linearly: with a life of 8000 ms at age 2000, it is 191 when
			// fading out and 63 when fading in.
			star.color().a = (short)((1-((double)currentTime - star._borntime) / (double)star._life) * 255);
		}else{
			star.color().a = (short)((((double)currentTime - star._borntime) / (double)star._life) * 255);
		}
		
		// Moves one step per frame, with y always moving downward.
		star.position().x += star.speed().x;
		star.position().y += star.speed().y;
	}

	@Override
	public void onDraw(Canvas canvas) {
		
	}

	@Override
	public void onDraw(Canvas canvas, Paint paint) {
		if(canvas != null && paint != null){
			// Stars are drawn before they advance, so each frame shows the state computed in the
			// previous one.
			mAlphaRatio = paint.getAlpha() / 255.0f;
			drawStar(canvas, paint);
			for(int i = 0; i < particleList.size(); i++){
				Star star = particleList.get(i);
				starDown(star);
			}
		}
	}

	@Override
	protected void onResourceLoad() {
		// Images must be loaded before the stars, because each star's _bitmapIndex indexes into
		// bitmapList.
		loadImage();
		addRandomStar();
	}

	@Override
	public int getWeatherEffectType() {
		return WeatherEffectType.CLEAR_NIGHT_EFFECT;
	}

	@Override
	public int getEffectBackground() {
		return 0;
	}

	@Override
	public long getDelayInterval() {
		// A 30 ms sleep between frames, which also fixes the drift and fade speeds in real time.
		return 30;
	}

	@Override
	public void onWeatherEffectClear() {
		// Recycled bitmaps stay in the list.
		if(bitmapList != null && bitmapList.size() > 0){
			for(Bitmap bitmap : bitmapList){
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}
	}

}

/*
 * Animates hailstones falling across the upper half of the screen. onResourceLoad decodes four
 * bitmaps first and then spawns ten stones, each of whose random bitmap index must be within that
 * list. Each onDraw(Canvas, Paint) call clears the canvas, draws every stone with its alpha scaled
 * by the paint's alpha, and only then advances every stone, so a move shows on the next frame. A
 * stone that passes the right edge or half the screen height is sent back to the top.
 * onWeatherEffectClear recycles the bitmaps, so onDraw must not run after it.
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
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Random;

public class HailStoneDayEffect extends WeatherEffect{
	
	private static final int NUM_HAILSTONE = 10;
	private static final int NUM_BITMAP = 4;
	/**
	 * Spawning multiplies this by a factor in (-1, 1], so a value of 0 gives every stone zero
	 * horizontal speed.
	 */
	private static final int X_SPEED = 0;//随机
	private static final int Y_SPEED = 30;
	private static final float A_SPEED_Y = 0f;
	
	private static Random random = new Random();
	
	private float mAlphaRatio;
	
	private ArrayList<HailStone> particleList = new ArrayList<HailStone>();
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

	public HailStoneDayEffect(Context context) {
		super(context);
		getScreenSize();
	}

	@Override
	public void onDraw(Canvas canvas) {
		
	}
	
	@Override
	public void onDraw(Canvas canvas, Paint mPaint){
		if(canvas != null && mPaint != null){
			// The caller's alpha is captured as a 0..1 factor before drawHailStone overwrites the
			// alpha for each stone. For example, alpha 204 gives 0.8, so a stone whose color().a
			// is 255 is drawn at 204.
			mAlphaRatio = mPaint.getAlpha() / 255f;
			drawHailStone(canvas, mPaint);
			for (int i = 0; i < particleList.size(); i++) {
				HailStone hailstone = particleList.get(i);
				hailStoneDown(hailstone);
			}
		}
	}

	private void drawHailStone(Canvas canvas,Paint mPaint) {
		mPaint.setAntiAlias(true);
	    mPaint.setFilterBitmap(true);
	    // CLEAR wipes the whole canvas to transparent so the last frame's stones disappear.
	    // SRC_OVER is restored before the stones are composited on top.
	    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
		canvas.drawPaint(mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); 
        for(int i = 0;i < particleList.size();i++) {
        	HailStone hailstone = particleList.get(i);
        	mPaint.setAlpha((int) (hailstone.color().a * mAlphaRatio));
        	canvas.drawBitmap(bitmapList.get(hailstone._bitmapIndex), hailstone.position().x,
        			hailstone.position().y, mPaint);
        }
	}

	private void hailStoneDown(HailStone hailstone) {
		// The limit of mScreenHeight/2 matches the spawn band [0, height/2), so stones stay in the
		// upper half. The new speed lies in [30, 60) because Y_SPEED is 30, and with A_SPEED_Y at
		// 0 it stays constant until the next reset.
		if(hailstone.position().x > mScreenWidth || hailstone.position().y > mScreenHeight/2.0f) {
        	hailstone.position().y = 0;
        	hailstone.position().x = random.nextFloat()*mScreenWidth; 
        	hailstone.speed().y = (1 + random.nextFloat()) * Y_SPEED;
        	hailstone.color().a = 255;
        	hailstone._disappearstart = -1;            	
        }
		hailstone.position().x += hailstone.speed().x;
		hailstone.position().y += hailstone.speed().y;
		hailstone.speed().y += hailstone.aspeed().y;
	}
	
	private void loadImage() {
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.hailstone1));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.hailstone2));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.hailstone3));
		bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.hailstone4));
	}

	private void addRandomHailStone() {
		for(int i = 0; i < NUM_HAILSTONE; i++) {
			particleList.add(new HailStone(random.nextInt(NUM_BITMAP), 
					random.nextFloat()*mScreenWidth, 
					random.nextFloat()*(mScreenHeight/2.0f), 
					(1 - random.nextFloat()*2) * X_SPEED,
					(1 + random.nextFloat()) * Y_SPEED,
					A_SPEED_Y, (0.75f + 0.125f*random.nextFloat())*(mScreenHeight/2.0f)));
		}
	}

	@Override
	protected void onResourceLoad() {
		loadImage();
		addRandomHailStone();
	}

	@Override
	public int getWeatherEffectType() {
		return WeatherEffectType.HAILSTONE_DAY_EFFECT;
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

/*
 * Scrolls two copies of a fog bitmap rightward as a continuous strip along the top of the screen.
 * onResourceLoad must call loadImage before addRandomHaze, because the tiles are placed using
 * X_START and bitmapWidth. fogMove expects exactly two tiles in particleList. Each onDraw clears
 * the canvas, draws both tiles, and then shifts them by X_SPEED.
 */
package com.bravimex.weather3.ui.effect.weathereffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.SurfaceView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.ui.effect.particle.Fog;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;

public class HazeDayEffect extends WeatherEffect{
	private static float X_START;
	private static final float Y_START =  0 - 0f;
	
	private static final float X_SPEED = 5f;
	private final int offset = (int)(Y_START);
	
	private int bitmapWidth = 0;
	
	private Bitmap fogBitmap = null;
	private ArrayList<Fog> particleList = new ArrayList<Fog>();
	
	static {
		X_START = - 0f;
	}
	
	public HazeDayEffect(Context context, SurfaceView surfaceview) {
		super(context, surfaceview);
		getScreenSize();
	}
	
	private void loadImage() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only fills in outWidth and outHeight, so the scale can be chosen
		// before any pixels are allocated.
		options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mResources, R.drawable.fog, options);
        /**
         * 调整图片大小
         */
        double heightScale = (double)options.outHeight / (double)(mScreenHeight / 2.0f);
        double widthScale = (double)options.outWidth / (double)mScreenWidth;
        // The smaller ratio is used, and decoding scales by inTargetDensity/inDensity, which is
        // about 1/scale. This makes the bitmap cover at least the screen width and half the screen
        // height. Example: a 2160x1200 source on a 1080x1920 screen gives ratios of 2.0 and 1.25,
        // so scale is 1.25 and the result is 1728x960.
        double scale = heightScale > widthScale ? widthScale : heightScale;
        options.inScaled = true;
        options.inDensity = (int) (mDensity * scale);
        options.inTargetDensity = mDensity;
        options.inJustDecodeBounds = false;
        fogBitmap = BitmapFactory.decodeResource(mResources, R.drawable.fog, options);
        // X_START lines tile 0's right edge up with the screen's right edge, for example 1080 -
        // 1728 = -648. Because the field is static, every instance shares the value from the most
        // recent loadImage.
        X_START = mScreenWidth - fogBitmap.getWidth() + 0f;
        bitmapWidth = fogBitmap.getWidth();
	}

	private void addRandomHaze() {
		particleList.add(new Fog(0, X_START, Y_START - offset, X_SPEED));
		particleList.add(new Fog(1, X_START - bitmapWidth, Y_START - offset, X_SPEED));
	}
	
	private void drawFog(Canvas canvas, Paint mPaint) {
		mPaint.setAntiAlias(true);
	    mPaint.setFilterBitmap(true);
	    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
		canvas.drawPaint(mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); 
        for(int i = 0; i < particleList.size(); i++) {
        	Fog fog = particleList.get(i);
        	canvas.drawBitmap(fogBitmap, fog.position().x, fog.position().y, mPaint);
        }
	}
	
	private void fogMove() {
		Fog fog_a = particleList.get(0);
		Fog fog_b = particleList.get(1);
		// A tile at or past mScreenWidth is off screen, so it is placed exactly bitmapWidth to the
		// left of the other tile after that tile has moved. This keeps the two tiles edge to edge.
		// The strip has no gap only while bitmapWidth is at least mScreenWidth.
		if(fog_a.position().x >= mScreenWidth) {
			fog_b.position().x += fog_b.speed().x;
			fog_a.position().x = fog_b.position().x - bitmapWidth;
		} else {
			fog_a.position().x += fog_a.speed().x;
			if (fog_b.position().x >= mScreenWidth) {
				fog_b.position().x = fog_a.position().x - bitmapWidth;
			} else {
				fog_b.position().x += fog_b.speed().x;
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		
	}
	
	@Override
	public void onDraw(Canvas canvas, Paint mPaint){
		if (canvas != null && mPaint != null){
			drawFog(canvas, mPaint);
			fogMove();
		}
	}

	@Override
	protected void onResourceLoad() {
		loadImage();
		addRandomHaze();
	}

	@Override
	public int getWeatherEffectType() {
		return WeatherEffectType.HAZE_DAY_EFFECT;
	}

	@Override
	public int getEffectBackground() {
		return 0;
	}

	@Override
	public long getDelayInterval() {
		return 30;
	}

	@Override
	public void onWeatherEffectClear(){
		if (fogBitmap != null && !fogBitmap.isRecycled()) {
			fogBitmap.recycle();
		}
	}

}

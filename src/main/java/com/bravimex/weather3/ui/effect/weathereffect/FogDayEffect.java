/*
 * Scrolls a fog image endlessly to the right across the view. loadImage decodes the fog drawable
 * scaled to the view height and derives the start x and tile width. addRandomFog places two copies
 * side by side, the second one bitmap width left of the first. Each onDraw(Canvas, Paint) clears
 * the canvas, draws both copies and calls fogMove, which advances them and moves whichever has
 * passed the right edge behind the other, so the pair covers a continuous strip.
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

/**
 * 功能:雾效果<br>
 */

public class FogDayEffect extends WeatherEffect {

    private static final float X_SPEED = 5.0f;
    private static final float Y_START = 0.0f;
    /**
     * loadImage overwrites this with screen width minus bitmap width, so the first copy starts
     * right-aligned; being static, the value is shared by all instances.
     */
    private static float X_START = -0.0f;
    private static final int offest = 0;
    private ArrayList<Fog> particleList = new ArrayList<Fog>();
    private Bitmap fogBitmap = null;
    private int bitmapWidth;

    /**
     * Instantiates a new fog day effect.
     * @param context
     * @param overlap
     */
    public FogDayEffect(Context context, SurfaceView overlap) {
        super(context, overlap);
        getScreenSize();

    }

    /**
     * The first pass reads only the bounds. The second scales by inTargetDensity / inDensity =
     * viewHeight / outHeight: outHeight 1200, view height 800 and mDensity 480 give inDensity 720
     * and a 2/3 scale, so the bitmap is 800 tall.
     */
    private void loadImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mResources, R.drawable.fog, options);
        // scale the fog bitmap so that its height fits the view height
        double bitmapRatio = (double) options.outHeight / (double) getViewHeight();
        options.inScaled = true;
        options.inDensity = (int) (bitmapRatio * mDensity);
        options.inTargetDensity = mDensity;
        options.inJustDecodeBounds = false;
        fogBitmap = BitmapFactory.decodeResource(mResources, R.drawable.fog, options);
        X_START = mScreenWidth - fogBitmap.getWidth() + offest;
        bitmapWidth = fogBitmap.getWidth();
    }

    /**
     * Must run after loadImage, since X_START and bitmapWidth come from the decoded bitmap.
     */
    private void addRandomFog() {
        particleList.add(new Fog(0, X_START, Y_START, X_SPEED));
        particleList.add(new Fog(1, X_START - bitmapWidth, Y_START, X_SPEED));
    }

    private void drawFog(Canvas canvas, Paint paint) {

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < particleList.size(); i++) {
            Fog fog = particleList.get(i);
            canvas.drawBitmap(fogBitmap, fog.position().x, fog.position().y, paint);
        }
    }

    /**
     * Needs exactly the two copies at indexes 0 and 1. With screen width 1080 and bitmap width
     * 2000, A starts at -920 and B at -2920. When A reaches 1080, B takes one step and A is placed
     * 2000 left of it, so the copies never leave a gap.
     */
    private void fogMove() {
        Fog fogA = particleList.get(0);
        Fog fogB = particleList.get(1);
        if (fogA.position().x >= mScreenWidth) {
            fogB.position().x += fogB.speed().x;
            fogA.position().x = fogB.position().x - bitmapWidth;
        } else {
            fogA.position().x += fogA.speed().x;
            if (fogB.position().x >= mScreenWidth) {
                fogB.position().x = fogA.position().x - bitmapWidth;
            } else {
                fogB.position().x += fogB.speed().x;
            }

        }

    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {

            drawFog(canvas, paint);
            fogMove();
        }
    }

    @Override
    protected void onResourceLoad() {
        loadImage();
        addRandomFog();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bravimex.weather3.ui.effect.weathereffect.WeatherEffect#getWeatherEffectType
     * ()
     */
    @Override
    public int getWeatherEffectType() {
        return WeatherEffectType.FOG_DAY_EFFECT;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.bravimex.weather3.ui.effect.weathereffect.WeatherEffect#getEffectBackground
     * ()
     */
    @Override
    public int getEffectBackground() {
        return R.drawable.cloudy_fog_bg;
    }

    @Override
    public long getDelayInterval() {
        return 30;
    }

    @Override
    public void onWeatherEffectClear() {
        if (fogBitmap != null && !fogBitmap.isRecycled()) {
            fogBitmap.recycle();
        }
    }

}

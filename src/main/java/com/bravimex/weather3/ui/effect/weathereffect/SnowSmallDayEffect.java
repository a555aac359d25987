/*
 * Animates 30 snowflakes that fall through the top half of the view and wrap back to the top.
 * onResourceLoad must run first: it decodes four snow bitmaps and places the flakes at random
 * spots in the upper half. Each onDraw(Canvas, Paint) clears the canvas, draws every flake, and
 * then advances each one by its constant speed. A flake leaving through the right edge or below
 * half height restarts at y = 0 at a random x.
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
import com.bravimex.weather3.ui.effect.particle.Snow;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Random;

/**
 * Subclass of {@link WeatherEffect}, which is the
 * snow small day effect
 */
public class SnowSmallDayEffect extends WeatherEffect {
    private static Random random = new Random();
    private static final int NUM_PARTICLE = 30;
    private static final int NUM_SNOW_BITMAP = 4;
    /**
     * Holds the 30 flakes. Their _bitmapIndex values 0-3 index into snowBitmapList.
     */
    private ArrayList<Particle> snowList = new ArrayList<Particle>();
    private ArrayList<Bitmap> snowBitmapList = new ArrayList<Bitmap>();

    /**
     * getScreenSize runs here so that the screen size is available when onResourceLoad places
     * flakes.
     */
    public SnowSmallDayEffect(Context ctx) {
        super(ctx);
        getScreenSize();
    }

    private void loadImage() {
        snowBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow1)); //0
        snowBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow2)); //1
        snowBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow3)); //2
        snowBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow4)); //3
    }

    private void addRandomSnow() {
        for (int i = 0; i < NUM_PARTICLE; i++) {
            // Each flake gets a random image 0..3, a start in the upper half, a fourth argument in
            // (-1, 1] and a fifth of 2.
            snowList.add(new Snow(random.nextInt(NUM_SNOW_BITMAP),
                    random.nextFloat() * mScreenWidth,
                    random.nextFloat() * (mScreenHeight / 2f),
                    (float) (1 - random.nextFloat() * 2),
                    2));
        }
    }

    /**
     * Clears the previous frame with CLEAR, then switches back to SRC_OVER so the bitmaps blend
     * normally.
     */
    private void drawSnow(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i = 0; i < snowList.size(); i++) {
            Particle p = snowList.get(i);
            canvas.drawBitmap(snowBitmapList.get(p._bitmapIndex), p.position().x, p.position().y, paint);
        }
    }

    /**
     * Speed is never changed, so a flake keeps its starting speed across wrap-arounds; only its
     * position is reset.
     */
    private void particleMove(Particle p) {
        if (p.position().x > mScreenWidth
                || p.position().y > (mScreenHeight / 2f)) {
            p.position().y = 0;
            p.position().x = random.nextFloat() * mScreenWidth;
        }
        p.position().x += p.speed().x;
        p.position().y += p.speed().y;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }
        // Flakes are drawn before they move, so each frame shows the positions from the previous
        // step.
        drawSnow(canvas, paint);
        for (int i = 0; i < snowList.size(); i++) {
            Particle p = snowList.get(i);
            particleMove(p);
        }
    }

    @Override
    protected void onResourceLoad() {
        loadImage();
        addRandomSnow();
    }

    @Override
    public int getWeatherEffectType() {
        return WeatherEffectType.SNOW_SMALL_DAY_EFFECT;
    }

    @Override
    public int getEffectBackground() {
        return 0;
    }

    @Override
    public long getDelayInterval() {
        // Unlike the other snow effects, which return 15, this one returns 0.
        return 0;
    }

    @Override
    public void onWeatherEffectClear() {
        // Recycles each snow bitmap that is not already recycled, so a second call does nothing
        // harmful.
        if (snowBitmapList == null || snowBitmapList.size() <= 0) {
            return;
        }
        for (Bitmap bitmap : snowBitmapList) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}

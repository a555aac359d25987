/*
 * Shows snowflakes that each live for a limited time, fading in and then out while drifting.
 * onResourceLoad creates 50 flakes spread over the whole screen, all born immediately. Each
 * onDraw(Canvas, Paint) draws only the flakes whose birth time has passed, with alpha scaled by
 * the paint's alpha. It then steps each flake and removes those that have expired or left the
 * screen. When fewer than 12 remain, a new batch of 50 is added in the upper half, with births
 * spread over the next 3000 ms.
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
import com.bravimex.weather3.ui.effect.particle.Snow;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Random;

/**
 * Subclass of {@link WeatherEffect}, which is the
 * snow random day effect
 */
public class SnowRandomDayEffect extends WeatherEffect {
    private static Random random = new Random();
    private static final int NUM_SNOW = 50;
    private static final int NUM_BITMAP = 4;
    /**
     * The greatest random delay, in milliseconds, between creating a refill flake and its birth
     * time.
     */
    private static final int BORN = 3000;
    /**
     * The base lifetime in milliseconds from creation; each flake gets another 0-999 ms on top.
     */
    private static final long LIFE = 3500;
    /**
     * Both the base speed and the largest random addition, so the value given to each flake lies
     * in [8, 16).
     */
    private static final float SPEED_Y = 8;
    private ArrayList<Snow> particleList = new ArrayList<Snow>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

    /**
     * The paint's alpha as a fraction of 255 at the start of the frame, multiplied into each
     * flake's fade alpha.
     */
    private float mAlphaRatio;

    public SnowRandomDayEffect(Context ctx) {
        super(ctx);
        getScreenSize();
    }

    private void loadImage() {
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow1)); //0
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow2)); //1
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow3)); //2
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow4)); //3
    }

    /**
     * With bfirst true, flakes cover the full height and are born now, so the screen starts
     * filled. Otherwise they spawn in the upper half with staggered births.
     */
    private void addRandomSnow(boolean bfirst) {
        if (bfirst) {
            for (int i = 0; i < NUM_SNOW; i++) {
                particleList.add(new Snow(random.nextInt(NUM_BITMAP),
                        random.nextFloat() * mScreenWidth,
                        random.nextFloat() * mScreenHeight,
                        (float) (1 - random.nextFloat() * 2),
                        (float) (SPEED_Y + random.nextFloat() * SPEED_Y),
                        System.currentTimeMillis(),
                        (System.currentTimeMillis() + LIFE + random.nextInt(1000)),
                        (short) 0));
            }
        } else {
            for (int i = 0; i < NUM_SNOW; i++) {
                particleList.add(new Snow(random.nextInt(NUM_BITMAP),
                        random.nextFloat() * mScreenWidth,
                        random.nextFloat() * mScreenHeight / 2,
                        (float) (1 - random.nextFloat() * 2),
                        (float) (SPEED_Y + random.nextFloat() * SPEED_Y),
                        (System.currentTimeMillis() + random.nextInt(BORN)),
                        (System.currentTimeMillis() + LIFE + random.nextInt(1000)),
                        (short) 0));
            }
        }
    }

    private void drawSnow(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i = 0; i < particleList.size(); i++) {
            Snow snow = particleList.get(i);
            // Flakes not yet born are skipped, so a refill batch appears gradually rather than all
            // at once.
            if (System.currentTimeMillis() > snow._borntime) {
                // paint alpha is reset for each flake, so every flake is drawn with its own fade
                // level.
                paint.setAlpha((int) (snow.color().a * mAlphaRatio));
                canvas.drawBitmap(bitmapList.get(snow._bitmapIndex), snow.position().x, snow.position().y, paint);
            }
        }
    }

    /**
     * Ages, fades and moves one flake, or removes it from particleList once it expires or goes
     * past the right or bottom edge. Unborn flakes (lifetime <= 0) are left untouched.
     */
    private void snowDown(Snow snow) {
        long lifetime = System.currentTimeMillis() - snow._borntime;
        long allLifes = snow._life - snow._borntime;
        if (lifetime > 0) {
            if (System.currentTimeMillis() > snow._life || snow.position().x > mScreenWidth
                    || snow.position().y > mScreenHeight) {
                particleList.remove(snow);
            } else {
                // fade in during the first half of the life, fade out during the second half
                if (lifetime < allLifes / 2) {
                    // Rises linearly from 0 to 255. With allLifes = 4000 and lifetime = 1000,
                    // alpha = 1000 / 2000 × 255 ≈ 127.
                    snow.color().a = (short) ((lifetime / (allLifes / 2f)) * 255);
                } else {
                    // Falls linearly from 255 to 0. With allLifes = 4000 and lifetime = 3000,
                    // alpha = (1 − 0.75) × 2 × 255 ≈ 127.
                    snow.color().a = (short) ((1 - lifetime / (float) allLifes) * 2 * 255);
                }
                snow.position().x += snow.speed().x;
                snow.position().y += snow.speed().y;
            }

        }
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        if (canvas == null || paint == null) {
            return;
        }
        mAlphaRatio = paint.getAlpha() / 255f;
        drawSnow(canvas, paint);
        // The loop runs backwards because snowDown may remove the current flake. A forward loop
        // would then skip the element that shifts into its slot.
        for (int i = particleList.size() - 1; i >= 0; i--) {
            Snow snow = particleList.get(i);
            snowDown(snow);
        }
        // Refilling only when fewer than 12 flakes remain lets each batch mostly die out before
        // the next one. The count can therefore vary between about 12 and 61.
        if (particleList.size() < 12) {
            addRandomSnow(false);
        }

    }

    @Override
    protected void onResourceLoad() {
        loadImage();
        addRandomSnow(true);
    }

    @Override
    public int getWeatherEffectType() {
        return WeatherEffectType.SNOW_RANDOM_DAY_EFFECT;
    }

    @Override
    public int getEffectBackground() {
        // Unlike the other snow effects, this one supplies a background drawable resource.
        return R.drawable.rain_snow_bg;
    }

    @Override
    public long getDelayInterval() {
        return 15;
    }

    @Override
    public void onWeatherEffectClear() {
        if (bitmapList == null || bitmapList.size() <= 0) {
            return;
        }
        for (Bitmap bitmap : bitmapList) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}

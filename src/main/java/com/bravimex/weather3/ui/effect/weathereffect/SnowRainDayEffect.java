/*
 * Animates rain and snow falling over the top half of the view, with fading oval ripples where
 * some drops land. onResourceLoad decodes nine bitmaps and creates 45 particles in the upper half.
 * Each onDraw(Canvas, Paint) reads the paint's alpha, clears and draws the particles, and draws
 * the live ripples. It then moves the particles and grows and fades the ripples. When a particle
 * wraps back to the top, there is a 1 in 22 chance that it leaves a ripple at its last position.
 * Each ripple grows around a centre point and is dropped once it reaches its size or alpha limit.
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
import com.bravimex.weather3.ui.effect.particle.Particle;
import com.bravimex.weather3.ui.effect.particle.Rain;
import com.bravimex.weather3.ui.effect.particle.RainRipple;
import com.bravimex.weather3.ui.effect.particle.Snow;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Subclass of {@link WeatherEffect}, which is the
 * snow and rain day effect
 */
public class SnowRainDayEffect extends WeatherEffect {
    private static final float RAIN_BASIC_SPEED = 10f;
    private static final float RAIN_DIFFERENT_SPEED = 5f;
    private static Random random = new Random();
    private static final int NUM_PARTICLE = 45;
    /**
     * Exactly NUM_RAIN of the NUM_PARTICLE particles are rain and the other 15 are snow.
     */
    private static final int NUM_RAIN = 30;
    private static final int NUM_RAIN_BITMAP = 5;
    private static final int NUM_SNOW_BITMAP = 4;
    /**
     * particleMove compares nextInt(22) with 1, so a wrap-around makes a ripple with probability
     * 1/22.
     */
    private static final int RAIN_RIPPLE_PROBABILITY = 22;
    private static final int RAIN_RIPPLE_START_WIDTH = 50;
    private static final int RAIN_RIPPLE_START_HEIGHT = 20;
    private static final int RAIN_RIPPLE_END_WIDTH = 100;
    /**
     * A ripple is removed once its width reaches 100 or its height reaches 40. With height kept at
     * width / 2.5, both limits are met together at width 100.
     */
    private static final int RAIN_RIPPLE_END_HEIGHT = 40;
    private static final int RAIN_RIPPLE_WIDTH = 3;
    private static final int RAIN_RIPPLE_START_ALPHA = 120;
    private static final int RAIN_RIPPLE_END_ALPHA = 0;
    private static final float RAIN_RIPPLE_RATIO = 2.5f;
    private static final float RAIN_RIPPLE_INCREASE_WIDTH = 1.0f;
    private ArrayList<Particle> particleList = new ArrayList<Particle>();
    /**
     * Filled in a fixed order: indices 0-4 are rain images and 5-8 are snow images, matching each
     * particle's _bitmapIndex.
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Ripples are added in particleMove, drawn in drawRainRipple, and aged or removed in
     * rainRippleDisappear.
     */
    private ArrayList<RainRipple> rainRippleList = new ArrayList<RainRipple>();

    /**
     * The paint's alpha at the start of the frame as a fraction of 255, used to scale each
     * ripple's own alpha.
     */
    private float mAlphaRatio;

    public SnowRainDayEffect(Context ctx) {
        super(ctx);
        getScreenSize();
    }

    private void loadImage() {
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain1)); //0
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain2)); //1
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain3)); //2
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain4)); //3
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain5)); //4

        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow1)); //5
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow2)); //6
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow3)); //7
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow4)); //8
    }

    /**
     * One particle is added per step, and a kind is only exceeded when the other kind's budget is
     * spent. This gives exactly 30 rain and 15 snow.
     */
    private void addRandomParticle() {
        int indexRand = 0;
        int indexRain = NUM_RAIN;
        int indexSnow = NUM_PARTICLE - NUM_RAIN;
        for (int i = 0; i < NUM_PARTICLE; i++) {
            // A draw in 0..8 picks the kind and the image at once: 0-4 means rain and 5-8 means
            // snow.
            indexRand = random.nextInt(NUM_RAIN_BITMAP + NUM_SNOW_BITMAP);
            if (indexRand < NUM_RAIN_BITMAP) {
                if (indexRain > 0) {
                    // Rain starts in the upper half with a speed value of RAIN_BASIC_SPEED plus up
                    // to RAIN_DIFFERENT_SPEED, that is in [10, 15).
                    particleList.add(new Rain(indexRand,
                            random.nextFloat() * mScreenWidth,
                            random.nextFloat() * (mScreenHeight / 2f),
                            RAIN_BASIC_SPEED + random.nextFloat() * RAIN_DIFFERENT_SPEED,
                            -1));
                    indexRain--;
                } else {
                    // The rain budget is spent, so a snow image 5..8 is used instead.
                    indexRand = random.nextInt(NUM_SNOW_BITMAP) + NUM_RAIN_BITMAP;
                    particleList.add(new Snow(indexRand,
                            random.nextFloat() * mScreenWidth,
                            random.nextFloat() * mScreenHeight / 2,
                            (float) (1 - random.nextFloat() * 2),
                            2));
                    indexSnow--;
                }

            } else {
                if (indexSnow > 0) {
                    particleList.add(new Snow(indexRand,
                            random.nextFloat() * mScreenWidth,
                            random.nextFloat() * mScreenHeight / 2,
                            (float) (1 - random.nextFloat() * 2),
                            2));
                    indexSnow--;
                } else {
                    // The snow budget is spent, so a rain image 0..4 is used instead.
                    indexRand = random.nextInt(NUM_RAIN_BITMAP);
                    particleList.add(new Rain(indexRand,
                            random.nextFloat() * mScreenWidth,
                            random.nextFloat() * (mScreenHeight / 2f),
                            RAIN_BASIC_SPEED + random.nextFloat() * RAIN_DIFFERENT_SPEED,
                            -1));
                    indexRain--;
                }
            }

        }
    }

    /**
     * CLEAR mode wipes the previous frame. SRC_OVER is restored afterwards so the bitmaps blend
     * normally over the transparent canvas.
     */
    private void drawParticle(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i = 0; i < particleList.size(); i++) {
            Particle p = particleList.get(i);
            canvas.drawBitmap(bitmapList.get(p._bitmapIndex), p.position().x, p.position().y, paint);
        }
    }

    /**
     * Wraps a particle that left through the right edge or below half height back to y = 0 at a
     * random x, then adds its speed to its position. Unlike the hailstone effect, speed never
     * changes here.
     */
    private void particleMove(Particle p) {
        if (p.position().x > mScreenWidth
                || p.position().y > (mScreenHeight / 2f)) {
            int randomNum = random.nextInt(RAIN_RIPPLE_PROBABILITY);
            if (randomNum == 1) {
                float x = p.position().x;
                float y = p.position().y;
                // The ripple is placed at the bottom edge of the particle's image, so it appears
                // where the drop ends rather than at its top-left corner.
                y += bitmapList.get(p._bitmapIndex).getHeight();
                RainRipple rainripple = new RainRipple(RAIN_RIPPLE_START_WIDTH, RAIN_RIPPLE_START_HEIGHT,
                        x, y);
                // The ripple's alpha starts at 120 and drops by 2.4 per frame in
                // rainRippleDisappear.
                rainripple.color().a = RAIN_RIPPLE_START_ALPHA;
                rainRippleList.add(rainripple);
            }
            p.position().y = 0;
            p.position().x = random.nextFloat() * mScreenWidth;
        }
        p.position().x += p.speed().x;
        p.position().y += p.speed().y;
    }

    /**
     * Every ripple is stroked as a white oval outline 3 pixels wide. setColor(WHITE) also sets
     * alpha to 255, so each ripple's scaled alpha is applied after it.
     */
    private void drawRainRipple(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(RAIN_RIPPLE_WIDTH);
        for (RainRipple rainripple : rainRippleList) {
            // The ripple's alpha is scaled by the frame's paint alpha. For example, a ripple alpha
            // of 120 with a paint alpha of 128 (ratio about 0.5) gives about 60.
            paint.setAlpha((int) (rainripple.color().a * mAlphaRatio));
            // The oval's bounding box runs from the ripple's top-left position across its current
            // width and height.
            RectF oval = new RectF(rainripple.position().x,
                    rainripple.position().y,
                    rainripple.position().x + rainripple.rippleSize().width,
                    rainripple.position().y + rainripple.rippleSize().height);
            canvas.drawOval(oval, paint);
        }
    }

    /**
     * Grows each ripple by one unit of width per frame, keeps height at width / 2.5, and recentres
     * the box on centerPoint. If width starts at 50, it reaches 100 after 50 frames, when height
     * becomes (int)(100 / 2.5) = 40. The ripple is then removed.
     */
    private void rainRippleDisappear() {
        // An explicit Iterator is used so that iterator.remove() can drop ripples while looping
        // without a ConcurrentModificationException.
        Iterator<RainRipple> iterator = rainRippleList.iterator();
        while (iterator.hasNext()) {
            RainRipple rainripple = iterator.next();
            if (rainripple.rippleSize().width < RAIN_RIPPLE_END_WIDTH
                    && rainripple.rippleSize().height < RAIN_RIPPLE_END_HEIGHT
                    && rainripple.color().a > RAIN_RIPPLE_END_ALPHA) {
                rainripple.color().a -= 2.4f;
                rainripple.rippleSize().width += RAIN_RIPPLE_INCREASE_WIDTH;
                rainripple.rippleSize().height = (int) (rainripple.rippleSize().width / RAIN_RIPPLE_RATIO);
                rainripple.position().x = rainripple.centerPoint().x - rainripple.rippleSize().width / 2;
                rainripple.position().y = rainripple.centerPoint().y - rainripple.rippleSize().height / 2;
            } else {
                iterator.remove();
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
        // The alpha is read before drawRainRipple changes the paint's color and alpha.
        mAlphaRatio = paint.getAlpha() / 255f;
        drawParticle(canvas, paint);
        // Ripples are drawn after the particles, so they appear on top of them.
        drawRainRipple(canvas, paint);
        for (Particle particle : particleList) {
            particleMove(particle);
        }
        // Ripples created by particleMove in this frame are aged here once before they are first
        // drawn.
        rainRippleDisappear();
    }

    @Override
    protected void onResourceLoad() {
        loadImage();
        addRandomParticle();
    }

    @Override
    public int getWeatherEffectType() {
        return WeatherEffectType.SNOW_RAIN_DAY_EFFECT;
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
        // Only the bitmaps are recycled; the particle and ripple lists are left as they are.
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

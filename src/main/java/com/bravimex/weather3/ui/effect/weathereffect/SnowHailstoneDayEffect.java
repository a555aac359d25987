/*
 * Animates a mixed fall of snowflakes and hailstones over the top half of the view. onResourceLoad
 * must run first: it decodes six bitmaps and creates 40 particles at random spots in the upper
 * half. Each onDraw(Canvas, Paint) clears the canvas, draws every particle at its current
 * position, and then steps each one. A particle that passes the right edge or the middle of the
 * screen restarts at the top. The bitmap index stored in each particle decides both which image is
 * drawn and whether it moves as snow or as a hailstone.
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
import com.bravimex.weather3.ui.effect.particle.Particle;
import com.bravimex.weather3.ui.effect.particle.Snow;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Random;

/**
 * Subclass of {@link WeatherEffect}, which is the
 * snow hailstone day effect
 */
public class SnowHailstoneDayEffect extends WeatherEffect {
    private static final int X_SPEED = 2;
    private static final int Y_SPEED = 25;
    private static final int A_SPEED_Y = 3;
    private static Random random = new Random();
    /**
     * Of these 40 particles, exactly NUM_SNOW are snow and the rest (3) are hailstones.
     */
    private static final int NUM_PARTICLE = 40;
    private static final int NUM_SNOW = 37;
    private static final int NUM_HAILSTONE_BITMAP = 2;
    private static final int NUM_SNOW_BITMAP = 4;
    private ArrayList<Particle> particleList = new ArrayList<Particle>();
    /**
     * Filled by loadImage in a fixed order: indices below NUM_SNOW_BITMAP (0-3) are snow images
     * and 4-5 are hailstone images, matching each particle's _bitmapIndex.
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

    /**
     * getScreenSize is called here, before onResourceLoad places particles using mScreenWidth and
     * mScreenHeight.
     */
    public SnowHailstoneDayEffect(Context ctx) {
        super(ctx);
        getScreenSize();
    }

    private void loadImage() {
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow1)); //0
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow2)); //1
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow3)); //2
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.snow4)); //3
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.hailstone1)); //4
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.hailstone2)); //5
    }

    /**
     * Each step adds exactly one particle, and a kind is only taken past its budget when the other
     * kind's budget is spent. Together this yields exactly 37 snow and 3 hailstones. For example,
     * once 37 snowflakes exist, every later snow pick falls through to a hailstone.
     */
    private void addRandomParticle() {
        int indexRand = 0;
        int indexSnow = NUM_SNOW;
        int indexHailStone = NUM_PARTICLE - NUM_SNOW;
        for (int i = 0; i < NUM_PARTICLE; i++) {
            // A draw in 0..5 picks both the kind and the image, so snow is chosen about 4 times in
            // 6 until its budget runs out.
            indexRand = random.nextInt(NUM_SNOW_BITMAP + NUM_HAILSTONE_BITMAP);
            if (indexRand < NUM_SNOW_BITMAP) {
                if (indexSnow > 0) {
                    particleList.add(new Snow(indexRand,
                            random.nextFloat() * mScreenWidth,
                            random.nextFloat() * mScreenHeight / 2,
                            (float) (1 - random.nextFloat() * 2),
                            X_SPEED));
                    indexSnow--;
                } else {
                    // The snow budget is spent, so the particle becomes a hailstone instead, with
                    // image index 4 or 5.
                    indexRand = random.nextInt(NUM_HAILSTONE_BITMAP) + NUM_SNOW_BITMAP;
                    // The hailstone starts with a vertical speed in [25, 32) and an acceleration
                    // of A_SPEED_Y; the fourth argument lies in (-2, 2].
                    particleList.add(new HailStone(indexRand,
                            random.nextFloat() * mScreenWidth,
                            random.nextFloat() * mScreenHeight / 2,
                            (float) (1 - random.nextFloat() * 2) * 2,
                            (float) (Y_SPEED + random.nextFloat() * 7),
                            A_SPEED_Y,
                            (float) (mScreenHeight * (0.75f + random.nextFloat() * 0.125f))));
                    indexHailStone--;
                }

            } else {
                if (indexHailStone > 0) {
                    particleList.add(new HailStone(indexRand,
                            random.nextFloat() * mScreenWidth,
                            random.nextFloat() * mScreenHeight / 2,
                            (float) (1 - random.nextFloat() * 2) * 2,
                            (float) (Y_SPEED + random.nextFloat() * 7),
                            A_SPEED_Y,
                            (float) (mScreenHeight * (0.75f + random.nextFloat() * 0.125f))));
                    indexHailStone--;
                } else {
                    // The hailstone budget is spent, so a snow image 0..3 is picked instead.
                    indexRand = random.nextInt(NUM_SNOW_BITMAP);
                    particleList.add(new Snow(indexRand,
                            random.nextFloat() * mScreenWidth,
                            random.nextFloat() * mScreenHeight / 2,
                            (float) (1 - random.nextFloat() * 2),
                            X_SPEED));
                    indexSnow--;
                }
            }

        }

    }

    /**
     * Drawing the whole canvas in CLEAR mode wipes the previous frame to transparent. SRC_OVER is
     * then restored so the bitmaps blend normally; leaving it out would draw nothing visible.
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
     * Steps one particle. When it leaves through the right edge or below half height, it moves
     * back to y = 0 at a random x. Position then advances by speed, and speed.y grows by aspeed.y.
     */
    private void particleMove(Particle p) {
        if (p.position().x > mScreenWidth
                || p.position().y > (mScreenHeight / 2f)) {
            if (p._bitmapIndex < NUM_SNOW_BITMAP) {
                p.position().y = 0;
                p.position().x = random.nextFloat() * mScreenWidth;
                p.speed().y = X_SPEED;
            } else {
                p.position().y = 0;
                p.position().x = random.nextFloat() * mScreenWidth;
                p.speed().y = (float) (Y_SPEED + random.nextFloat() * 7);
            }
        }
        p.position().x += p.speed().x;
        p.position().y += p.speed().y;
        p.speed().y += p.aspeed().y;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        // A null canvas or paint skips the frame entirely, so the particles do not move either.
        if (canvas == null || paint == null) {
            return;
        }
        // Particles are drawn before they move, so each frame shows the positions computed in the
        // previous frame.
        drawParticle(canvas, paint);
        for (int i = 0; i < particleList.size(); i++) {
            Particle p = particleList.get(i);
            particleMove(p);
        }
    }

    @Override
    protected void onResourceLoad() {
        loadImage();
        addRandomParticle();
    }

    @Override
    public int getWeatherEffectType() {
        return WeatherEffectType.SNOW_HAILSTONE_DAY_EFFECT;
    }

    @Override
    public int getEffectBackground() {
        return 0;
    }

    @Override
    public long getDelayInterval() {
        return 15;
    }

    /**
     * Skipping bitmaps that are already recycled lets this run more than once. The list itself is
     * left filled.
     */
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

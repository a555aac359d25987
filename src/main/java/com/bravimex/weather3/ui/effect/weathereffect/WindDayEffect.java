/*
 * Animates wind on a day screen: NUM_WIND bitmap streaks drift through the top half of the screen.
 * A streak that passes the right edge or leaves that band wraps back to the left edge.
 * onResourceLoad loads the bitmaps and spawns the particles once. Each frame, the two-argument
 * onDraw clears the canvas with the caller's paint, draws every particle and then moves it;
 * particles are never removed, so the list keeps its first size.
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

public class WindDayEffect extends WeatherEffect {

    private static final int NUM_WIND              = 15;
    private static final int NUM_WIND_BITMAP       = 4;

    /**
     * Height of the band the particles stay in, half the screen height; set in the constructor
     * after getScreenSize.
     */
    private float            mWindAreaHeight;

    private static Random random                   = new Random();

    private static final float SPEED_Y_FACTOR = 0.05F;

    private static final int SPEED_X = 10;
    private static final float A_SPEED_Y = 0.05f;

    private ArrayList<Particle> windList = new ArrayList<Particle>();
    private ArrayList<Bitmap> windBitmapList = new ArrayList<Bitmap>();

    public WindDayEffect(Context context) {
        super(context);
        getScreenSize();
        mWindAreaHeight = mScreenHeight / 2;
    }

    private void loadImage() {
            windBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.wind1));
            windBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.wind2));
            windBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.wind3));
            windBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.wind4));
    }

    /**
     * Start heights fall anywhere in the band; the fourth argument lies in [10, 20) and the fifth
     * in (-0.05, 0.05].
     */
    private void addRandomWind() {
        for (int i = 0; i < NUM_WIND; i++) {
            windList.add(new Snow(random.nextInt(NUM_WIND_BITMAP), random.nextFloat() * mScreenWidth,
                    random.nextFloat() * mWindAreaHeight, SPEED_X * (random.nextFloat() + 1.0F),
                    ((1 - 2 * random.nextFloat()) * SPEED_Y_FACTOR)));
            }
    }

    /**
     * Changes the caller's paint: after wiping the canvas with CLEAR it leaves anti-aliasing and
     * filtering on and the transfer mode at SRC_OVER.
     */
    private void drawWind(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (Particle p : windList) {
                canvas.drawBitmap(windBitmapList.get(p._bitmapIndex), p.position().x, p.position().y, paint);
            }
        }

    /**
     * A particle past the right edge or outside the band restarts at x 0 at a random height within
     * it. After moving, a random vertical acceleration of up to 0.05 points back toward origin().y
     * and is added to the vertical speed, so the drift sways around that height. At y 120 with
     * origin y 100 the acceleration is between -0.05 and 0, slowing any downward motion.
     */
    private void windMove(Particle p) {
        if ((p.position().x > mScreenWidth) || (p.position().y > mWindAreaHeight) || (p.position().y < 0F)) {
            p.position().x = 0f;
            p.position().y = random.nextFloat() * mWindAreaHeight;
       }
       p.position().x += p.speed().x;
       p.position().y += p.speed().y;
        if (p.position().y > p.origin().y)
       {
           p.aspeed().y = (-A_SPEED_Y * random.nextFloat());
        } else {
            p.aspeed().y = (A_SPEED_Y * random.nextFloat());
       }
        p.speed().y += p.aspeed().y;
    }

    /**
     * Left empty; drawing happens only through the two-argument form, which also needs a non-null
     * paint.
     */
    @Override public void onDraw(Canvas canvas) {
    }

    @Override public void onDraw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            drawWind(canvas, paint);
            for (Particle p : windList) {
                windMove(p);
            }

        }
    }

    @Override protected void onResourceLoad() {
        loadImage();
        addRandomWind();
    }

    @Override public int getWeatherEffectType() {
        return WeatherEffectType.WIND_DAY_EFFECT;
    }

    @Override public int getEffectBackground() {
        return 0;
    }

    @Override public long getDelayInterval() {
        return 20L;
    }

    @Override public void onWeatherEffectClear() {
        if(windBitmapList !=null && windBitmapList.size()  > 0){
            for(Bitmap b : windBitmapList){
                if(b !=null && !b.isRecycled()){
                    b.recycle();
                }
            }

        }
    }
}

/*
 * Draws a layer of drifting clouds on a cleared, transparent canvas. onResourceLoad decodes four
 * cloud bitmaps and creates ten clouds at fixed positions. Each onDraw(Canvas, Paint) call then
 * clears the canvas, draws every cloud with the bitmap its _bitmapIndex selects, and moves each
 * cloud right, wrapping it back left after it passes the screen width. onWeatherEffectClear
 * recycles the bitmaps.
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
import com.bravimex.weather3.ui.effect.particle.Cloudy;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;

/**
 * <strong>功能:</strong><br>
 * NOTE:多云白天天气效果<br>
 */
public class CloudyDayEffect extends WeatherEffect {
    /**
     * Passed to every cloud as its x speed; CloudyMove adds speed().x to x once per frame.
     */
    private static final float X_SPEED = 5.0f;

    private ArrayList<Cloudy> particleList = new ArrayList<Cloudy>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

    /**
     * Instantiates a new cloudy day effect.
     * 
     * @param context
     */
    public CloudyDayEffect(Context context) {
        super(context);
        getScreenSize();
    }

    /**
     * The order of decoding fixes the mapping: a _bitmapIndex of 0 to 3 selects cloud1 to cloud4.
     */
    private void loadImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();

        bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cloud1, options));
        bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cloud2, options));
        bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cloud3, options));
        bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cloud4, options));
    }

    /**
     * The ten clouds use fixed coordinates, so every run starts with the same layout.
     */
    private void addRandomCloudy() {

        particleList.add(new Cloudy(3, 114.f, 95, X_SPEED));
        particleList.add(new Cloudy(1, 199.f, 83, X_SPEED));
        particleList.add(new Cloudy(1, 123.f, 275, X_SPEED));
        particleList.add(new Cloudy(2, 416.f, 79, X_SPEED));
        particleList.add(new Cloudy(2, 456.f, 291, X_SPEED));
        particleList.add(new Cloudy(2, 550.f, 163, X_SPEED));
        particleList.add(new Cloudy(2, 618.f, 47, X_SPEED));
        particleList.add(new Cloudy(0, 1.f, 156, X_SPEED));
        particleList.add(new Cloudy(0, 139.f, 214, X_SPEED));
        particleList.add(new Cloudy(0, 319.f, 258, X_SPEED));
    }

    /**
     * CLEAR wipes the whole canvas to transparent, then SRC_OVER is restored so the clouds blend
     * over it; left on CLEAR, every drawBitmap would erase instead of paint.
     */
    private void drawCloudy(Canvas canvas, Paint paint) {

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < particleList.size(); i++) {
            Cloudy particle = particleList.get(i);
            canvas.drawBitmap(bitmapList.get(particle._bitmapIndex), particle.position().x, particle.position().y,
                    paint);
        }
    }

    /**
     * A cloud past the right edge jumps to its origin x minus 1118 (origin 114 gives -1004) and
     * re-enters from the left; otherwise x grows by its speed, so x can end at most one step past
     * mScreenWidth.
     */
    private void CloudyMove(Cloudy particle) {

        if (particle.position().x > mScreenWidth) {
            particle.position().x = particle.origin().x - 1118.0f;
        } else {
            particle.position().x += particle.speed().x;
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
    }
    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        if (canvas != null) {
            // Drawing comes before moving, so each frame shows the positions left by the previous
            // call.
            drawCloudy(canvas, paint);

            // 云彩移动
            for (int i = 0; i < particleList.size(); i++) {
                Cloudy particle = particleList.get(i);
                CloudyMove(particle);
            }
        }
    }

    @Override
    protected void onResourceLoad() {
        loadImage();
        addRandomCloudy();
    }

    /*
     * (non-Javadoc)
     * @see com.bravimex.weather3.ui.effect.weathereffect.WeatherEffect#getWeatherEffectType()
     */
    @Override
    public int getWeatherEffectType() {
        return WeatherEffectType.CLOUDY_DAY_EFFECT;
    }

    /*
     * (non-Javadoc)
     * @see com.bravimex.weather3.ui.effect.weathereffect.WeatherEffect#getEffectBackground()
     */
    @Override
    public int getEffectBackground() {
        return 0;
    }

    @Override
    public long getDelayInterval() {
        return 30;
    }

    @Override
    public void onWeatherEffectClear() {
        // The null and isRecycled checks make repeated calls harmless; the list is not emptied, so
        // no onDraw should follow.
        if (bitmapList != null && bitmapList.size() > 0) {
            for (Bitmap bitmap : bitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

}

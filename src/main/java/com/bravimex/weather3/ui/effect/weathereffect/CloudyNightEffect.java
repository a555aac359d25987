/*
 * Draws a night sky of fading stars with drifting clouds, all dimmed by the paint's alpha.
 * onResourceLoad decodes four star and four cloud bitmaps, scatters 30 stars at random over the
 * upper half of the screen and places ten clouds at fixed positions. Each onDraw(Canvas, Paint)
 * call reads the paint alpha as a ratio, clears the canvas, and draws stars and then clouds scaled
 * by that ratio. It then ages and drifts every star, replacing those that expire or leave the
 * screen, and moves each cloud right with wrap-around. onWeatherEffectClear recycles both bitmap
 * lists.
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
import com.bravimex.weather3.ui.effect.particle.Star;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Random;

/**
 * The Class CloudyNightEffect.
 * 
 * <strong>功能:</strong><br>
 * NOTE:多云夜晚的星星和云彩效果<br>
 */
public class CloudyNightEffect extends WeatherEffect {

    /** The Constant NUM_STAR. */
    private static final int NUM_STAR = 30;

    /** The Constant random. */
    private static Random random = new Random();

    /** The Constant SPEED_X. */
    private static final float SPEED_X = 0.01f;

    /** The Constant SPEED_Y. */
    private static final float SPEED_Y = 0.01f;

    /** The Constant LIFE. */
    private static final float LIFE = 5000f;

    /**
     * Bound for each star's random bitmap index; it matches the four star bitmaps loaded.
     */
    private static final int NUM_STAR_BITMAP = 4;
    private static final float X_SPEED_CLOUDY = 5.0f;

    /** The star list. */
    private ArrayList<Star> starList = new ArrayList<Star>();

    /** The star bitmap list. */
    private ArrayList<Bitmap> starBitmapList = new ArrayList<Bitmap>();
    private ArrayList<Cloudy> cloudyList = new ArrayList<Cloudy>();
    private ArrayList<Bitmap> cloudBitmapList = new ArrayList<Bitmap>();
    /**
     * Paint alpha at the start of the frame divided by 255, e.g. 128 gives about 0.5; it scales
     * the alpha of both stars and clouds.
     */
    private float mAlphaRatio;

    /**
     * Stars spawn only with y in [0, mStarAreaHeight), the upper half of the screen.
     */
    private float mStarAreaHeight;

    /**
     * Instantiates a new cloudy night effect.
     * 
     * @param context
     *                 the context
     */
    public CloudyNightEffect(Context context) {
        super(context);
        // The screen size must be known before mStarAreaHeight is derived from it on the next
        // line.
        getScreenSize();
        mStarAreaHeight = mScreenHeight / 2.0f;
    }

    /**
     * Load image.
     */
    private void loadImage() {
        starBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.star1));
        starBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.star2));
        starBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.star3));
        starBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.star4));
        cloudBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.cloud1));
        cloudBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.cloud2));
        cloudBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.cloud3));
        cloudBitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.cloud4));
    }

    /**
     * Adds the random stars and the clouds.
     */
    private void addRandomCloudy() {
        // Each star gets a random bitmap, a random spot in the upper half, a drift of 0.01 pixels
        // per frame on both axes, and a life of 0 to 5000 milliseconds counted from now.
        for (int i = 0; i < NUM_STAR; i++) {
            starList.add(new Star(i, random.nextInt(NUM_STAR_BITMAP) // 具体使用哪个星星
                    , random.nextFloat() * mScreenWidth //X 坐标
                    , random.nextFloat() * mStarAreaHeight // Y 坐标
                    , SPEED_X //X 速度
                    , SPEED_Y //Y 速度
                    , System.currentTimeMillis()  // borntime
                    , (long) (random.nextFloat() * LIFE)  // life
                    , true));
        }

        // Same fixed cloud layout as the daytime cloud effect.
        cloudyList.add(new Cloudy(3, 114.f, 95, X_SPEED_CLOUDY));
        cloudyList.add(new Cloudy(1, 199.f, 83, X_SPEED_CLOUDY));
        cloudyList.add(new Cloudy(1, 123.f, 275, X_SPEED_CLOUDY));
        cloudyList.add(new Cloudy(2, 416.f, 79, X_SPEED_CLOUDY));
        cloudyList.add(new Cloudy(2, 456.f, 291, X_SPEED_CLOUDY));
        cloudyList.add(new Cloudy(2, 550.f, 163, X_SPEED_CLOUDY));
        cloudyList.add(new Cloudy(2, 618.f, 47, X_SPEED_CLOUDY));
        cloudyList.add(new Cloudy(0, 1.f, 156, X_SPEED_CLOUDY));
        cloudyList.add(new Cloudy(0, 139.f, 214, X_SPEED_CLOUDY));
        cloudyList.add(new Cloudy(0, 319.f, 258, X_SPEED_CLOUDY));

    }

    /**
     * Draw stars and clouds.
     * 
     * @param canvas
     *                 the canvas
     * @param paint
     *                 the paint
     */
    private void drawCloudAndStar(Canvas canvas, Paint paint) {
        // Wipes the canvas to transparent, then restores SRC_OVER so the bitmaps blend rather than
        // erase.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // Stars are drawn first so the clouds cover them; a star with a = 200 at ratio 0.5 draws
        // at alpha 100.
        for (int i = 0; i < starList.size(); i++) {
            Star star = starList.get(i);
            paint.setAlpha((int) (star.color().a * mAlphaRatio));
            canvas.drawBitmap(starBitmapList.get(star._bitmapIndex), star.position().x, star.position().y, paint);

        }
        // Sets one alpha for all clouds, replacing the last star's value; it also leaves the paint
        // at 255 × mAlphaRatio for the next frame's read.
        paint.setAlpha((int) (255 * mAlphaRatio));
        for (int i = 0; i < cloudyList.size(); i++) { //绘制云彩
            Cloudy cloudy = cloudyList.get(i);
            canvas.drawBitmap(cloudBitmapList.get(cloudy._bitmapIndex), cloudy.position().x, cloudy.position().y,
                    paint);
        }
    }

    /**
     * Same wrap rule as the daytime clouds: past the right edge, x jumps to origin x minus 1118;
     * otherwise it advances by its speed.
     */
    private void cloudyMove(Cloudy cloudy) {
        if (cloudy.position().x > mScreenWidth) {
            cloudy.position().x = cloudy.origin().x - 1118.0f;
        } else {
            cloudy.position().x += cloudy.speed().x;
        }

    }

    /**
     * A star that has passed the right or bottom edge or outlived its life is removed, and a new
     * random star with the same id is appended.
     */
    private void starDown(Star star) {
        long nowTime = System.currentTimeMillis();
        if (star.position().x > mScreenWidth || star.position().y > mScreenHeight
                || nowTime - star._borntime > star._life) {
            starList.remove(star);
            starList.add(new Star(star._id, random.nextInt(NUM_STAR_BITMAP) // 具体使用哪个星星
                    , random.nextFloat() * mScreenWidth //X 坐标
                    , random.nextFloat() * mStarAreaHeight // Y 坐标
                    , SPEED_X //X 速度
                    , SPEED_Y //Y 速度
                    , System.currentTimeMillis()  // borntime
                    , (long) (random.nextFloat() * LIFE)  // life
                    , true));
        }
        // Remaining fraction of life sets the fade: 1000 ms into a 4000 ms life gives 0.75 and
        // alpha 191, falling linearly toward 0.
        double ratio = 1 - ((double) nowTime - star._borntime) / star._life;
        star.color().a = (short) (int) (255 * ratio);
        star.position().x += star.speed().x;
        star.position().y += star.speed().y;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {
        if (canvas != null && paint != null) {
            // Read before drawCloudAndStar changes the paint alpha.
            mAlphaRatio = (float) paint.getAlpha() / 255;
            drawCloudAndStar(canvas, paint);
            // 星星和云彩移动
            for (int i = 0; i < starList.size(); i++) {
                Star star = starList.get(i);
                starDown(star);
            }

            // Clouds move only after all stars are updated; both use the positions just drawn.
            for (int i = 0; i < cloudyList.size(); i++) {
                Cloudy particle = cloudyList.get(i);
                cloudyMove(particle);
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
        return WeatherEffectType.CLOUDY_NIGHT_EFFECT;
    }

    /*
     * (non-Javadoc)
     * @see com.bravimex.weather3.ui.effect.weathereffect.WeatherEffect#getEffectBackground()
     */
    @Override
    public int getEffectBackground() {
        return R.drawable.cloudy_night_xml_bg;
    }

    @Override
    public long getDelayInterval() {
        return 30;
    }

    @Override
    public void onWeatherEffectClear() {
        // Each list is recycled on its own; the null and isRecycled checks make repeat calls
        // harmless.
        if (starBitmapList != null && starBitmapList.size() > 0) {
            for (Bitmap bitmap : starBitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        if (cloudBitmapList != null && cloudBitmapList.size() > 0) {
            for (Bitmap bitmap : cloudBitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

}

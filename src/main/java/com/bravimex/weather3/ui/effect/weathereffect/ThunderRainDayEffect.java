/*
 * Animates a daytime rain-and-lightning layer on a Canvas. onResourceLoad must run before drawing:
 * it decodes five rain bitmaps, scatters 30 drops over the top half of the screen, builds two
 * jagged bolt point lists and starts the lightning clock. Each onDraw(Canvas, Paint) call first
 * wipes the canvas, draws the drops and ripples, and then moves them one step. It finishes by
 * drawing whichever bolt the clock has reached. The alpha of the incoming paint becomes
 * mAlphaRatio, which scales the opacity of the ripples and bolts. onWeatherEffectClear recycles
 * the bitmaps, and onWeatherEffectReset replays the lightning cycle.
 */
package com.bravimex.weather3.ui.effect.weathereffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bravimex.weather3.R;
import com.bravimex.weather3.ui.effect.particle.Rain;
import com.bravimex.weather3.ui.effect.particle.RainRipple;
import com.bravimex.weather3.ui.effect.particle.util.Color4;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ThunderRainDayEffect extends WeatherEffect {

    private static final int NUM_RAIN = 30;
    /**
     * Must equal the number of bitmaps loadImage adds, because random.nextInt(NUM_BITMAP) picks
     * the index into bitmapList for each drop.
     */
    private static final int NUM_BITMAP = 5;
    /**
     * Fall speed in pixels per frame is 10 plus up to 5, so a drop's speed lies between 10 and 15.
     */
    private static final float RAIN_BASIC_SPEED = 10f;
    private static final float RAIN_DIFFERENT_SPEED = 5f;

    private static final int RAIN_RIPPLE_START_ALPHA = 120;
    private static final int RAIN_RIPPLE_START_WIDTH = 50;
    private static final int RAIN_RIPPLE_START_HEIGHT = 20;

    /**
     * These end values are limits in rainRippleDisappear. A ripple is removed once its width
     * reaches 100, its height reaches 40 or its alpha drops to 0. Starting from a width of 50 and
     * an alpha of 120, the width grows by 1 and the alpha falls by 2.4 each frame, so both limits
     * are reached after 50 frames.
     */
    private static final int RAIN_RIPPLE_END_ALPHA = 0;
    private static final int RAIN_RIPPLE_END_WIDTH = 100;
    private static final int RAIN_RIPPLE_END_HEIGHT = 40;

    /**
     * Used as random.nextInt(15) == 1, so roughly one in 15 drops that leave the rain area leaves
     * a ripple.
     */
    private static final int RAIN_RIPPLE_PROBABILITY = 15; // make ripple
    private static final float RAIN_RIPPLE_INCREASE_WIDTH = 1.0f;
    /**
     * The height is recomputed from the width, e.g. a width of 60 gives (int)(60 / 2.5) = 24.
     */
    private static final float RAIN_RIPPLE_RATIO = 2.5f; // width : height = 5 : 2

    private static final int RAIN_RIPPLE_WIDTH = 3;

    /**
     * Number of extra bolt points revealed per frame.
     */
    private static final int THUNDER_SPEED = 2;
    
    private static Random random = new Random();

    /**
     * Opacity factor from 0 to 1, taken from the caller's paint at the start of each frame.
     */
    private float mAlphaRatio;

    /**
     * Lower edge of the area where drops fall; a drop below this line is recycled to the top.
     */
    private float mDrawRainHeight;

    private ArrayList<Rain> rainList = new ArrayList<Rain>();
    
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    
    private ArrayList<RainRipple> rainRippleList = new ArrayList<RainRipple>();

    /**
     * Vertices of the first bolt; mThunderOneIndex counts how many of them are drawn this frame.
     */
    private ArrayList<Point> mThunderOne = new ArrayList<Point>();
    private int mThunderOneIndex = 0;
    private boolean mThunderOneFinished = false;

    private ArrayList<Point> mThunderTwo = new ArrayList<Point>();
    private int mThunderTwoIndex = 0;
    private boolean mThunderTwoFinished = false;
    
    /**
     * Start time of the lightning cycle in milliseconds. A value of 0 means onDraw starts the
     * clock on its next frame.
     */
    private long mTimeStart = 0;
    
    /**
     * Set up in initThunders. Each bolt is drawn with the glow paint, then the bold paint, then
     * the thin paint, so the thin white core lies on top.
     */
    public Paint mThunderColorPaint = new Paint();
    public Paint mThunderColorPaintBold = new Paint();
    public Paint mThunderGlowPaintBold = new Paint();

    private Paint mRainPaint = new Paint();


    public ThunderRainDayEffect(Context context) {
        super(context);
        // mDrawRainHeight is derived from mScreenHeight, so it is computed after getScreenSize().
        getScreenSize();
        mDrawRainHeight = mScreenHeight / 2.0f;
    }


    /**
     * The order of adds fixes indices 0 to 4, which Rain._bitmapIndex refers to.
     */
    private void loadImage() {
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain1));
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain2));
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain3));
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain4));
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain5));
    }

    
    private void addRandomRain() {
        // Clearing first keeps the list at exactly NUM_RAIN drops. Each drop gets a random bitmap,
        // an x across the screen width, a y inside the rain area and a speed from 10 to 15.
        rainList.clear();
        for (int i = 0; i < NUM_RAIN; i++) {
            rainList.add(new Rain(random.nextInt(NUM_BITMAP), mScreenWidth * random.nextFloat(),
                    mDrawRainHeight * random.nextFloat(),
                    RAIN_BASIC_SPEED + RAIN_DIFFERENT_SPEED * random.nextFloat(), -1));
        }
    }

    private void clearRain(Canvas canvas, Paint paint) {
        // CLEAR mode makes drawPaint wipe the whole canvas to transparent. Switching back to
        // SRC_OVER lets later draws blend normally; without it, every later draw with this paint
        // would erase pixels as well.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    private void drawRain(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The canvas is wiped here, so drawRain must run first in a frame, or it would erase the
        // ripples and bolts drawn before it.
        clearRain(canvas, paint);
        for (Rain rain : rainList) {
            canvas.drawBitmap(bitmapList.get(rain._bitmapIndex), rain.position().x,
                    rain.position().y, paint);
        }
    }

    /**
     * Moves each drop down by its speed. A drop past the screen width or below mDrawRainHeight may
     * leave a ripple at its bottom edge. It then restarts at a random x.
     */
    private void rainDown() {
        for (Rain rain : rainList) {
            if (rain.position().x > mScreenWidth || rain.position().y > mDrawRainHeight) {
                if (random.nextInt(RAIN_RIPPLE_PROBABILITY) == 1) {
                    float ripplePosX = rain.position().x;
                    // The ripple is placed at the drop's lower edge: its y plus the height of its
                    // bitmap.
                    float ripplePosY = rain.position().y
                            + bitmapList.get(rain._bitmapIndex).getHeight();
                    RainRipple rainRipple = new RainRipple(RAIN_RIPPLE_START_WIDTH,
                            RAIN_RIPPLE_START_HEIGHT, ripplePosX, ripplePosY);
                    rainRipple.color().a = RAIN_RIPPLE_START_ALPHA;
                    rainRippleList.add(rainRipple);
                }
                rain.position().x = mScreenWidth * random.nextFloat();
                // Setting y to the speed puts the drop just below the top, e.g. a speed of 12
                // gives y = 12.
                rain.position().y = rain.speed().y;
            } else {
                rain.position().y += rain.speed().y;
            }

        }
    }

    private void drawRainRipple(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        // Reconfigures the caller's shared paint as a white 3-pixel outline. Each ripple then sets
        // its own alpha, scaled by mAlphaRatio, e.g. 120 × 0.5 = 60.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(RAIN_RIPPLE_WIDTH);
        for (RainRipple rainRipple : rainRippleList) {
            paint.setAlpha((int) (rainRipple.color().a * mAlphaRatio));
            RectF rectf = new RectF(rainRipple.position().x, rainRipple.position().y,
                    rainRipple.position().x + rainRipple.rippleSize().width,
                    rainRipple.position().y + rainRipple.rippleSize().height);
            canvas.drawOval(rectf, paint);
        }
    }


    /**
     * Grows and fades every ripple once per frame. Removal goes through the iterator, because
     * removing from rainRippleList during the loop would throw ConcurrentModificationException.
     */
    private void rainRippleDisappear() {
        Iterator<RainRipple> rippleList = rainRippleList.iterator();
        while (rippleList.hasNext()) {
            RainRipple rainRipple = rippleList.next();
            if (rainRipple.rippleSize().width < RAIN_RIPPLE_END_WIDTH
                    && rainRipple.rippleSize().height < RAIN_RIPPLE_END_HEIGHT
                    && rainRipple.color().a > RAIN_RIPPLE_END_ALPHA) {
                Color4 color = rainRipple.color();
                // Example for one frame: 50 by 20 at alpha 120 becomes width 51, height (int)(51 /
                // 2.5) = 20 and alpha 117.6.
                color.a -= 2.4f;
                rainRipple.rippleSize().width += RAIN_RIPPLE_INCREASE_WIDTH;
                rainRipple.rippleSize().height = (int) (rainRipple.rippleSize().width / RAIN_RIPPLE_RATIO);
                // Re-centres the oval on centerPoint so it spreads evenly in every direction
                // instead of growing from its corner.
                rainRipple.position().x = rainRipple.centerPoint().x - rainRipple.rippleSize().width / 2;
                rainRipple.position().y = rainRipple.centerPoint().y - rainRipple.rippleSize().height / 2;
            } else {
                rippleList.remove();
            }
        }
    }

    /**
     * Runs a 10-second cycle measured from mTimeStart. After 1 s the first bolt grows by 2 points
     * per frame until complete. After 4 s the second bolt does the same, and after 10 s the cycle
     * restarts. Because the branches are else-if, the second bolt waits for the first to finish,
     * and nothing is drawn in the gaps between them.
     */
    private void drawThunder(Canvas canvas) {

        if (mThunderOneFinished == false && System.currentTimeMillis() - mTimeStart > 1000) {

            Path mThunderPathOne = new Path();
            // The first mThunderOneIndex points form the visible part of the bolt. With an index
            // of 0 or 1 the path has no segment, so nothing appears on that frame.
            for (int i = 0; i < mThunderOneIndex; i++) {
                if (i == 0) {
                    mThunderPathOne.moveTo(mThunderOne.get(i).x, mThunderOne.get(i).y);
                } else {
                    mThunderPathOne.lineTo(mThunderOne.get(i).x, mThunderOne.get(i).y);
                }
            }
            // Alpha is set again every frame so the bolt follows the current opacity factor. The
            // glow is capped at 150 and the core at 255.
            mThunderGlowPaintBold.setAlpha((int)(150f*mAlphaRatio));
            mThunderColorPaintBold.setAlpha((int)(255f*mAlphaRatio));
            mThunderColorPaint.setAlpha((int)(255f*mAlphaRatio));
            
            canvas.drawPath(mThunderPathOne, mThunderGlowPaintBold);
            canvas.drawPath(mThunderPathOne, mThunderColorPaintBold);
            canvas.drawPath(mThunderPathOne, mThunderColorPaint);
            
            // The frame that draws the complete bolt marks it finished. It also resets the index,
            // so the next cycle grows the bolt from its top again.
            if (mThunderOneIndex >= mThunderOne.size()) {
                mThunderOneFinished = true;
                mThunderOneIndex = 0;
            } else {
                mThunderOneIndex = Math.min(mThunderOneIndex + THUNDER_SPEED, mThunderOne.size());
            }
        } else if (mThunderTwoFinished == false && System.currentTimeMillis() - mTimeStart > 4000) {
            Path mThunderPathTwo = new Path();
            for (int i = 0; i < mThunderTwoIndex; i++) {
                if (i == 0) {
                    mThunderPathTwo.moveTo(mThunderTwo.get(i).x, mThunderTwo.get(i).y);
                } else {
                    mThunderPathTwo.lineTo(mThunderTwo.get(i).x, mThunderTwo.get(i).y);
                }
            }
            mThunderGlowPaintBold.setAlpha((int)(150f*mAlphaRatio));
            mThunderColorPaintBold.setAlpha((int)(255f*mAlphaRatio));
            mThunderColorPaint.setAlpha((int)(255f*mAlphaRatio));
            
            canvas.drawPath(mThunderPathTwo, mThunderGlowPaintBold);
            canvas.drawPath(mThunderPathTwo, mThunderColorPaintBold);
            canvas.drawPath(mThunderPathTwo, mThunderColorPaint);
            
            if (mThunderTwoIndex >= mThunderTwo.size()) {
                mThunderTwoFinished = true;
                mThunderTwoIndex = 0;
            } else {
                mThunderTwoIndex = Math.min(mThunderTwoIndex + THUNDER_SPEED, mThunderTwo.size());
            }

        } else if (System.currentTimeMillis() - mTimeStart > 10000) {
            mTimeStart = System.currentTimeMillis();
            mThunderOneFinished = false;
            mThunderTwoFinished = false;

        }
    }

    /*
     * 创建一些点点构成的闪电的点与点集合
     */
    private void initThunders() {

        // 闪电画笔
        mThunderColorPaint.setAntiAlias(true);
        mThunderColorPaint.setDither(true);
        mThunderColorPaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        mThunderColorPaint.setStrokeWidth(3);
        mThunderColorPaint.setStyle(Paint.Style.STROKE);
        mThunderColorPaint.setStrokeJoin(Paint.Join.ROUND);
        mThunderColorPaint.setStrokeCap(Paint.Cap.ROUND);

        // 闪电粗线条闪电画笔
        mThunderColorPaintBold.setAntiAlias(true);
        mThunderColorPaintBold.setDither(true);
        mThunderColorPaintBold.setColor(Color.argb(180, 255, 255, 255));
        mThunderColorPaintBold.setStrokeWidth(5);
        mThunderColorPaintBold.setStyle(Paint.Style.STROKE);
        mThunderColorPaintBold.setStrokeJoin(Paint.Join.ROUND);
        mThunderColorPaintBold.setStrokeCap(Paint.Cap.ROUND);

        // The glow copies the bold paint, then swaps in its own colour, a 25-pixel stroke and a
        // blur filter to form a soft halo behind the core.
        mThunderGlowPaintBold.set(mThunderColorPaintBold);
        mThunderGlowPaintBold.setColor(Color.parseColor("#6669FD"));
        mThunderGlowPaintBold.setAlpha(150);
        mThunderGlowPaintBold.setStrokeWidth(25f);
        mThunderGlowPaintBold.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));

        // Clearing first keeps repeated calls from adding a second set of points to the bolts.
        mThunderOne.clear();
        mThunderTwo.clear();
        // First bolt runs from (100, 0) to (300, 3/5 of the screen height). A range of 70 halves
        // to 35, 17, 8, 4 and then 2, which stops the recursion. That gives 5 levels and 32 end
        // segments, or 64 points, where each segment's end repeats the next segment's start.
        initPointList(100, 0, 300f, mScreenHeight * 3f / 5f, 70, mThunderOne);

        // Walks backwards so that removing index i never shifts the points still to be checked. A
        // point is dropped when its x or y equals that of the point before it, which removes the
        // repeated joints and typically leaves 33 points.
        int size = mThunderOne.size() - 1;
        for (int i = size; i >= 0; --i) {
            if (i != 0) {
                Point nPoint = mThunderOne.get(i);
                Point pPoint = mThunderOne.get(i - 1);
                if (nPoint.x == pPoint.x || nPoint.y == pPoint.y) {
                    mThunderOne.remove(i);
                }
            } else {
                break;
            }
        }
        // Second bolt runs from 100 pixels inside the right edge down to the screen's middle
        // column, ending at the same height as the first bolt.
        initPointList(mScreenWidth - 100f, 0, mScreenWidth / 2f, mScreenHeight * 3f / 5f, 70,
                mThunderTwo);

        size = mThunderTwo.size() - 1;
        for (int i = size; i >= 0; --i) {
            if (i != 0) {
                Point nPoint = mThunderTwo.get(i);
                Point pPoint = mThunderTwo.get(i - 1);
                if (nPoint.x == pPoint.x || nPoint.y == pPoint.y) {
                    mThunderTwo.remove(i);
                }
            } else {
                break;
            }
        }
    }

    /*
     * 二分法递归求闪电的点list
     */
    private void initPointList(float removePointX1, float removePointY1, float removePointX2,
            float removePointY2, int range, ArrayList<Point> points) {

        Random rand = new Random();

        if (range < 3) { // range<3 时加入两端点，退出递归
            points.add(new Point(removePointX1, removePointY1));
            points.add(new Point(removePointX2, removePointY2));
        } else {
            // 1 - 2 × nextFloat() lies in (-1, 1], so the midpoint moves by up to ±range on each
            // axis. For example, (100, 0) to (300, H) has its midpoint (200, H / 2) shifted by up
            // to 70.
            float x3 = (removePointX2 + removePointX1) / 2
                    + (1 - 2 * rand.nextFloat()) * (float) range;
            float y3 = (removePointY2 + removePointY1) / 2
                    + (1 - 2 * rand.nextFloat()) * (float) range;

            // Recursing into the first half before the second adds the points in order from the
            // start of the bolt to its end, which the path drawing depends on.
            initPointList(removePointX1, removePointY1, x3, y3, range / 2, points);
            initPointList(x3, y3, removePointX2, removePointY2, range / 2, points);
        }
    }
    
    /**
     * Left empty; all drawing goes through the overload that also takes a paint.
     */
    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint) {

        if (canvas == null || paint == null) {
            return;
        }
        
        // After onWeatherEffectReset has zeroed mTimeStart, the lightning clock restarts here on
        // the first frame.
        if (mTimeStart == 0) {
            mTimeStart = System.currentTimeMillis();
        }

        // Maps alpha 0–255 to 0–1, e.g. 128 gives about 0.502.
        mAlphaRatio = paint.getAlpha() / 255f;

        drawRain(canvas, paint);

        drawRainRipple(canvas, paint);

        // Drops and ripples are drawn before they move, so each frame shows the positions from the
        // step before.
        rainDown();

        rainRippleDisappear();

        // Drawn last so the bolts lie on top of the rain and ripples.
        drawThunder(canvas);

    }

    @Override
    protected void onResourceLoad() {
        // Prepares everything onDraw reads: the bitmaps, the drops, the bolt points and their
        // paints.
        loadImage();
        mRainPaint.setAntiAlias(true);
        mRainPaint.setFilterBitmap(true);
        addRandomRain();
        initThunders();
        // Starting the clock here means the first bolt appears about 1 s after loading.
        mTimeStart = System.currentTimeMillis();
    }

    @Override
    public int getWeatherEffectType() {
        // Identifies this effect as the thunder-rain day effect.
        return WeatherEffectType.THUNDER_RAIN_DAY_EFFECT;
    }

    @Override
    public int getEffectBackground() {
        return 0;
    }

    @Override
    public long getDelayInterval() {
        return 0;
    }

    @Override
    public void onWeatherEffectClear() {
        // Skips entries that are null or already recycled, so a second call recycles nothing
        // twice.
        if (bitmapList != null && bitmapList.size() > 0) {
            for (Bitmap bitmap : bitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
    
    @Override
    public void onWeatherEffectReset() {
        // A zero start time makes the next onDraw restart the clock. Clearing both flags lets both
        // bolts replay, the first after about 1 s.
        mTimeStart = 0;
        mThunderOneFinished = false;
        mThunderTwoFinished = false;
    }
    
    /**
     * Mutable pair of float coordinates for bolt vertices; initThunders compares its fields by
     * exact float equality.
     */
    static class Point {
        float x;
        float y;

        public Point(float px, float py) {
            x = px;
            y = py;
        }
    }

}

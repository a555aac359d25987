/*
 * Animates a stormy day: bitmap rain falls in a loop while four fixed lightning bolts play one
 * after another on a ten-second cycle. init in the base class calls onResourceLoad. That step
 * loads the drop bitmaps, spawns drops, sets up the paints, builds the bolt point lists and stamps
 * timestart, and onDraw draws from what it builds. Each onDraw call clears the canvas, grows at
 * most one bolt by 20 vertices, then draws and moves the rain and picks the next delay. Bolt
 * shapes are built only in onResourceLoad, so every cycle replays the same four bolts.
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

import com.bravimex.weather3.R;
import com.bravimex.weather3.ui.effect.particle.Rain;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.util.ArrayList;
import java.util.Random;

public class ThunderRandomRainDayEffect extends WeatherEffect {
    /**
     * Plain x/y pair for a lightning vertex; InitThunders compares coordinates with == to drop
     * repeated vertices.
     */
    static class Point{
        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
        float x;
        float y;
    }

    private static Random random = new Random();
    private final static int NUMOFRAIN = 20;
    private final static int NUMOFBITMAP = 5;
    /**
     * Base lifetime in milliseconds; a drop may be removed once LIFE plus 0 to 999 ms have passed
     * since it spawned.
     */
    private static final long LIFE = 1000;

    /**
     * Delay reported by getDelayInterval: 0 until the first onDraw, then 100 on a frame that
     * respawned rain, otherwise 15.
     */
    private int mDelayInterval;
    private ArrayList<Rain> particleList = new ArrayList<>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<>();


    /**
     * Vertices of the first bolt in drawing order. thunder1Index counts how many are currently
     * stroked, and thunder1finished marks the bolt done for this cycle; the other three bolts use
     * the same trio of fields.
     */
    private ArrayList<Point> thunder1= new ArrayList<>();
    private int thunder1Index = 0;
    private boolean thunder1finished = false;

    private ArrayList<Point> thunder2= new ArrayList<>();
    private int thunder2Index = 0;
    private boolean thunder2finished = false;

    private ArrayList<Point> thunder3= new ArrayList<>();
    private int thunder3Index = 0;
    private boolean thunder3finished = false;

    private ArrayList<Point> thunder4= new ArrayList<>();
    private int thunder4Index = 0;
    private boolean thunder4finished = false;
    /**
     * Start of the current lightning cycle in epoch milliseconds; 0 means not started, and onDraw
     * moves it forward when a cycle ends.
     */
    private long timestart = 0;
    /**
     * Each frame strokes the lightning with three paints: a wide blurred blue glow, then a 5 px
     * translucent white, then a 3 px opaque white core.
     */
    public Paint mLighnitngColorPaint = new Paint();
    public Paint mLighnitngColorPaintBold = new Paint();
    public Paint mLighnitngGlowPaintBold = new Paint();
    public Paint mtempPaint = new Paint();
    private Paint mRainPaint = new Paint();
    /**
     * The order here fixes bitmap indices 0 to 4, which drops pick with
     * random.nextInt(NUMOFBITMAP), so the count here and NUMOFBITMAP must match.
     */
    private void LoadImage() {
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain1));
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain2));
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain3));
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain4));
        bitmapList.add(BitmapFactory.decodeResource(mResources, R.drawable.rain5));
    }

    /**
     * Spawns NUMOFRAIN drops anywhere on screen. On a 1080 x 1920 screen a drop might start at
     * (540.0, 960.0), with a fourth argument in [35, 42) and an expiry 1000 to 1999 ms after now.
     */
    private void addRandomParticle() {
        for (int i = 0; i < NUMOFRAIN; i++)
            particleList.add(new Rain(random.nextInt(NUMOFBITMAP),
                    random.nextFloat() * mScreenWidth,
                    random.nextFloat() * mScreenHeight,
                    35 + random.nextFloat() * 7,
                    System.currentTimeMillis() + LIFE + random.nextInt(1000)));
    }

    private void drawRain(Canvas canvas, Paint paint) {
        for (int i = 0; i < particleList.size(); i++) {
            Rain p = particleList.get(i);
            canvas.drawBitmap(bitmapList.get(p._bitmapIndex), p.position().x, p.position().y, paint);
        }
    }

    /**
     * Moves one drop down by its vertical speed. A drop past the right or bottom edge is removed
     * if its expiry has passed; otherwise it restarts at the top at a random x. So a drop only
     * leaves the list once it is both off screen and expired.
     */
    private void RainDown(Rain drop) {

        if (drop.position().x > mScreenWidth || drop.position().y > mScreenHeight) {
            if (System.currentTimeMillis() > drop._life) {
                // Because of this removal, onDraw walks particleList backwards: deleting the
                // current element shifts no element still to be visited.
                particleList.remove(drop);
                return;
            }
            drop.position().y = 0;
            drop.position().x = random.nextFloat() * mScreenWidth;
        }
        drop.position().y += drop.speed().y;
    }

    private void InitPaint(){
        mRainPaint.setAntiAlias(true);
        mRainPaint.setFilterBitmap(true);

        mLighnitngColorPaint.setAntiAlias(true);
        mLighnitngColorPaint.setDither(true);
        mLighnitngColorPaint.setColor(Color.argb(255, 255, 255, 255));
        mLighnitngColorPaint.setStrokeWidth(3);
        mLighnitngColorPaint.setStyle(Paint.Style.STROKE);
        mLighnitngColorPaint.setStrokeJoin(Paint.Join.ROUND);
        mLighnitngColorPaint.setStrokeCap(Paint.Cap.ROUND);
        mLighnitngColorPaintBold.setAntiAlias(true);
        mLighnitngColorPaintBold.setDither(true);
        mLighnitngColorPaintBold.setColor(Color.argb(180, 255, 255, 255));
        mLighnitngColorPaintBold.setStrokeWidth(5);
        mLighnitngColorPaintBold.setStyle(Paint.Style.STROKE);
        mLighnitngColorPaintBold.setStrokeJoin(Paint.Join.ROUND);
        mLighnitngColorPaintBold.setStrokeCap(Paint.Cap.ROUND);
        // Copies the bold stroke settings, then overrides colour, width and adds a 50 px blur mask
        // for the glow.
        mLighnitngGlowPaintBold.set(mLighnitngColorPaintBold);
        mLighnitngGlowPaintBold.setColor(Color.parseColor("#6669FD"));
        // setAlpha after setColor replaces the colour's own alpha, so the glow is drawn at 80/255
        // opacity.
        mLighnitngGlowPaintBold.setAlpha(80);
        mLighnitngGlowPaintBold.setStrokeWidth(50);
        mLighnitngGlowPaintBold.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));

        mtempPaint.set(mLighnitngColorPaintBold);
        mtempPaint.setColor(Color.parseColor("#6973BD"));
        mtempPaint.setStrokeWidth(50);
        mtempPaint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));
    }
    /**
     * Builds the four bolts from fixed pixel endpoints that are not scaled to the screen size.
     * Each leaf of InitPointList appends both endpoints, so neighbouring leaves repeat their
     * shared point. Each pass below removes any vertex whose x or y equals its predecessor's,
     * which drops those repeats and any coincidental match; with depth 300 that turns 256 points
     * into at most 129.
     */
    private void InitThunders(){
        thunder1.clear();
        thunder2.clear();
        thunder3.clear();
        thunder4.clear();
        InitPointList(100, 0, 600, 1900, 300, thunder1);
        // Walking backwards means removing index k leaves k-1 and every lower index in place.
        for(int k= thunder1.size()-1; k>=0; k--){
            if(k==0)break;
            Point npoint = thunder1.get(k);
            Point ppoint = thunder1.get(k-1);
            if(npoint.x == ppoint.x|| npoint.y ==ppoint.y){
                thunder1.remove(k);
            }
        }
        InitPointList(100, 0, 700, 1800, 300, thunder2);
        for(int k= thunder2.size()-1; k>=0; k--){
            if(k==0)break;
            Point npoint = thunder2.get(k);
            Point ppoint = thunder2.get(k-1);
            if(npoint.x == ppoint.x|| npoint.y ==ppoint.y){
                thunder2.remove(k);
            }
        }
        InitPointList(500, 0, 900, 1900, 300, thunder3);
        for(int k= thunder3.size()-1; k>=0; k--){
            if(k==0)break;
            Point npoint = thunder3.get(k);
            Point ppoint = thunder3.get(k-1);
            if(npoint.x == ppoint.x|| npoint.y ==ppoint.y){
                thunder3.remove(k);
            }
        }
        InitPointList(600, 0, 800, 1900, 300, thunder4);
        for(int k= thunder4.size()-1; k>=0; k--){
            if(k==0)break;
            Point npoint = thunder4.get(k);
            Point ppoint = thunder4.get(k-1);
            if(npoint.x == ppoint.x|| npoint.y ==ppoint.y){
                thunder4.remove(k);
            }
        }
    }

    public ThunderRandomRainDayEffect(Context context) {
        super(context);
        // Must run here so mScreenWidth and mScreenHeight are set before onResourceLoad spawns
        // drops.
        getScreenSize();
    }


    /**
     * Builds a jagged line by recursive midpoint displacement: the midpoint is shifted on each
     * axis by up to depth either way, and both halves recurse with depth halved. Below depth 3 the
     * two endpoints are appended. From (100, 0) to (600, 1900) at depth 300 the first midpoint
     * lies within 300 of (350, 950). Depth then runs 150, 75, 37, 18, 9, 4, 2, giving 128 leaf
     * segments.
     */
    public void InitPointList(float x1,float  y1,float  x2,float  y2,int depth,ArrayList<Point> thunder){
        Random localRandom = new Random();
        if (depth < 3) {
            thunder.add(new Point(x1, y1));
            thunder.add(new Point(x2, y2));
        } else {
            float x3 = (x2 + x1) / 2.0F + (1.0F - 2.0F * localRandom.nextFloat()) * depth;
            float y3 = (y2 + y1) / 2.0F + (1.0F - 2.0F * localRandom.nextFloat()) * depth;
            InitPointList(x1, y1, x3, y3, depth / 2,thunder);
            InitPointList(x3, y3, x2, y2, depth / 2,thunder);
        }
    }

    @Override public void onDraw(Canvas canvas)
    {
        if (canvas != null) {
            //clear
            mLighnitngColorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(mLighnitngColorPaint);

            // The same paint strokes the bolt later, so it must go back to SRC_OVER; left at CLEAR
            // it would erase instead of draw.
            mLighnitngColorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            mLighnitngColorPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(mLighnitngColorPaintBold);

            mLighnitngColorPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            mLighnitngGlowPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(mLighnitngGlowPaintBold);

            mLighnitngGlowPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            // The if-else chain plays at most one bolt per frame: bolt 1 after 1 s, and each later
            // bolt only once the earlier ones are finished and its own 3, 5 or 7 s mark has
            // passed. A bolt is stroked only on the frames where it grows, so it is gone from the
            // frame after it completes.
            if(!thunder1finished&& ((System.currentTimeMillis()-timestart)>1000)) {

                Path tempPath = new Path();
                // On a bolt's first frame the index is 0, so an empty path is drawn. The clamp
                // below keeps the index within the list size for every later frame, and the reset
                // restarts it once the bolt is complete.
                for (int i = 0; i < thunder1Index; i++) {
                    if (i == 0) {
                        tempPath.moveTo(thunder1.get(i).x, thunder1.get(i).y);
                    } else {
                        tempPath.lineTo(thunder1.get(i).x, thunder1.get(i).y);
                    }
                }

                // Glow first and core last, so the thin white line sits on top of the wider
                // layers.
                canvas.drawPath(tempPath, mLighnitngGlowPaintBold);
                canvas.drawPath(tempPath, mLighnitngColorPaintBold);
                canvas.drawPath(tempPath, mLighnitngColorPaint);
                // With 129 vertices the index runs 0, 20, ..., 120, 129; the frame that draws all
                // 129 also marks the bolt finished and resets the index for the next cycle.
                if (thunder1Index >= thunder1.size()) {
                    thunder1finished = true;
                    thunder1Index = 0;
                } else {
                    thunder1Index = Math.min(thunder1Index + 20, thunder1.size());
                }

            }else if(!thunder2finished&& ((System.currentTimeMillis()-timestart)>3000)){
                Path tempPath = new Path();
                for (int i = 0; i < thunder2Index; i++) {
                    if (i == 0) {
                        tempPath.moveTo(thunder2.get(i).x, thunder2.get(i).y);
                    } else {
                        tempPath.lineTo(thunder2.get(i).x, thunder2.get(i).y);
                    }
                }

                canvas.drawPath(tempPath, mLighnitngGlowPaintBold);
                canvas.drawPath(tempPath, mLighnitngColorPaintBold);
                canvas.drawPath(tempPath, mLighnitngColorPaint);
                if (thunder2Index >= thunder2.size()) {
                    thunder2finished = true;
                    thunder2Index = 0;
                } else {
                    thunder2Index = Math.min(thunder2Index + 20, thunder2.size());
                }
            }else if(!thunder3finished&& ((System.currentTimeMillis()-timestart)>5000)){
                Path tempPath = new Path();
                for (int i = 0; i < thunder3Index; i++) {
                    if (i == 0) {
                        tempPath.moveTo(thunder3.get(i).x, thunder3.get(i).y);
                    } else {
                        tempPath.lineTo(thunder3.get(i).x, thunder3.get(i).y);
                    }
                }

                canvas.drawPath(tempPath, mLighnitngGlowPaintBold);
                canvas.drawPath(tempPath, mLighnitngColorPaintBold);
                canvas.drawPath(tempPath, mLighnitngColorPaint);
                if (thunder3Index >= thunder3.size()) {
                    thunder3finished = true;
                    thunder3Index = 0;
                } else {
                    thunder3Index = Math.min(thunder3Index + 20, thunder3.size());
                }
            }else if(!thunder4finished&& ((System.currentTimeMillis()-timestart)>7000)){
                Path tempPath = new Path();
                for (int i = 0; i < thunder4Index; i++) {
                    if (i == 0) {
                        tempPath.moveTo(thunder4.get(i).x, thunder4.get(i).y);
                    } else {
                        tempPath.lineTo(thunder4.get(i).x, thunder4.get(i).y);
                    }
                }

                canvas.drawPath(tempPath, mLighnitngGlowPaintBold);
                canvas.drawPath(tempPath, mLighnitngColorPaintBold);
                canvas.drawPath(tempPath, mLighnitngColorPaint);
                if (thunder4Index >= thunder4.size()) {
                    thunder4finished = true;
                    thunder4Index = 0;
                } else {
                    thunder4Index = Math.min(thunder4Index + 20, thunder4.size());
                }
            }else if(((System.currentTimeMillis()-timestart)>10000)){
                timestart = System.currentTimeMillis();
                thunder1finished = false;
                thunder2finished = false;
                thunder3finished = false;
                thunder4finished = false;
            }

            // Rain is drawn after the lightning, so drops appear in front of the bolts.
            drawRain(canvas, mRainPaint);

            for (int i = particleList.size() - 1; i >= 0; i--) {
                Rain rain = particleList.get(i);
                RainDown(rain);
            }

            // An empty list means every drop has left the screen and expired; a new batch is
            // spawned and the delay becomes 100 instead of 15.
            if (particleList.size() == 0) {
                addRandomParticle();
                mDelayInterval = 100;
            } else {
                mDelayInterval = 15;
            }

        }
    }

    @Override
    protected void onResourceLoad() {
        LoadImage();
        addRandomParticle();
        InitPaint();
        InitThunders();
        // timestart is stamped only while still 0, so a repeated resource load keeps the running
        // cycle instead of restarting it.
        synchronized (this) {
            if (timestart == 0) {
                timestart = System.currentTimeMillis();
            }
        }
    }

    @Override
    public int getWeatherEffectType() {
        return WeatherEffectType.THUNDER_RANDOM_RAIN_DAY_EFFECT;
    }

    @Override
    public int getEffectBackground() {
        return R.drawable.rain_snow_bg;
    }

    @Override
    public long getDelayInterval() {
        return mDelayInterval;
    }

    @Override
    public void onWeatherEffectClear() {
        // Recycles each drop bitmap not already recycled; the list itself is left as it is.
        if (bitmapList != null && bitmapList.size() > 0) {
            for (Bitmap b : bitmapList) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
    }
}

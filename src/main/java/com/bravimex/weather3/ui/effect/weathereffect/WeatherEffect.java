/*
 * Base class for weather animations: it holds the context, resources, screen metrics and an
 * optional SurfaceView, and leaves drawing, timing and cleanup to subclasses. init calls the
 * subclass's onResourceLoad and only then marks the effect initialised. The two-argument onDraw
 * forwards to the one-argument form by default, so a subclass can draw in either one.
 */
package com.bravimex.weather3.ui.effect.weathereffect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.WindowManager;

public abstract class WeatherEffect {
    private SurfaceView mSurfaceView;
    protected Context mContext;
    protected Resources mResources;

    protected float mScreenWidth;
    protected float mScreenHeight;
    protected int mDensity;

    private boolean mIsInit;

    WeatherEffect(Context context) {
        this(context, null);
    }

    WeatherEffect(Context context, SurfaceView surfaceView) {
        mContext = context;
        mResources = mContext.getResources();
        mSurfaceView = surfaceView;
    }

    protected abstract void onResourceLoad();

    public abstract int getWeatherEffectType();

    public abstract int getEffectBackground();

    public abstract long getDelayInterval();

    public abstract void onDraw(Canvas canvas);

    public abstract void onWeatherEffectClear();

    public void canvasFinishCallback() {
    }

    public void onWeatherEffectReset() {
    }

    /**
     * Returns 0 when no SurfaceView was given, as with the one-argument constructor.
     */
    protected int getViewWidth() {
        return null != mSurfaceView ? mSurfaceView.getWidth() : 0;
    }

    protected int getViewHeight() {
        return null != mSurfaceView ? mSurfaceView.getHeight() : 0;
    }

    @SuppressWarnings("deprecation")
    protected void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mDensity = dm.densityDpi;
    }

    public void onDraw(Canvas canvas, Paint paint) {
        onDraw(canvas);
    }

    public boolean isInit() {
        return mIsInit;
    }

    public boolean isPause() {
        return false;
    }

    public void init() {
        onResourceLoad();
        mIsInit = true;
    }
}

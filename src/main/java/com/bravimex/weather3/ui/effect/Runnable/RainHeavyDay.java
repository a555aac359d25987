/*
 * Animates falling rain on a SurfaceView from its own thread. surfaceCreated stores the holder,
 * and run() loops until stop() clears the running flag, calling init() on its first pass to read
 * the display size, decode five bitmaps and scatter 100 Rain particles. Each frame locks the
 * canvas, paints it black, draws every particle, moves each one down and posts the canvas, then
 * sleeps 15 ms. surfaceCreated must run before run() starts, since the loop synchronizes on the
 * stored holder.
 */
package com.bravimex.weather3.ui.effect.Runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.bravimex.weather3.R;
import com.bravimex.weather3.ui.effect.particle.Rain;

import java.util.ArrayList;
import java.util.Random;

public class RainHeavyDay implements SurfaceHolder.Callback, Runnable {

	/**
	 * Must equal the number of bitmaps LoadImage adds, because addRandomRain picks indices below
	 * it and drawRain looks them up in bitmapList.
	 */
	private static final int NUMOFBITMAP = 5;
	private static final int NUMOFRAIN = 100;
	private static Random random = new Random();

	/**
	 * Both flags belong to each instance. stop() ends this instance's loop, and each instance
	 * runs init() once.
	 */
	private volatile boolean IsRunning = true;
	private boolean IsInit = false;

	private SurfaceHolder holder;
	private Context mContext;

	private int screenWidth;
	private int screenHeight;

	private ArrayList<Rain> particleList = new ArrayList<Rain>();
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

	public RainHeavyDay(Context context) {
		mContext = context;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i("Surface:", "Change Surface");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("Surface:", "Create Surface");
		this.holder = holder;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("Surface:", "Destroy Surface");
	}

	public void run() {
		// The flag is rechecked once per frame, so stop() from another thread ends the loop after
		// the current frame finishes.
		while (IsRunning) {
			if (!IsInit)
				init(mContext);

			try {

				try {
					synchronized (holder) {
						// lockCanvas returns null while the surface is unavailable; that frame is
						// skipped but the loop still sleeps.
						Canvas c = holder.lockCanvas();
						if (c != null) {
							drawRain(c);
							// Particles move after drawing, so each frame shows positions from the
							// previous step.
							for (int i = 0; i < particleList.size(); i++) {
								Rain particle = particleList.get(i);
								RainDown(particle);
							}
							holder.unlockCanvasAndPost(c);
						}
					}
					Thread.sleep(15);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps running until stop() is called.
					e.printStackTrace();
				}
			} finally {
			}
		}
	}

	public void init(Context context) {
		getViewSize(context);
		LoadImage();
		addRandomRain();
		// Set last so init runs once per instance; a second call would append another five bitmaps
		// and 100 particles.
		IsInit = true;
	}

	// 获取屏幕尺寸
	private void getViewSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);

		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	public void LoadImage() {
		bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.rain1));
		bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.rain2));
		bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.rain3));
		bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.rain4));
		bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.rain5));
	}

	public void addRandomRain() {
		for (int i = 0; i < NUMOFRAIN; i++) {
			// Each drop gets bitmap index 0 to 4, x in [0, screenWidth), y in [0, screenHeight), a
			// value from 35 up to 42 and -1, so the first frame already covers the whole screen.
			particleList.add(new Rain(random.nextInt(NUMOFBITMAP), random.nextFloat()
					* screenWidth, random.nextFloat() * screenHeight,
					35 + 7 * random.nextFloat(), -1));
		}
	}

	public void drawRain(Canvas canvas) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// Filling black erases the previous frame's drops before redrawing.
		canvas.drawColor(Color.BLACK);

		for (int i = 0; i < particleList.size(); i++) {
			Rain particle = particleList.get(i);
			Bitmap particleBitmap = bitmapList.get(particle._bitmapIndex);
			canvas.drawBitmap(particleBitmap, particle.position().x,
					particle.position().y, paint);
		}
	}

	// 单次运动
	private void RainDown(Rain p) {

		// 处理出屏移动
		if ((p.position().x > screenWidth || p.position().y > screenHeight)) {

			// A drop past the right or bottom edge restarts at the top with a new random x; with
			// screenHeight 1920, a drop at y 1925 goes to 0 and then advances by its speed in the
			// same call.
			p.position().y = 0;
			p.position().x = random.nextFloat() * screenWidth;
		}

		p.position().y += p.speed().y;
	}

	public void stop() {
		IsRunning = false;
	}
}

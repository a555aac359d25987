/*
 * Draws blowing dust: one large dust-cloud bitmap slides right across the view while 40 specks fly
 * up and to the right from the lower half of the screen. onResourceLoad decodes four speck bitmaps
 * and the cloud bitmap, then puts the cloud and the specks into one particle list. Each
 * onDraw(Canvas, Paint) clears the canvas, draws every particle with its alpha scaled by the
 * paint's alpha, then moves each one. The cloud is told apart from specks by getBitmapIndex()
 * returning -1.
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
import com.bravimex.weather3.ui.effect.particle.Dust;
import com.bravimex.weather3.ui.effect.particle.DustCloud;
import com.bravimex.weather3.ui.effect.particle.Particle;
import com.bravimex.weather3.ui.effect.WeatherEffectType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
* 类型描述: dust 天气效果类
 */
public class DustDayEffect extends WeatherEffect {

	/** The Constant NUM_DUST. */
	private static final int NUM_DUST = 40;

	/** The Constant NUM_DUST_BITMAP. */
	private static final int NUM_DUST_BITMAP = 4;

	/** The Constant random. */
	private static Random random = new Random();

	/**
	 * Given to the dust cloud as its x speed.
	 */
	private static final float X_SPEED = 5.0f;

	/** The Constant SPEED_X. */
	private static final float SPEED_X = 10f;

	/** The Constant SPEED_Y. */
	private static final float SPEED_Y = -30f;

	/** The Constant A_SPEED_X. */
	private static final float A_SPEED_X = 0.1f;
	
	/** The Constant A_SPEED_Y. */
	private static final float A_SPEED_Y = -0.3f;
	
	/** The Constant LIFE. */
	private static final float LIFE = 5000f;
	/**
	 * Start x of the dust cloud; particleMove returns it here once its x passes -5.
	 */
	private static final float X_START = -1920.0f;
	private static final float Y_START = -0.0f;
	private Bitmap dustCloudBitmap = null;
    
	/** The particle list. */
	private ArrayList<Particle> particleList = new ArrayList<Particle>();

	/** The bitmap list. */
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	
	/**
	 * Paint alpha divided by 255, read at the start of each frame; it scales every particle's
	 * alpha.
	 */
	private float mAlphaRatio;

	/**
	 * Instantiates a new dust day effect.
	 * 
	 * @param context
	 *            the context
	 */
	public DustDayEffect(Context context) {
		super(context);
		getScreenSize();
	}

	/**
	 * Load image.
	 */
	private void loadImage() {
		bitmapList.add(BitmapFactory.decodeResource(mResources,
				R.drawable.dust1));
		bitmapList.add(BitmapFactory.decodeResource(mResources,
				R.drawable.dust2));
		bitmapList.add(BitmapFactory.decodeResource(mResources,
				R.drawable.dust3));
		bitmapList.add(BitmapFactory.decodeResource(mResources,
				R.drawable.dust4));
		
		// Decoded at full size (sample size 1); the finally block closes the stream even if
		// decoding throws, and an IOException from close is ignored.
		InputStream is = mResources.openRawResource(R.drawable.dust_cloud);
		BitmapFactory.Options opt=new BitmapFactory.Options();
		opt.inJustDecodeBounds=false;
		opt.inSampleSize=1;
		try {
			dustCloudBitmap=BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		
	}

	/**
	 * Adds the random dust.
	 */
	private void addRandomDust() {
		// The cloud is added first, so it is drawn beneath every speck.
		particleList.add(new DustCloud(-1, X_START, Y_START, X_SPEED));
		for (int i = 0; i < NUM_DUST; i++) {
			// Specks start with x in [0, 3/4 of the width) and y in the lower half of the screen.
			int bitmapIndex = random.nextInt(NUM_DUST_BITMAP);
			Dust dust = new Dust(i, // 粒子的序号
					bitmapIndex, // 具体使用哪个尘埃
					random.nextFloat() * mScreenWidth * 3 / 4, // X 坐标
					random.nextFloat() * mScreenHeight / 2
							+ mScreenHeight / 2.0f, // Y 坐标
					0.0f,
					0.0f,
					A_SPEED_X, // X 加速
					A_SPEED_Y, // Y 加速
					System.currentTimeMillis(), // borntime
					(long) (random.nextFloat() * LIFE) // life
			);

			// Start speed grows with start x: x at 3/4 of the width gives (10, -30), and x at 3/8
			// of the width gives (5, -15); a negative y speed moves the speck up.
			dust.speed().x = SPEED_X * dust.position().x * 4 / mScreenWidth
					/ 3;
			dust.speed().y = SPEED_Y * dust.position().x * 4 / mScreenWidth
					/ 3;
			particleList.add(dust);

		}

	}

	/**
	 * Draw particles.
	 * 
	 * @param canvas
	 *            the canvas
	 * @param paint
	 *            the paint
	 */
	private void drawParticle(Canvas canvas, Paint paint) {
		 paint.setAntiAlias(true);
		 paint.setFilterBitmap(true);
		 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		 canvas.drawPaint(paint);
		 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


		for (int i = 0; i < particleList.size(); i++) {
			Particle particle = particleList.get(i);
            paint.setAlpha((int)(particle.color().a * mAlphaRatio));
			// -1 marks the dust cloud, which uses its own bitmap rather than an entry of
			// bitmapList.
			if (particle.getBitmapIndex()== -1) {
				canvas.drawBitmap(dustCloudBitmap, particle.position().x,
						particle.position().y, paint);
			}else {
				canvas.drawBitmap(bitmapList.get(particle.getBitmapIndex()),
						particle.position().x, particle.position().y, paint);
			}
		}
	}

	private void particleMove(Particle particle) {
		if (particle.getBitmapIndex()== -1) {
			
			// The cloud advances from X_START and snaps back to it once x passes -5, so it never
			// gets more than one step right of -5.
			if (particle.position().x > -5.0f) {
				particle.position().x = X_START;
			} else {
				particle.position().x += particle.speed().x;
			}
			
		}else {
			// A speck that leaves the left, right or top edge restarts at its origin with the
			// creation speed rule, full alpha and a new random life of up to 5000. Otherwise it
			// moves by its speed, and the speed then grows by its acceleration, so specks curve
			// upward ever faster.
			if (particle.position().x < 0
					|| particle.position().x > mScreenWidth
					|| particle.position().y < 0) {
				particle.position().x = particle.origin().x;
				particle.position().y = particle.origin().y;
				particle.speed().x =SPEED_X * particle.position().x * 4 / mScreenWidth
				/ 3;
				particle.speed().y=SPEED_Y * particle.position().x * 4 / mScreenWidth
				/ 3;
				particle.color().a=255;
				particle._borntime=System.currentTimeMillis();
				particle._life=(long) (random.nextFloat() * 5000f);
			} else {
				particle.position().x+=particle.speed().x;
				particle.position().y += particle.speed().y;
				particle.speed().x+=particle.aspeed().x;
				particle.speed().y+=particle.aspeed().y ;

			}
		
		}

	}

	@Override
	public void onDraw(Canvas canvas) {
	}
	
	@Override
	public void onDraw(Canvas canvas, Paint paint) {
		if (canvas != null && paint != null) {
		    // Read before drawParticle sets the paint alpha per particle.
		    mAlphaRatio = (float) paint.getAlpha() / 255;
			drawParticle(canvas, paint);

			// 粒子移动
			for (int i = 0; i < particleList.size(); i++) {
				Particle particle = particleList.get(i);
				particleMove(particle);

			}
		}
	}

	@Override
	protected void onResourceLoad() {
		loadImage();
		addRandomDust();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bravimex.weather3.ui.effect.weathereffect.WeatherEffect#getWeatherEffectType
	 * ()
	 */
	@Override
	public int getWeatherEffectType() {
		return WeatherEffectType.DUST_DAY_EFFECT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.bravimex.weather3.ui.effect.weathereffect.WeatherEffect#getEffectBackground
	 * ()
	 */
	@Override
	public int getEffectBackground() {
		return R.drawable.dust_day_view_bg;
	}

	@Override
	public long getDelayInterval() {
		return 30;
	}

	@Override
	public void onWeatherEffectClear() {
		// The null and isRecycled checks make repeat calls harmless.
		if (dustCloudBitmap != null
				&& !dustCloudBitmap.isRecycled()) {
			dustCloudBitmap.recycle();
		}
	}

}

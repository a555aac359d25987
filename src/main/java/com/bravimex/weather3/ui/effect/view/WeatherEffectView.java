/*
 * Renders animated weather effects on a transparent surface layered above the window. One
 * background thread repeatedly locks the canvas, lets the current WeatherEffect draw with a
 * scroll-derived alpha, then sleeps for that effect's interval. setWeatherType keeps one effect
 * per type and schedules mStartThreadRunnable on the supplied Handler. That runnable either starts
 * the thread or, when a thread is already drawing, swaps the effect under the SurfaceHolder
 * monitor and wakes the waiting thread. Nothing starts before surfaceCreated and setHandler, and
 * surfaceDestroyed joins the thread before releasing the cached effects.
 */
package com.bravimex.weather3.ui.effect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ScrollView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.ui.effect.WeatherEffectType;
import com.bravimex.weather3.ui.effect.weathereffect.WeatherEffect;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WeatherEffectView extends SurfaceView implements SurfaceHolder.Callback,Runnable{
	
	private static final String TAG = "WeatherEffectView"; 
	/**
	 * Lower bound, in ms, on the per-frame sleep while the current effect reports itself paused.
	 */
	private static final long PAUSE_INTERVAL = 30;
	
	/**
	 * Type last requested through setWeatherType; pauseWeatherEffect and stopWeatherEffect reset
	 * it to unknown so the same-type shortcut no longer applies.
	 */
	private int mWeatherEffectType = WeatherEffectType.WEATHER_EFFECT_TYPE_UNKNOWN;
	/**
	 * Also serves as the monitor shared by the render thread and mStartThreadRunnable for effect
	 * swaps and wait/notify.
	 */
	private volatile SurfaceHolder mSurfaceHolder;
	private Thread mThread;
	/**
	 * Loop condition of run(); cleared by stop and stopWeatherEffect, set again by
	 * startWeatherEffect.
	 */
	private boolean mIsRunning = false;
	/**
	 * True while a swap is pending: the render thread blanks the surface and waits until
	 * mStartThreadRunnable installs mNewWeatherEffect and clears this flag.
	 */
	private boolean mIsPause = false;
	private boolean mIsSurfaceCreate = false;
	
	/**
	 * One effect instance per type, reused across switches until clearCache releases them.
	 */
	private Map<Integer, WeatherEffect> mWeatherEffectMap;
	private WeatherEffect mCurWeatherEffect;
	/**
	 * Effect that mStartThreadRunnable installs as current when a pause is pending.
	 */
	private WeatherEffect mNewWeatherEffect;
	
	/**
	 * Scroll range in px used for the fade; -1 until updateScrollInfo or onScrollChanged supplies
	 * a positive value.
	 */
	private int mScrollHeight = -1;
	/**
	 * Fade alpha (0..255) per effect type, written from scroll callbacks and read by the render
	 * thread on each frame.
	 */
	private Map<Integer, Integer> mAlphaMap = new HashMap<Integer, Integer>();
	private Paint mPaint;
	/**
	 * Posts mStartThreadRunnable; while it is null, startWeatherEffect does nothing.
	 */
	private Handler mHandler;
	
	public WeatherEffectView(Context context) {
		super(context);
		init();
	}

	public WeatherEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WeatherEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public WeatherEffectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init(){
		mWeatherEffectMap = new HashMap<Integer, WeatherEffect>();
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this); 
		// A transparent format together with Z-order on top lets the effect overlay whatever lies
		// behind the view.
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT); 
		setZOrderOnTop(true);
		mPaint = new Paint();
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	/**
	 * WEATHER_EFFECT_TYPE_UNKNOWN only records the type and starts nothing. While a render thread is
	 * alive with an effect, the switch goes through mIsPause, so the thread clears the surface and
	 * waits for mStartThreadRunnable to hand it the new effect.
	 */
	public synchronized void setWeatherType(int weatherEffectType, boolean showDefaultWallpaper){
		//same weather effect as the current one: only restart it if not paused
	    if(weatherEffectType == mWeatherEffectType){
	        if(!mIsPause){
	            startWeatherEffect(null);
            }
	        return;
	    }
		// A live thread that is drawing an effect must not have mCurWeatherEffect replaced under
		// it, so the swap is deferred to mStartThreadRunnable through the pause flag; otherwise
		// the new effect is installed directly further down.
		if(mThread != null && mThread.isAlive() && mCurWeatherEffect != null){
			mIsPause = true;
		}else{
			mIsPause = false;
		}
		mWeatherEffectType = weatherEffectType;
		
		Log.i(TAG, "[setWeatherType], weatherEffectType:"+weatherEffectType);
		WeatherEffect newWeatherEffect = null;
		if(weatherEffectType != WeatherEffectType.WEATHER_EFFECT_TYPE_UNKNOWN){
			WeatherEffect existWeatherEffect = mWeatherEffectMap.get(weatherEffectType);
			if(existWeatherEffect != null){
				newWeatherEffect = existWeatherEffect;
			}else{
				newWeatherEffect = WeatherEffectType.getWeatherEffect(weatherEffectType, this);
				if(newWeatherEffect != null){
					mWeatherEffectMap.put(weatherEffectType, newWeatherEffect);
				}
			}
			
			if(newWeatherEffect != null){
				// With showDefaultWallpaper set, an effect whose background resource is 0 clears
				// any earlier background; with it unset, the background is left as it is.
				if(newWeatherEffect.getEffectBackground() > 0 && showDefaultWallpaper){
					setBackgroundResource(newWeatherEffect.getEffectBackground());
				}else{
					if(showDefaultWallpaper){
						setBackgroundResource(0);
					}
				}	
	            if(!mIsPause){
                    mCurWeatherEffect = newWeatherEffect;
                }
				startWeatherEffect(newWeatherEffect);
			}
		}
	}
	
	public synchronized void startWeatherEffect(WeatherEffect newWeatherEffect){
		// All three are needed: a surface to draw on, an effect for run() (which returns at once
		// on null), and a handler to post to. removeCallbacks plus the 500 ms delay collapse rapid
		// calls into one start, and the newWeatherEffect of the last call wins.
		if(mIsSurfaceCreate && mCurWeatherEffect != null && mHandler != null){
			mIsRunning = true;
			mNewWeatherEffect = newWeatherEffect;
			mHandler.removeCallbacks(mStartThreadRunnable);
			mHandler.postDelayed(mStartThreadRunnable, 500);
		}
	}
	
	public void pauseWeatherEffect(){
		// Resetting the type means the next setWeatherType with any known type is not treated as
		// the same effect.
		mWeatherEffectType = WeatherEffectType.WEATHER_EFFECT_TYPE_UNKNOWN;
		mIsPause = false;
		// Shows a plain background color while a running thread is told to blank the surface and
		// wait; the next setWeatherType supplies the effect that resumes it.
		setBackgroundColor(getResources().getColor(R.color.wallpaper_bg_color));
		if(mThread != null && mThread.isAlive() && mCurWeatherEffect != null){
			mIsPause = true;
		}
	}
	
	private void stopWeatherEffect(){
		
		mIsRunning = false;
		mWeatherEffectType = WeatherEffectType.WEATHER_EFFECT_TYPE_UNKNOWN;
		
		boolean retry = true;  
        // A thread blocked in wait() is woken first, so join returns. An interrupt retries the
        // join.
        synchronized (mSurfaceHolder) {
            mSurfaceHolder.notifyAll();
        }
        while (retry) {  
            try {  
                if(mThread != null && mThread.isAlive()){
                    mThread.join();
                } 
               retry = false;
            } catch (InterruptedException e) {
                 e.printStackTrace();
            }
        }
        
        mThread = null;
	}
	
	/**
	 * Only clears the loop flag, so the thread exits after its current frame. There is no join,
	 * type reset or notify, so a thread already waiting for a swap stays blocked until a notify
	 * arrives.
	 */
	public void stop(){
		mIsRunning = false;
	}
	
	public int getWeatherEffectType(){
	    return mWeatherEffectType;
    }
	
	private void clearCache(){
		// Every cached effect releases its resources. The current effect is dropped too, so
		// startWeatherEffect does nothing until setWeatherType installs a new one.
		if(mWeatherEffectMap != null && mWeatherEffectMap.size() > 0){
			Collection<WeatherEffect> effects = mWeatherEffectMap.values();
            for(WeatherEffect effect : effects){
            	effect.onWeatherEffectClear();
            }
            mWeatherEffectMap.clear();
            mCurWeatherEffect = null;
		}
	}
	
	private void clearCanvas(Canvas canvas){
		Paint paint = new Paint();
		// CLEAR mode zeroes every pixel, alpha included, which makes the overlay fully
		// see-through.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));   
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
	}
	
	@Override
    public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
		mIsSurfaceCreate = true;
		// Restarts an effect chosen before the surface existed; with no current effect this call
		// has no effect.
		startWeatherEffect(null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	Log.i(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.i(TAG, "surfaceDestroyed");
    	mIsSurfaceCreate = false;
    	// The render thread is stopped and joined before clearCache recycles the
    	// bitmaps it draws.
    	stopWeatherEffect();
    	clearCache();
    }
    
    private Runnable mStartThreadRunnable = new Runnable() {
		
		@Override
		public void run() {
            // Swap order is: reset the outgoing effect, install the new one, clear the flag, then
            // notify. All of this happens under the monitor, so the waiting thread sees the
            // finished state when it wakes.
            if(mIsPause){
                synchronized (mSurfaceHolder) {
                    if(mCurWeatherEffect != null){
                        mCurWeatherEffect.onWeatherEffectReset();
                    }
                    mCurWeatherEffect = mNewWeatherEffect;
                    
                    if(mCurWeatherEffect != null){
                    	Log.i(TAG, "switch new weather effect : "+mCurWeatherEffect.getWeatherEffectType());
                    }
                    mIsPause = false;
                    
                    try {
                    	mSurfaceHolder.notifyAll();  
           		   } catch (Exception e) {
           			  e.printStackTrace();
           		   }
		        }   
            }
            // A live thread is reused and only a dead or never-created one is replaced, so no
            // second thread is started while one is alive.
            if (mThread != null && mThread.isAlive())
            {
             //if it is alive, do nothing 
            }else{
                mThread = new Thread(WeatherEffectView.this);
                mThread.start();
            }
		}
	};
	
	public void updateScrollInfo(int scrollH, int scrollY){
		// A non-positive height keeps the previous range; the alpha is recomputed either way.
		if(scrollH > 0){
			mScrollHeight = scrollH;
		}
		updateAlphaValue(scrollY);
	}
	
	private void updateAlphaValue(int scrollY){
		int alpha = 255;
		// Linear fade across the scroll range: with mScrollHeight 1000 and scrollY 250, alpha =
		// 255 * 750/1000 = 191 (truncated from 191.25). While no range is known, the effect stays
		// opaque.
		if(mScrollHeight > 0){
			if(scrollY <= 0){
				alpha = 255;
			}else{
				if(scrollY >= mScrollHeight){
					alpha = 0;
				}else{
					alpha = (int)((float)(255 * ((float)(mScrollHeight - scrollY)/(float)mScrollHeight)));
				}
			}
		}
		// Stored under the current type, so each effect keeps the fade that was set while it was
		// shown.
		mAlphaMap.put(mWeatherEffectType, alpha);
	}
	
    public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl,
    		int oldt) {
		// The scroll view's own height becomes the fade range only when no range has been set yet.
		if(mScrollHeight <= 0){
			mScrollHeight = scrollView.getHeight();
		}
		updateAlphaValue(t);
	}
    
    @Override
    public void run() {
        
        // The loop also ends quietly when the surface is gone or no effect is set; a later
        // mStartThreadRunnable then creates a new thread.
        while(mIsRunning){
            if(!mIsSurfaceCreate){
                return;
            }
            
            if(mCurWeatherEffect == null){
            	return;
            }
            
            Canvas c = null;
            // Sampled before the lock is taken, so this frame's draw, post and sleep decisions all
            // use the same value.
            boolean isEffectPause = mCurWeatherEffect.isPause();
            synchronized (mSurfaceHolder) {
                try {
                	if(mIsPause){
                        
                		// Blanks the surface first, so the outgoing effect is not left on screen
                		// during the wait.
                		c = mSurfaceHolder.lockCanvas();
                        
                        //clear the canvas to transparent
                		clearCanvas(c);
                        
                        mSurfaceHolder.unlockCanvasAndPost(c);

                		// After each wake the loop re-checks both flags, so the notify from
                		// stopWeatherEffect (which clears mIsRunning) releases the thread just as
                		// a swap does.
                		Log.i(TAG, "update weather effect thread wait !");
            		   //we wait the UI thread call notify();  
            		   while(mIsPause && mIsRunning){
            		       mSurfaceHolder.wait();  
            		   }
            		   // mStartThreadRunnable clears the flag when it hands over the new effect, so
            		   // the following frames draw that effect.
            	   }
                   if(!isEffectPause){
                       c = mSurfaceHolder.lockCanvas();
                       
                       // Effects initialise lazily on the render thread, on their first drawn
                       // frame.
                       if(!mCurWeatherEffect.isInit()){
                       	Log.i(TAG, "init weather effect : " +mCurWeatherEffect.getWeatherEffectType());
                    	   mCurWeatherEffect.init();
                       }
                       
                       if(c != null){
                       		if(mPaint == null){
                       			mPaint = new Paint();
                       		}
                       	
                       		mPaint.reset();
                       		// The paint carries the scroll fade, which the effects read back as a
                       		// ratio of 255. Until the page has scrolled no fade is stored: opaque.
                       		Integer alpha = mAlphaMap.get(mCurWeatherEffect.getWeatherEffectType());
                       		mPaint.setAlpha(alpha != null ? alpha : 255);
                        	mCurWeatherEffect.onDraw(c, mPaint);
                       }
                   }else{
                	   Log.i(TAG, "weather effect pause : " +mCurWeatherEffect.getWeatherEffectType());
                   }
                } catch (Exception e) {
                     e.printStackTrace();
                } finally {
                     // Only the canvas locked for drawing is posted here; the one from the pause
                     // branch was already posted.
                     if(c!=null && !isEffectPause){  
                          mSurfaceHolder.unlockCanvasAndPost(c);  
                    }
                }
            }
            
            // Sleeping happens outside the holder lock, so the UI side can take the monitor to
            // switch effects.
            // A paused effect draws nothing, so it waits at least PAUSE_INTERVAL ms per frame
            // instead of spinning.
            if(mCurWeatherEffect != null){
            	// For example, an interval of 0 becomes a 30 ms sleep while paused, and an
            	// interval of 30 stays 30 either way.
            	long delay = isEffectPause ? Math.max(mCurWeatherEffect.getDelayInterval(), PAUSE_INTERVAL) : mCurWeatherEffect.getDelayInterval();
            	if(delay > 0){
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            	}
            	
                // Runs after every frame, paused or not, so an effect can update its own pause
                // state from elapsed time.
                mCurWeatherEffect.canvasFinishCallback();
            }
        }
    }
}

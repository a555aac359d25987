/*
 * Holds one process-wide uncaught-exception handler that logs the throwable and forwards it to a
 * listener supplied through init.
 */
package com.bravimex.weather3;

import android.util.Log;

/** * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序 */
public class CrashHandler implements Thread.UncaughtExceptionHandler  {
	public static final String TAG = "CrashHandler";
	
	private static CrashHandler INSTANCE = new CrashHandler();
	public interface UnCaughtExceptionListener{
		void exceptionThrowed(Throwable th);
	}

	private UnCaughtExceptionListener mListener;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}
	
	public void init(UnCaughtExceptionListener listener) {
		mListener = listener;
		// Nothing is handled until init runs; the previous default handler is replaced, not
		// called.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/** * 当UncaughtException发生时会转入该重写的方法来处理 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaughtException, ex:" + ex);
		// With no listener the exception is only logged.
		if (mListener != null) {
			mListener.exceptionThrowed(ex);
		}
	}
}

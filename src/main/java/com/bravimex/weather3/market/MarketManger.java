/*
 * Decides when to ask the user to rate the app, and shows that prompt over an activity.
 * checkCommentMarket is the entry point. isNeedComment counts calls in the default shared
 * preferences, and once the count is reached and a network is up, promptToMarket darkens the
 * activity window and shows a dialog. Its buttons open the store page or a feedback email. Each
 * button and the back key store the has-comment flag, which stops later prompts, and then the
 * listener's onFinish runs.
 */
package com.bravimex.weather3.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.bravimex.weather3.R;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.utils.CommonUtils;

public class MarketManger {

	private static final String TAG = "MarketManger";
	/**
	 * Preference keys: a boolean set once the prompt has been answered, and the number of checks
	 * made so far.
	 */
	private static final String HAS_COMMENT_TAG = "market_has_comment";
	private static final String CHECK_COUNT_TAG = "market_check_count";
	/**
	 * Number of checks needed before the prompt appears; isNeedComment shows the counting with
	 * numbers.
	 */
	private static final int MAX_CHECK_COUNT = 20;

	private Context mContext;
	private Activity mActivity;
	private MarketListener mListener;
	private Handler mHandler;

	public interface MarketListener {
		public void onFinish();
	}

	public MarketManger(Activity activity, MarketListener listener) {
		mActivity = activity;
		// The application context serves preferences, inflation and starting activities; mActivity
		// is still needed for the dialog and the window attributes.
		mContext = activity.getApplicationContext();
		mListener = listener;
		mHandler = new Handler();
	}

	/**
	 * Returns true when the dialog is to be shown. The listener then gets onFinish from whichever
	 * button or cancel closes it, or at once if the dialog cannot be shown. Otherwise onFinish is
	 * called right away.
	 */
	public boolean checkCommentMarket() {
		// isNeedComment runs first and bumps the stored count even when no network is available,
		// because && evaluates left to right.
		if (isNeedComment() && CommonUtils.isNetworkOpen(mContext)) {
			promptToMarket();
			return true;
		}
		onFinish();
		return false;
	}

	private void commentMarket() {
		Intent i = getMarketIntent();
		try {
			// Fails when no app handles the market scheme; the error is only logged, and the
			// caller still marks the prompt as done.
			mContext.startActivity(i);
		} catch (Exception e) {
			Logger.d(TAG, e.toString());
		}

	}

	private Intent getMarketIntent() {
		String mAddress = "market://details?id=" + mContext.getPackageName();

		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		// Needed because the intent is started from the application context rather than from an
		// activity.
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		marketIntent.setData(Uri.parse(mAddress));
		return marketIntent;
	}

	private void promptToMarket() {
		// The window is dimmed before the dialog exists; the dismiss listener or the failure
		// branch below restores it.
		setScreenBgDarken();

		final Dialog dialog = new Dialog(mActivity, R.style.TANCStyle);
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.market_dialog, null);
		rootView.findViewById(R.id.market_cancel_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Dismissing triggers the dismiss listener, which restores the window
						// alpha.
						dialog.dismiss();
						// This button opens the feedback mail composer and still counts as
						// answered, so the prompt does not return.
						sendMailComment();
						setHasComment(true);
						onFinish();
					}
				});
		rootView.findViewById(R.id.market_comment_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						commentMarket();
						setHasComment(true);
						onFinish();
					}
				});

		dialog.setContentView(rootView);
		// Touching outside does nothing. Back dismisses the dialog through the cancel
		// listener, which also marks the prompt as done.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				setHasComment(true);
				onFinish();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				setScreenBgRestore();
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			// If the dialog cannot be shown, the flag stays unset and the stored count stays at
			// its top value, so the next check shows the prompt again.
			e.printStackTrace();
			setScreenBgRestore();
			onFinish();
		}
	}

	private void sendMailComment() {
		try {
			String versionName = CommonUtils.getVersion(mContext);
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:feedback@weather.example"));
			intent.putExtra(Intent.EXTRA_SUBJECT, "ApeWeather");
			intent.putExtra(Intent.EXTRA_TEXT, "From apeweather " + versionName
					+ " ");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setScreenBgDarken() {
		android.view.WindowManager.LayoutParams params = mActivity.getWindow()
				.getAttributes();
		// Halves the opacity of the whole activity window; setScreenBgRestore sets alpha back to
		// 1.
		params.alpha = 0.5f;
		params.dimAmount = 0.5f;
		mActivity.getWindow().setAttributes(params);
	}

	private void setScreenBgRestore() {
		android.view.WindowManager.LayoutParams params = mActivity.getWindow()
				.getAttributes();
		params.alpha = 1f;
		mActivity.getWindow().setAttributes(params);
	}

	private boolean isNeedComment() {
		boolean result = false;
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean hasComment = pref.getBoolean(HAS_COMMENT_TAG, false);
		int checkCount = pref.getInt(CHECK_COUNT_TAG, 0);

		Logger.i(TAG, "[isNeedComment], hasComment:" + hasComment
				+ ", checkCount:" + checkCount);
		if (!hasComment) {
			// Example: calls one to nineteen store 1 through 19 and return false. On the twentieth
			// call the stored 19 becomes 20 here, which is not below 20, so the result is true and
			// nothing is written back. Every later call reads 19 again and returns true until the
			// flag is set.
			checkCount++;
			if (checkCount < MAX_CHECK_COUNT) {
				SharedPreferences.Editor edit = pref.edit();
				edit.putInt(CHECK_COUNT_TAG, checkCount);
				edit.commit();
			} else {
				result = true;
			}
		}
		return result;
	}

	private void setHasComment(boolean need) {
		Logger.i(TAG, "[setHasComment], need:" + need);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// commit writes synchronously, so the flag is stored before onFinish runs.
		pref.edit().putBoolean(HAS_COMMENT_TAG, need).commit();
	}

	private boolean onFinish() {
		// Returns whether a listener was present to notify.
		boolean result = false;
		if (mListener != null) {
			mListener.onFinish();
			result = true;
		}
		return result;
	}
}

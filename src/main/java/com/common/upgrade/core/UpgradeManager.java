/*
 * Every check runs CheckNewVersionJobWithoutClientUrl on the shared pool. Its future goes to a
 * per-call listener that posts the outcome to the main thread, and the stored reports are uploaded
 * afterwards. Foreground results become a toast or a dialog. Background results wait in a static
 * map under a new job key until showBackgroundUpgradeDialog takes them out. Accepting downloads on
 * the pool behind a progress dialog, then records the install and opens the package installer.
 * Preferences supplies the must-update and not-ask versions that decide whether a dialog can be
 * dismissed or skipped.
 */
package com.common.upgrade.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.bravimex.upgrade.statisticsreport.manager.ReportDataManager;
import com.bravimex.weather3.core.service.common.thread.Future;
import com.bravimex.weather3.core.service.common.thread.FutureListener;
import com.bravimex.weather3.core.service.common.thread.ThreadPool;
import com.common.upgrade.R;
import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.job.CheckNewVersionJobWithoutClientUrl;
import com.common.upgrade.receiver.InstallReceiver;
import com.common.upgrade.utils.FileUtils;
import com.common.upgrade.utils.Preferences;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Asks the upgrade server for a newer version of one app and offers it. The foreground check shows
 * its answer at once; the background check hands a job key to its listener, and
 * showBackgroundUpgradeDialog offers the version later. Accepting downloads the package and hands it
 * to the installer. Every check stores its query report and uploads the stored reports.
 */
public class UpgradeManager {

	private static final String TAG = "UpgradeManager";

	/**
	 * One pool shared by every instance, used for version checks and downloads alike.
	 */
	private static final ThreadPool sThreadPool = new ThreadPool(1, 2);
	/**
	 * Answers of background checks, keyed by the job key given to the listener. The map is shared
	 * across instances, so every access in this class takes its lock.
	 */
	private static final HashMap<Long, UpgradeInfo> sBackgroundInfos = new HashMap<Long, UpgradeInfo>();
	/**
	 * Last key handed out. Keys start at 1 and rise by one for each successful background check,
	 * under the same lock as the map.
	 */
	private static long sNextJobKey = 0;

	/**
	 * The context given to newInstance. askForNewVersion casts it to Activity, and install starts
	 * the installer from it.
	 */
	private final Context mContext;
	/**
	 * Used for preferences, the report manager and the download folder.
	 */
	private final Context mAppContext;
	private final String mAppKey;
	private final String mAppName;
	private final ReportDataManager mReportDataManager;
	/**
	 * Results are posted here so that toasts, dialogs and listener calls run on the main thread,
	 * whichever pool thread finished the job.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private UpgradeManager(Context context, String appKey, String appName) {
		mContext = context;
		mAppContext = context.getApplicationContext();
		mAppKey = appKey;
		mAppName = appName;
		mReportDataManager = new ReportDataManager(mAppContext);
	}

	public static UpgradeManager newInstance(Context context, String appKey, String appName) {
		// A null context or an empty app key yields null instead of a manager, so callers must
		// check the result.
		if (context == null || TextUtils.isEmpty(appKey)) {
			return null;
		}
		return new UpgradeManager(context, appKey, appName);
	}

	/**
	 * Checks now and answers with the upgrade dialog, the "latest version" toast or the error
	 * toast. The context given to newInstance must be an Activity.
	 */
	public void askForNewVersion() {
		Toast.makeText(mContext, R.string.auto_update_check_new_version, Toast.LENGTH_SHORT).show();
		checkNewVersion(new FutureListener<UpgradeInfo>() {
			@Override
			public void onFutureDone(Future<UpgradeInfo> future) {
				final UpgradeInfo info = future.get();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A missing answer and an answer carrying an error code both end in the
						// error toast. Only a result that parses as true (case ignored) opens the
						// dialog.
						if (info == null || !TextUtils.isEmpty(info.getErrorCode())) {
							Toast.makeText(mContext, R.string.common_update_toast_error_message,
									Toast.LENGTH_SHORT).show();
						} else if (Boolean.parseBoolean(info.getResult())) {
							showUpgradeDialog((Activity) mContext, info, false);
						} else {
							Toast.makeText(mContext, R.string.common_update_toast_message,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Checks without showing anything; the listener is called on the main thread.
	 */
	public void askForNewVersionBackground(final CheckVersionBackgroundListener listener) {
		checkNewVersion(new FutureListener<UpgradeInfo>() {
			@Override
			public void onFutureDone(Future<UpgradeInfo> future) {
				final UpgradeInfo info = future.get();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (info == null) {
							listener.onFail("no result");
						} else if (!TextUtils.isEmpty(info.getErrorCode())) {
							listener.onFail(info.getErrorCode());
						} else {
							long jobKey;
							// The key is taken and the answer stored under one lock, so two checks
							// finishing together get different keys.
							synchronized (sBackgroundInfos) {
								jobKey = ++sNextJobKey;
								sBackgroundInfos.put(jobKey, info);
							}
							// isNewVersion is false for any result other than "true", yet the
							// answer is still stored under jobKey.
							listener.onSuccess(Boolean.parseBoolean(info.getResult()), jobKey);
						}
					}
				});
			}
		});
	}

	/**
	 * Offers the version found by the background check of jobKey, unless the user chose not to be
	 * asked again about that version and the server does not require it.
	 */
	public void showBackgroundUpgradeDialog(Activity activity, long jobKey) {
		UpgradeInfo info;
		synchronized (sBackgroundInfos) {
			// Removal makes each key good for at most one dialog; a second call with the same key
			// finds nothing and returns.
			info = sBackgroundInfos.remove(jobKey);
		}
		if (info == null || !Boolean.parseBoolean(info.getResult())) {
			return;
		}
		// Example: with "25" stored as the not-ask version, an answer for version 25 is skipped
		// unless the stored must-update version is also "25".
		if (info.getVersion().equals(Preferences.getNotAskVersion(mAppContext)) && !isMustUpdate(info)) {
			return;
		}
		showUpgradeDialog(activity, info, true);
	}

	private void checkNewVersion(final FutureListener<UpgradeInfo> listener) {
		// The client URL argument is null; the job also receives the report manager whose stored
		// reports are uploaded below.
		CheckNewVersionJobWithoutClientUrl job = new CheckNewVersionJobWithoutClientUrl(mAppContext,
				mAppKey, null, mReportDataManager);
		sThreadPool.submit(job, new FutureListener<UpgradeInfo>() {
			@Override
			public void onFutureDone(Future<UpgradeInfo> future) {
				// Runs on the pool thread. The caller's listener gets the future first, then this
				// app key's stored reports are uploaded, whatever the check returned.
				listener.onFutureDone(future);
				mReportDataManager.uploadingReportData(mAppKey);
			}
		}, ThreadPool.MODE_NETWORK);
	}

	private boolean isMustUpdate(UpgradeInfo info) {
		// Only the version last saved with setMustUpdateVersion counts as a must; the answer's own
		// mustUpdate field is not read here.
		return info.getVersion().equals(Preferences.getMustUpdateVersion(mAppContext));
	}

	private void showUpgradeDialog(final Activity activity, final UpgradeInfo info, boolean background) {
		final boolean mustUpdate = isMustUpdate(info);
		View view = LayoutInflater.from(activity).inflate(R.layout.update_new_version_dialog, null);
		final CheckBox notAsk = (CheckBox) view.findViewById(R.id.new_version_checkbox);
		// The "don't ask again" box is shown only in background dialogs for versions that are not
		// a must.
		notAsk.setVisibility(background && !mustUpdate ? View.VISIBLE : View.GONE);

		// Falls back to the version code when the server sent no version name.
		String versionName = TextUtils.isEmpty(info.getVersionName()) ? info.getVersion() : info.getVersionName();
		new AlertDialog.Builder(activity)
				.setTitle(background ? activity.getString(R.string.auto_update_title)
						: activity.getString(R.string.common_update_dialog_title))
				.setMessage(activity.getString(R.string.auto_update_ask_update, mAppName, versionName,
						info.getDescription()))
				.setView(view)
				.setCancelable(!mustUpdate)
				.setPositiveButton(R.string.auto_update_install, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadAndInstall(activity, info);
					}
				})
				.setNegativeButton(R.string.auto_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The not-ask choice is saved only on cancel; choosing install leaves it
						// unchanged.
						if (notAsk.isChecked()) {
							Preferences.setNotAskVersion(mAppContext, info.getVersion());
						}
					}
				})
				.show();
	}

	private void downloadAndInstall(Context dialogContext, final UpgradeInfo info) {
		// Indeterminate and not cancelable; it stays up until the download result is posted back.
		final ProgressDialog progress = ProgressDialog.show(dialogContext,
				mContext.getString(R.string.common_update_progress_dialog_title),
				mContext.getString(R.string.common_update_progress_dialog_message), true, false);
		sThreadPool.submit(new ThreadPool.Job<File>() {
			@Override
			public File run(ThreadPool.JobContext jc) {
				return download(info);
			}
		}, new FutureListener<File>() {
			@Override
			public void onFutureDone(Future<File> future) {
				// Null here stands for any failed download.
				final File apk = future.get();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (apk == null) {
							Toast.makeText(mContext, R.string.common_update_toast_error_message,
									Toast.LENGTH_SHORT).show();
						} else {
							install(info, apk);
						}
					}
				});
			}
		}, ThreadPool.MODE_NETWORK);
	}

	/**
	 * Returns the downloaded package, or null when the download failed.
	 */
	private File download(UpgradeInfo info) {
		// One report (true) is added before the transfer and a second (false) only after the file
		// is fully written, so a failed download leaves only the first.
		mReportDataManager.addDownloadReportData(true, info.getKey(), info.getOriginVersion(), info.getVersion());
		// A fixed name per app key in the app's external files folder, so each download replaces
		// the previous file.
		File apk = new File(mAppContext.getExternalFilesDir(null), mAppKey + ".apk");
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
			// Allows 15 seconds for connecting and 15 for each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any final status other than 200 fails before the file is created or written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "download responseCode == " + conn.getResponseCode());
				return null;
			}
			FileUtils.createNewFile(apk);
			is = conn.getInputStream();
			os = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			// Closed inside the try so that a failing close turns the download into a failure;
			// closeQuietly in finally covers the early exits.
			os.close();
			is.close();
		} catch (Exception e) {
			Log.d(TAG, "download error : " + e.toString());
			return null;
		} finally {
			closeQuietly(os);
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
		mReportDataManager.addDownloadReportData(false, info.getKey(), info.getOriginVersion(), info.getVersion());
		return apk;
	}

	/**
	 * Close errors are only logged, so cleanup cannot replace the method's result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.d(TAG, "close error : " + e.toString());
			}
		}
	}

	private void install(UpgradeInfo info, File apk) {
		// The upgrade being installed is stored, and the answer and report manager are handed to
		// InstallReceiver, before the installer starts.
		Preferences.setInstallInfo(mAppContext, info.getKey(), info.getOriginVersion(), info.getVersion());
		InstallReceiver.setUpgradeInfo(info, mReportDataManager);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the file as an Android package. FLAG_ACTIVITY_NEW_TASK lets mContext start the
		// installer even when it is not an Activity.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}

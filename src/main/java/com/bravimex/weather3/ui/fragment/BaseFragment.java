/*
 * Base class for the app's fragments. Once the host activity exists, onActivityCreated caches the
 * activity, its application context, a Handler, the application's thread pool and two manager
 * singletons for subclasses to use. Subclasses can then show or hide one reused spinner dialog,
 * and show one toast chosen by message code. Both helpers return early while the fragment is not
 * added. A listener set from outside is kept for subclasses to notify through closed.
 */
package com.bravimex.weather3.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.bravimex.weather3.R;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.application.WeatherApplication;
import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.common.thread.ThreadPool;

public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getName();

    /**
     * Message codes accepted by showToast, each mapped to one string resource; any other value
     * shows nothing.
     */
    protected static final int TOAST_MESSAGE_REQUIRE_NETWORK = 1;
    protected static final int TOAST_MESSAGE_CITY_EXISTED = 2;
    protected static final int TOAST_MESSAGE_MAX_CITY_SUPPORT = 3;
    protected static final int TOAST_MESSAGE_ADD_CITY_FAILED = 4;
    protected static final int TOAST_MESSAGE_LOCATION_FAILED = 5;
    protected static final int TOAST_MESSAGE_LOCATED_SUCCESS = 6;
    protected static final int TOAST_MESSAGE_UPDATE_WEATHER_FAILED = 7;
    protected static final int TOAST_MESSAGE_ADD_CITY_SUCCESS = 8;

    protected Activity mActivity;
    protected Context mContext;
    protected Handler mHandler;

    protected ThreadPool mThreadPool;
    protected WeatherInfoManager mWeatherInfoManager;
    protected WeatherManager mWeatherManager;

    private Toast mToast;

    private ProgressDialog mProgressDialog;

    protected OnFragmentListener mFragmentListener;

    public static final int RESULT_OK = 1000;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // The toast is built from the application context rather than the activity.
        mContext = mActivity.getApplicationContext();
        // The Handler binds to the looper of the thread running this callback, the UI thread.
        mHandler = new Handler();
        mThreadPool = ((WeatherApplication)(mActivity.getApplication())).getThreadPool();
        mWeatherInfoManager = WeatherInfoManager.getInstance();
        mWeatherManager = WeatherManager.getInstance();
    }

    protected void showProgressDialog(int message, DialogInterface.OnCancelListener cancelListener) {
        if (!isAdded() || mActivity == null) {
            return;
        }
        // The dialog is built once and reused, so these settings apply only on the first call.
        // Back cancels it, but a touch outside does not.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
        }
        // The cancel listener and message are replaced on every call, so a listener from an
        // earlier call is overwritten, and passing null removes it.
        mProgressDialog.setOnCancelListener(cancelListener);
        // message is a string resource id, not text.
        mProgressDialog.setMessage(getString(message));
        mProgressDialog.show();
    }

    protected void closeProgressDialog() {
        if (mProgressDialog == null) {
            return;
        }
        // Calling this when nothing is showing does nothing. A failure to dismiss is printed and
        // swallowed so the caller goes on.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void showToast(int messageType) {
        Logger.i(TAG, "show toast, isAdded:%s, mActivity:%s", isAdded(), mActivity);
        if (!isAdded() || mActivity == null) {
            return;
        }
        String message = null;
        switch (messageType) {
            case TOAST_MESSAGE_REQUIRE_NETWORK:
                message = getString(R.string.toast_require_network_tip);
                break;
            case TOAST_MESSAGE_CITY_EXISTED:
                message = getString(R.string.toast_city_existed_tip);
                break;
            case TOAST_MESSAGE_MAX_CITY_SUPPORT:
                message = getString(R.string.toast_max_city_support_tip);
                break;
            case TOAST_MESSAGE_ADD_CITY_FAILED:
                message = getString(R.string.toast_add_city_failed);
                break;
            case TOAST_MESSAGE_ADD_CITY_SUCCESS:
                message = getString(R.string.error_ok);
                break;
            case TOAST_MESSAGE_LOCATION_FAILED:
                message = getString(R.string.toast_location_failed_tip);
                break;
            case TOAST_MESSAGE_LOCATED_SUCCESS:
                message = getString(R.string.located_success);
                break;
            case TOAST_MESSAGE_UPDATE_WEATHER_FAILED:
                message = getString(R.string.get_weather_failed);
                break;

        }
        // An unknown code leaves message null, so the method returns and any toast already on
        // screen stays.
        if (message == null) {
            return;
        }
        // The previous toast is cancelled first, so quick repeated calls replace the message
        // instead of queueing several toasts.
        if (mToast != null) {
            mToast.cancel();
        }
        Logger.i(TAG, "show toast, message:%s", message);
        mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void setOnFragmentListener(OnFragmentListener listener) {
        mFragmentListener = listener;
    }

    /**
     * Callback for a fragment that closes, carrying a result code such as RESULT_OK and optional
     * data.
     */
    public interface OnFragmentListener {
        void closed(Fragment fragment,int resultCode, Object data);
    }
}

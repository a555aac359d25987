/*
 * Shows a grid of popular cities on the add-city screen and adds either a tapped city or the
 * device's located city to the stored weather cities. A tap on a grid item looks up the city's
 * full info by id, then requests its weather. A tap on the locate control starts
 * LocationUpdateService and waits for its location broadcast before requesting weather the same
 * way. Both paths end in onWeatherResult, which stores the city, may make it current, shows a
 * toast and finishes the activity. The shared isWorking flag is set while an add or locate runs,
 * so a second tap meanwhile is only logged.
 */
package com.bravimex.weather3.ui.fragment;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravimex.weather3.LocationUpdateService;
import com.bravimex.weather3.R;
import com.bravimex.weather3.application.WeatherApplication;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.common.thread.Future;
import com.bravimex.weather3.core.service.common.thread.FutureListener;
import com.bravimex.weather3.core.service.common.thread.ThreadPool;
import com.bravimex.weather3.core.service.common.thread.ThreadPool.Job;
import com.bravimex.weather3.core.service.common.thread.ThreadPool.JobContext;
import com.bravimex.weather3.core.service.job.listener.UpdateCityListener;
import com.bravimex.weather3.core.service.job.listener.UpdateWeatherListener;
import com.bravimex.weather3.services.HotCityUpdateService;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements UpdateWeatherListener so both the add path and the locate path can pass this fragment
 * as the weather callback.
 */
public class HotCityFragment extends BaseFragment implements OnClickListener, UpdateWeatherListener {
    public static final String TAG = HotCityFragment.class.getName();

    /**
     * Fallback language for the hot-city lookup when the app language gives no cities for the
     * stored country.
     */
    private static final String DEFAULT_HOT_CITY_LANGUAGE = "en-US";
    /**
     * Cap on the hint popup width in dp; parserDipToPx converts it to pixels before it is compared
     * with the measured popup.
     */
    private static final int HINT_NOTICE_MAX_WIDTH = 300;
    /**
     * Padding in dp around the hint text, converted to pixels in showHint.
     */
    private static final int HINT_NOTICE_PADDING_LEFT = 8;
    private static final int HINT_NOTICE_PADDING_RIGHT = 8;
    private static final int HINT_NOTICE_PADDING_TOP = 4;
    private static final int HINT_NOTICE_PADDING_BOTTOM = 4;

    private View mSearchView;
    private GridView mGridView;
    private HotCityAdapter mHotCityAdapter;

    /**
     * Checked by both tap handlers and the locate click. Each path clears it on its end, its
     * failure or its dialog's cancel, so a path that does not clear it blocks later taps.
     */
    private boolean isWorking = false;
    /**
     * The city being added or located. It is set by the city lookup or by the location broadcast,
     * and onWeatherResult reads it to store the weather and to pick the toast.
     */
    private CityInfo mSelectedCityInfo;

    // Future
    private Future mLocatedFuture;
    /**
     * Pending steps of adding a hot city, kept so the progress dialog's cancel handler can cancel
     * whichever step is still running.
     */
    private Future mAddCitySearchFuture;
    private Future mAddCityWeatherFuture;

    /**
     * Taken from the application in onActivityCreated; refreshHotCity submits to it, so it needs
     * that call to have run first.
     */
    private ThreadPool mThreadPool;

    // Broadcast
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Location broadcasts are acted on only when they carry the manual extra set by
        // startLocation. A hot-city update broadcast just reloads the grid.
        public void onReceive(Context context, Intent intent) {
            if (CommonUtils.LOCATION_UPDATED_BROADCAST.equals(intent.getAction())) {
                // RESULT_UNKNOWN_ERROR is the fallback when the extra is absent, so a missing code
                // goes to the failure branch.
                int result = intent.getIntExtra(CommonUtils.EXTRA_LOCATED_CODE, NetUtil.RESULT_UNKNOWN_ERROR);
                boolean isManual = false;
                if (intent.hasExtra(CommonUtils.EXTRA_LOCATED_MANUAL)) {
                    isManual = intent.getBooleanExtra(CommonUtils.EXTRA_LOCATED_MANUAL, false);
                }
                // Broadcasts without the manual flag fall through untouched, leaving the dialog
                // and isWorking as they are.
                if (isManual) {
                    if (result == NetUtil.RESULT_OK) {
                        mSelectedCityInfo = (CityInfo) intent.getSerializableExtra(CommonUtils.EXTRA_LOCATED_OBJECT);
                        Logger.i(TAG, "LOCATION_UPDATED_BROADCAST, result:%d, isManual:%s, cityId:%s", result, isManual,
                                mSelectedCityInfo == null ? "null" : mSelectedCityInfo.getCityId());
                        // An automatic run's weather-updated notice carries no city: this locate's
                        // result is still to come.
                        if (mSelectedCityInfo == null) {
                            return;
                        }
                        // Marking the city as located makes onWeatherResult pick the located
                        // toast instead of the added one, because it reads isLocated() on this
                        // same object.
                        mSelectedCityInfo.setIsLocated(true);
                        updateLocatedCity(mSelectedCityInfo.getCityId(), isManual);
                    } else {
                        // Any code other than RESULT_OK, including the fallback for a missing
                        // code, ends the locate with the failure toast.
                        isWorking = false;
                        closeProgressDialog();
                        showToast(TOAST_MESSAGE_LOCATION_FAILED);
                    }
                }
            } else if (CommonUtils.HOT_CITY_UPDATE_BROADCAST.equals(intent.getAction())) {
                refreshHotCity();
            }
        }
    };

    public static HotCityFragment newInstance() {
        HotCityFragment hotCityFragment = new HotCityFragment();
        return hotCityFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The views are looked up later through the
        // activity in onActivityCreated.
        View view = inflater.inflate(R.layout.include_hot_city_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshHotCity, run from onResume, relies on this pool being set here.
        mThreadPool = ((WeatherApplication) mActivity.getApplication()).getThreadPool();

        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.addCity);
        }
        // Views are found through the activity rather than this fragment's view, so they must
        // already be in the activity's hierarchy when this runs.
        mSearchView = mActivity.findViewById(R.id.search);
        // Not focusable, so tapping it does not start text entry here. The click only reports
        // closed to the listener with RESULT_OK and an empty string.
        mSearchView.setFocusable(false);
        mSearchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "search view click~~");
                if (mFragmentListener != null) {
                    mFragmentListener.closed(HotCityFragment.this, BaseFragment.RESULT_OK, "");
                }
            }
        });
        View locateCity = mActivity.findViewById(R.id.located);
        View locateIcon = mActivity.findViewById(R.id.located_icon);
        // The located text and its icon both route to onClick, which handles both ids the same
        // way.
        locateCity.setOnClickListener(this);
        locateIcon.setOnClickListener(this);

        mGridView = (GridView) mActivity.findViewById(R.id.hot_city);
        mHotCityAdapter = new HotCityAdapter();
        mGridView.setAdapter(mHotCityAdapter);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CommonUtils.HOT_CITY_UPDATE_BROADCAST);
        intentFilter.addAction(CommonUtils.LOCATION_UPDATED_BROADCAST);
        // From Android 13 a runtime receiver can state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the grid each time the screen returns to the foreground, picking up a country
        // saved by a locate made meanwhile.
        refreshHotCity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated. Unregistering only here keeps the
        // receiver active while the fragment is paused or stopped.
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.located:
        case R.id.located_icon:
            // When location permissions are missing, only the request is made. onLocateClick runs
            // only when they are already held.
            final boolean needRequestPerms = PermissionUtil.needRequestPermissions(mContext, PermissionUtil.REQUEST_APP_PERMISSIONS_LOCATION);
            if (needRequestPerms) {
                PermissionUtil.requestPermissions(mActivity, PermissionUtil.REQUEST_APP_PERMISSIONS_LOCATION);
            } else {
                onLocateClick();
            }
            break;
        default:
            break;
        }
    }

    // From UpdateWeatherListener
    @Override
    public void onWeatherResult(int requestCode, int resultCode, final String message, WeatherInfo weatherInfo) {
        // The end point for both adding a hot city and a locate. Only an OK result for
        // REQUEST_WEATHER_BY_WOEID with a city name and id is stored. Every other outcome reaches
        // the final post, which only clears the flag and the dialog.
        Logger.i(TAG, "[onWeatherResult]requestCode:%d, resultCode:%d, message:%s, weatherInfo:%s[%s]", requestCode,
                resultCode, message, weatherInfo == null ? "null" : weatherInfo.getCityID(),
                weatherInfo == null ? "null" : weatherInfo.getCityName());
        // The weather information was obtained successfully
        if (resultCode == NetUtil.RESULT_OK && requestCode == NetUtil.REQUEST_WEATHER_BY_WOEID) {
            // After this branch the method still reaches the final post below, which clears the
            // same state again on the handler.
            if (weatherInfo == null || TextUtils.isEmpty(weatherInfo.getCityName())
                    || TextUtils.isEmpty(weatherInfo.getCityID())) {
                Logger.i(TAG, "[onWeatherResult]weatherInfo=%s, cityName=%s, cityId=%s",
                        weatherInfo == null ? "null" : weatherInfo.toString(),
                        weatherInfo == null ? "null" : weatherInfo.getCityName(),
                        weatherInfo == null ? "null" : weatherInfo.getCityID());
                isWorking = false;
                closeProgressDialog();
            } else {
                // The stored city becomes current when there is no current city, or when the
                // current city is the located one. A current city the user chose stays as it is.
                // Both checks read state before processCityWeather changes it.
                boolean updateCurrentCity = false;
                WeatherCity locatedCity = mWeatherManager.getLocatedCity();
                WeatherCity cityInfo = mWeatherManager.getCurrentCity();
                if (cityInfo == null) {
                    updateCurrentCity = true;
                }
                if (cityInfo != null && locatedCity != null && cityInfo.getId() == locatedCity.getId()) {
                    updateCurrentCity = true;
                }

                // An empty id means nothing was stored; the current city is then left alone, but
                // the success toast and finish below still run.
                String cityId = mWeatherManager.processCityWeather(mSelectedCityInfo, weatherInfo);
                if (!TextUtils.isEmpty(cityId)) {
                    // The city just stored: a located one replaced the located city, any other
                    // was added to the list.
                    cityInfo = mSelectedCityInfo.isLocated() ? mWeatherManager.getLocatedCity()
                            : mWeatherManager.getWeatherCity(cityId);
                    Logger.i(TAG, "stored city:%s",
                            cityInfo == null ? "null"
                                    : String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]", cityInfo.getCityId(),
                                            cityInfo.getCityName()));
                    // The current city is switched by the numeric getId, not by the string city
                    // id.
                    if (updateCurrentCity && cityInfo != null) {
                        mWeatherManager.updateCurrentCity(cityInfo.getId());
                    }
                }
                // The UI steps are posted to the handler. This branch finishes the activity, so
                // the return keeps the generic reset post below from also running.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        isWorking = false;
                        if (mSelectedCityInfo != null && mSelectedCityInfo.isLocated()) {
                            showToast(TOAST_MESSAGE_LOCATED_SUCCESS);
                        } else {
                            showToast(TOAST_MESSAGE_ADD_CITY_SUCCESS);
                        }
                        closeProgressDialog();
                        // Asks for the weather notification to be rebuilt now that the city list
                        // has changed.
                        sendNotification();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
                return;
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isWorking = false;
                closeProgressDialog();
            }
        });
    }

    /**
     * Checks the network before showing the dialog. With no network, isWorking is reset at once
     * and the require-network toast is shown.
     */
    private void onLocateClick() {
        Logger.i(TAG, "onLocateClick");
        if (isWorking) {
            Logger.i(TAG, "another thread is working~~~");
        } else {
            isWorking = true;
            if (Settings.isNetWorkConnected(mContext)) {
                // Cancelling the dialog clears the flag and stops LocationUpdateService. It also
                // cancels the weather request if updateLocatedCity has already started one.
                showProgressDialog(R.string.locating, new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isWorking = false;
                        stopLocation();
                        if (mLocatedFuture != null) {
                            Logger.i(TAG, "cancel located future");
                            mLocatedFuture.cancel();
                            mLocatedFuture = null;
                        }
                    }
                });
                // The result comes back to mBroadcastReceiver as LOCATION_UPDATED_BROADCAST.
                startLocation();
            } else {
                isWorking = false;
                showToast(TOAST_MESSAGE_REQUIRE_NETWORK);
            }
        }
    }

    /**
     * Loads hot cities on a pool thread, then hands them to the adapter on the main thread through
     * mHandler.
     */
    private void refreshHotCity() {
        Logger.i(TAG, "refreshHotCity");
        mThreadPool.submit(new Job<List<WeatherCity>>() {
            @Override
            public List<WeatherCity> run(JobContext jc) {
                // The country code is the one saved in default preferences under
                // LOCATED_CITY_COUNTRY_CODE. If it or the language is empty, the job returns null
                // and the grid keeps what it shows.
                String country = PreferenceManager.getDefaultSharedPreferences(mContext).getString(
                        CommonUtils.LOCATED_CITY_COUNTRY_CODE, null);
                String language = mWeatherInfoManager.getLanguage();
                List<WeatherCity> lists = null;
                Logger.i(TAG, "refresh hot city, country:%s, language:%s", country, language);
                if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(language)) {
                    lists = mWeatherManager.getHotCity(country, language);
                    // Example: a country is stored and the app language gives an empty list, so
                    // the en-US list is tried instead.
                    if (lists == null || lists.size() == 0) {
                        lists = mWeatherManager.getHotCity(country, DEFAULT_HOT_CITY_LANGUAGE);
                        Logger.i(TAG, "refresh hot city, city for %s is null, get %s city, list size:%d", country,
                                DEFAULT_HOT_CITY_LANGUAGE, lists == null ? -1 : lists.size());
                    }
                    // When both lookups are empty, HotCityUpdateService is started to fetch data,
                    // and the null or empty list is still returned.
                    if (lists == null || lists.size() == 0) {
                        Intent intent = new Intent(mContext, HotCityUpdateService.class);
                        mContext.startService(intent);
                    }
                }
                return lists;
            }
        }, new FutureListener<List<WeatherCity>>() {
            @Override
            public void onFutureDone(Future<List<WeatherCity>> future) {
                final List<WeatherCity> lists = future.get();
                // A null list leaves the grid untouched, while an empty non-null list is posted
                // and clears it.
                if (lists != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.i(TAG, "hot city size:%d", lists.size());
                            mHotCityAdapter.setWeatherCityList(lists);
                        }
                    });
                }
            }
        }, ThreadPool.MODE_CPU);
    }

    /**
     * Keeps its own list and copies the caller's elements into it, so later changes to the
     * caller's list do not reach the grid.
     */
    private class HotCityAdapter extends BaseAdapter {
        private List<WeatherCity> mWeatherCityList = new ArrayList<WeatherCity>();

        /**
         * Called through mHandler, so the list change and notifyDataSetChanged both happen on the
         * main thread.
         */
        public void setWeatherCityList(List<WeatherCity> list) {
            mWeatherCityList.clear();
            mWeatherCityList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mWeatherCityList.size();
        }

        @Override
        public Object getItem(int position) {
            return mWeatherCityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids do not follow a city across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the TextView cached in its tag instead of looking it up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.include_hot_city_item, null);
                holder = new ViewHolder();
                holder.mCityNameView = (TextView) convertView.findViewById(R.id.city_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final WeatherCity city = mWeatherCityList.get(position);
            holder.mCityNameView.setText(city.getCityName());
            // Both listeners are set again on each getView, so a recycled row always acts on the
            // city at its current position.
            holder.mCityNameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.i(TAG, "on click, cityID=%s, cityName=%s", city.getCityId(), city.getCityName());
                    if (isWorking) {
                        Logger.i(TAG, "another thread is working~~~");
                    } else {
                        // Set before the checks below, and each early exit clears it again.
                        isWorking = true;
                        // The cap is 9 cities when no located city exists and 10 when one does.
                        // Reaching it shows the max-city toast and adds nothing.
                        int number = mWeatherManager.getCityCount();
                        WeatherCity locatedCity = mWeatherManager.getLocatedCity();
                        if (locatedCity == null) {
                            if (number >= 9) {
                                isWorking = false;
                                showToast(TOAST_MESSAGE_MAX_CITY_SUPPORT);
                                return;
                            }
                        } else {
                            if (number >= CommonUtils.MAX_CITY_NUMBER) {
                                isWorking = false;
                                showToast(TOAST_MESSAGE_MAX_CITY_SUPPORT);
                                return;
                            }
                        }
                        // A city that is already stored shows the city-existed toast and fetches
                        // nothing.
                        if (mWeatherManager.isExists(city.getCityId())) {
                            isWorking = false;
                            showToast(TOAST_MESSAGE_CITY_EXISTED);
                        } else {
                            // The dialog is posted, while the city lookup below starts at once on
                            // this call.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog(R.string.wait_tip, new OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            Logger.i(TAG, "cancel [add city]");
                                            isWorking = false;
                                            if (mAddCitySearchFuture != null) {
                                                mAddCitySearchFuture.cancel();
                                                mAddCitySearchFuture = null;
                                                Logger.i(TAG, "cancel [add city] search_future");
                                            }
                                            if (mAddCityWeatherFuture != null) {
                                                mAddCityWeatherFuture.cancel();
                                                mAddCityWeatherFuture = null;
                                                Logger.i(TAG, "cancel [add city] weather_future");
                                            }
                                        }
                                    });
                                }
                            });
                            // Step one looks up the city's full info by id. On success, step two
                            // requests its weather, which ends in onWeatherResult.
                            mAddCitySearchFuture = mWeatherInfoManager.getCityByCityId(city.getCityId(),
                                    new UpdateCityListener() {
                                        @Override
                                        public void onCityResult(int requestCode, int resultCode, final String message,
                                                final List<CityInfo> list) {
                                            Logger.i(TAG,
                                                    "[add city]onCityResult, requestCode:%s, resultCode:%d, message:%s, list size:%d",
                                                    requestCode, resultCode, message, list == null ? -1 : list.size());
                                            if (resultCode == NetUtil.RESULT_OK && list != null && list.size() > 0) {
                                                // Only the first match is used, and its name is
                                                // replaced with the name shown in the grid.
                                                mSelectedCityInfo = list.get(0);
                                                mSelectedCityInfo.setName(city.getCityName());
                                                // The weather future becomes the pending step that
                                                // the dialog's cancel handler can stop.
                                                mAddCityWeatherFuture = mWeatherInfoManager.getCityWeather(mSelectedCityInfo.getCityId(),HotCityFragment.this);
                                            } else {
                                                // A failed or empty lookup ends the add here on the
                                                // main thread with the add-failed toast.
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        isWorking = false;
                                                        closeProgressDialog();
                                                        showToast(TOAST_MESSAGE_ADD_CITY_FAILED);
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }
                    }
                }
            });
            // A long press shows the full name in a popup; returning true consumes the event.
            holder.mCityNameView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Logger.i(TAG, "on long click, cityID=%s, cityName=%s", city.getCityId(), city.getCityName());
                    showHint(v, city.getCityName());
                    return true;
                }
            });
            return convertView;
        }
    }

    /**
     * Cached in each row's tag by getView, so recycled rows avoid a findViewById call.
     */
    private class ViewHolder {
        TextView mCityNameView;
    }

    /**
     * Broadcasts a request to update the weather notification.
     */
    private void sendNotification() {
        Log.d(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction(CommonUtils.NOTIFICATION_UPDATE_BROADCAST);
        mContext.sendBroadcast(intent);

    }

    private void startLocation() {
        Logger.i(TAG, "start located service");
        Intent intent = new Intent(mContext, LocationUpdateService.class);
        // onReceive acts only on location broadcasts whose manual extra is true, and it is set
        // here.
        intent.putExtra(CommonUtils.EXTRA_LOCATED_MANUAL, true);
        mContext.startService(intent);
    }

    private void stopLocation() {
        Logger.i(TAG, "stop located service");
        Intent intent = new Intent(mContext, LocationUpdateService.class);
        mContext.stopService(intent);
    }

    /**
     * An empty id ends with the location-failed toast. If the id matches the stored located city,
     * no fetch is made: the located toast is shown, and the activity finishes when the locate was
     * manual. Otherwise weather is requested, with the result in onWeatherResult.
     */
    private void updateLocatedCity(String cityId, boolean isManual) {
        Log.d(TAG, "updateLocatedCity cityId=" + cityId);
        if (TextUtils.isEmpty(cityId)) {
            isWorking = false;
            closeProgressDialog();
            showToast(TOAST_MESSAGE_LOCATION_FAILED);
        } else {
            // Compares by string city id with the stored located city, if there is one.
            WeatherCity cityInfo = mWeatherManager.getLocatedCity();
            if (cityInfo != null) {
                Logger.i(TAG, "old located city:%s, %s, new located cityId:%s", cityInfo.getCityId(),
                        cityInfo.getCityName(), cityId);
                if (cityId.equals(cityInfo.getCityId())) {
                    isWorking = false;
                    closeProgressDialog();
                    showToast(TOAST_MESSAGE_LOCATED_SUCCESS);
                    if (getActivity() != null && isManual) {
                        getActivity().finish();
                    }
                    return;
                }
            }
            // Kept so the locate dialog's cancel handler can cancel this request.
            mLocatedFuture = mWeatherInfoManager.getCityWeather(cityId, HotCityFragment.this);
        }
    }

    /**
     * Shows the text in a popup near the long-pressed view, with its width capped at
     * HINT_NOTICE_MAX_WIDTH dp. Null or empty text shows nothing.
     */
    private void showHint(View parent, String message) {
        if (message == null || message.equals("")) {
            return;
        }

        LinearLayout noticeLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams noticeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        noticeLayout.setLayoutParams(noticeLayoutParams);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView noticeMessage = new TextView(mContext);
        noticeMessage.setBackground(mContext.getDrawable(R.drawable.ic_hint_background));
        noticeMessage.setText(message);
        noticeMessage.setTextColor(getResources().getColor(R.color.common_primary_text_color));
        noticeMessage.setPadding(parserDipToPx(HINT_NOTICE_PADDING_LEFT),parserDipToPx(HINT_NOTICE_PADDING_TOP),parserDipToPx(HINT_NOTICE_PADDING_RIGHT),parserDipToPx(HINT_NOTICE_PADDING_BOTTOM));
        noticeMessage.setLayoutParams(textLayoutParams);
        noticeLayout.addView(noticeMessage);
        noticeLayout.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Example: at density 2 the cap is 600 px. A measured width of 700 gives a popup 600 wide,
        // and 400 leaves it WRAP_CONTENT.
        if (parserDipToPx(HINT_NOTICE_MAX_WIDTH) < noticeLayout.getMeasuredWidth()) {
            width = parserDipToPx(HINT_NOTICE_MAX_WIDTH);
        }
        PopupWindow noticeDialog = new PopupWindow(noticeLayout, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        noticeDialog.setAnimationStyle(R.style.Animation_Hint_Notice);
        // Focusable and outside-touchable, with a background drawable set, so a tap outside
        // dismisses the popup.
        noticeDialog.setFocusable(true);
        noticeDialog.setOutsideTouchable(true);
        noticeDialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        int[] location = new int[2];
        parent.getLocationInWindow(location);

        // The pixel width used for placement: the cap when the popup is wider, otherwise its
        // measured width.
        if (parserDipToPx(HINT_NOTICE_MAX_WIDTH) < noticeLayout.getMeasuredWidth()) {
            width = parserDipToPx(HINT_NOTICE_MAX_WIDTH);
        } else {
            width = noticeLayout.getMeasuredWidth();
        }

        // The parent is cast to TextView; the only caller passes the row's city-name TextView.
        final Paint textPaint = getTextPaint(((TextView) parent).getTextSize());
        String text = ((TextView) parent).getText().toString();
        final float textWidth = textPaint.measureText(text);
        Logger.i(TAG, "text size:%f", textWidth);
        // The popup's right edge lands at the middle of the name. Example: view x 300, width 200,
        // text width 120 gives x = 300 - 200 + 60 = 160, so the right edge is at 360.
        int x = location[0] - width + (int) textWidth / 2;
        // The popup sits above the view, overlapping its top quarter. Example: view y 500, popup
        // height 60, view height 80 gives y = 500 - 60 + 20 = 460.
        int y = location[1] - noticeLayout.getMeasuredHeight() + parent.getHeight() / 4;

        noticeDialog.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    private int parserDipToPx(int dp) {
        // The cast truncates. Example: 300 dp at density 2.625 is 787.5, which becomes 787 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return px;
    }

    private Paint getTextPaint(float size) {
        // Only the size is set, matching the parent's text size, so measureText gives the name's
        // width for the default typeface.
        Paint paint =  new Paint();
        paint.setTextSize(size);
        return paint;
    }
}

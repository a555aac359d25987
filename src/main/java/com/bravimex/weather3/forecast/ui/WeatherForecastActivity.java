/*
 * Shows the current city's forecast as a horizontal list of day items, with a detail panel for the
 * selected day showing sunrise and sunset, cloud cover and real-feel range. refresh() drives each
 * update: it reads the current city and its data from the WeatherManager singleton, sets the
 * background, shows or hides the portrait-only views, stores the city time zone, then rebuilds the
 * list and the detail panel. The fields forecastList, selectedDayIndex and timeZoneId are shared
 * by the list-building code, the item click listener and the detail panel. selectedDayIndex is
 * handed across configuration changes through onRetainNonConfigurationInstance(). The auto update
 * receiver is registered in onCreate() and unregistered in onDestroy(), and each auto update
 * broadcast reruns refresh().
 */
package com.bravimex.weather3.forecast.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.R;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.data.WeatherInfo.WeatherForecast;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.statistics.UMengStatistics;
import com.bravimex.weather3.forecast.adapter.ForecastAdapter;
import com.bravimex.weather3.util.DateUtils;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.util.StringUtils;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.ui.effect.WeatherEffectCategory;
import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.widget.MoreForecastView;
import com.bravimex.weather3.widget.SunriseComponent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handles its own back and rotation buttons as the click listener, and treats multi-window mode as
 * a portrait layout throughout.
 */
public class WeatherForecastActivity extends Activity implements View.OnClickListener {

    private UIManager uiManager;
    private WeatherManager weatherManager;

    private FrameLayout backgroundLayout;
    private View statusBarSpace;

    private View bottomCushion;

    private RelativeLayout currentCityLayout;
    private ImageView locationIcon;
    private TextView currentCityName;

    private ImageButton rotationButton;
    private ImageButton backButton;

    private RecyclerView forecastRecycler;
    private LinearLayout forecastTopLayout;

    private View lineTop;
    private View lineBottom;
    private LinearLayout bottomLayout;

    private ForecastAdapter forecastAdapter;
    private List<WeatherForecast> forecastList;
    /**
     * Configuration orientation captured in onCreate(); later configuration changes do not update
     * it here.
     */
    private int orientation;

    /**
     * Created with the activity so the same instance can be passed to both registerReceiver() and
     * unregisterReceiver().
     */
    private WeatherReceiver autoUpdateReceiver = new WeatherReceiver();

    /**
     * Time zone ID of the current city, or the device default when the data has none; refresh()
     * sets it and updateSunAndRealFeel() reads it for parsing sun times.
     */
    private String timeZoneId;

    private SunriseComponent sunriseView;
    private MoreForecastView cloudView;
    private MoreForecastView realFeelView;

    /**
     * The index of selected day in weather forecast
     */
    private int selectedDayIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        // The orientation is read once per activity instance, and isPortraitLayout() uses this
        // stored value.
        orientation = configuration.orientation;
        // Runs before setContentView() so the system UI flags are in place before the content is
        // laid out.
        applyFullScreenFlags();
        setContentView(R.layout.activity_weather_forecast);
        // A non-null value is the Integer returned by onRetainNonConfigurationInstance(), so the
        // selected day survives recreation; it must be restored before refresh() builds the
        // adapter with it.
        Object object = getLastNonConfigurationInstance();
        if (object != null) {
            selectedDayIndex = (Integer) object;
        }

        bindViews();
        bindClickListeners();
        // refresh() needs the views bound first, because it writes to them directly.
        refresh(false);
        registerAutoUpdateReceiver();
    }

    private void registerAutoUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonUtils.AUTO_UPDATED_BROADCAST);
        // Only the auto update action passes this filter, so WeatherReceiver sees no other
        // broadcasts.
        registerReceiver(autoUpdateReceiver, filter);
    }

    /**
     * Turn on the full screen flag to force layout to make room for the navigation
     * area if it appears, then the navigation area can be great overlay from
     * the actual content.
     * With below flags, all the layout will not been changed when the
     * navigation bar shows or hides.
     */
    private void applyFullScreenFlags() {
        Window window = getWindow();
        // On releases before Lollipop no flags are set and the layout is left as the system
        // provides it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    private void bindViews() {

        backgroundLayout = (FrameLayout) findViewById(R.id.weather_background);
        statusBarSpace = findViewById(R.id.status_bar_height);
        bottomCushion = findViewById(R.id.bottom_cushion);

        currentCityLayout = (RelativeLayout) findViewById(R.id.current_city_layout);
        locationIcon = (ImageView) findViewById(R.id.location_icon);
        currentCityName = (TextView) findViewById(R.id.current_city_name);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        rotationButton = (ImageButton) findViewById(R.id.ibtn_screen_rotation);
        // The rotation button starts visible and is hidden again below while in multi-window mode;
        // onMultiWindowModeChanged() shows it again on leaving that mode.
        rotationButton.setVisibility(View.VISIBLE);

        forecastRecycler = (RecyclerView) findViewById(R.id.recycler_view_days);
        forecastTopLayout = (LinearLayout) findViewById(R.id.weather_forecast_top);

        lineTop = findViewById(R.id.view_line_top);
        lineBottom = findViewById(R.id.view_line_bottom);
        sunriseView = (SunriseComponent) findViewById(R.id.sunrise_component);
        cloudView = (MoreForecastView) findViewById(R.id.cloud);
        realFeelView = (MoreForecastView) findViewById(R.id.realfeel);

        bottomLayout = (LinearLayout) findViewById(R.id.ly_forecast_bottom);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            rotationButton.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        rotationButton.setOnClickListener(this);
    }

    /**
     * The force flag is not read here; every call rebuilds the background, the visibility of the
     * portrait-only views and the forecast list alike.
     */
    private void refresh(boolean force) {
        uiManager = UIManager.getInstance();
        weatherManager = WeatherManager.getInstance();
        WeatherCity currentCity = weatherManager.getCurrentCity();
        // With no current city there is nothing to show, so the activity closes before any view is
        // touched.
        if (currentCity == null) {
            finish();
            return;
        }
        WeatherInfo cityData = weatherManager.getWeatherInfo(currentCity.getCityId());

        updateBackground(cityData);

        if (isPortraitLayout()) {
            // The city name row is filled only in portrait layout; otherwise its visibility is
            // left as it was.
            updateCityInfo(currentCity);
            forecastTopLayout.setVisibility(View.VISIBLE);
            lineTop.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            forecastTopLayout.setVisibility(View.GONE);
            lineTop.setVisibility(View.GONE);
            lineBottom.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }

        // An auto update broadcast (force) refreshes the list too, so new data shows.
        if (cityData != null && cityData.getLocation() != null
                && !TextUtils.isEmpty(cityData.getLocation().timeZone)) {
            timeZoneId = cityData.getLocation().timeZone;
        } else {
            timeZoneId = TimeZone.getDefault().getID();
        }

        updateForecastList(cityData);
    }

    private void updateBackground(WeatherInfo cityData) {
        if (cityData == null || cityData.getCondition() == null
                || TextUtils.isEmpty(cityData.getCondition().acc_code)
                || "null".equals(cityData.getCondition().acc_code)) {
            // With no usable condition code the current background is kept unchanged.
            return;
        }

        // Empty and "null" codes return above, so only other text reaches this parse.
        int weatherCode = Integer.valueOf(cityData.getCondition().acc_code);
        WeatherEffectCategory category = getWeatherEffectCategory(cityData);
        int drawableResId = uiManager.getAccuBackgroundResource(weatherCode, category);
        // A result of -1 means no background matches this code and category, so the existing
        // background stays.
        if (drawableResId != -1) {
            backgroundLayout.setBackgroundResource(drawableResId);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (!isInMultiWindowMode) {
            // Bars and margins are recomputed only when isPortraitLayout() is false.
            if (!isPortraitLayout()) {
                refresh(false);
                updateBarsHeight();
                updateDayListMargin();
            }
            rotationButton.setVisibility(View.VISIBLE);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    private boolean isPortraitLayout() {
        boolean inMultiWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? isInMultiWindowMode() : false;
        // Returns true when the stored orientation is portrait; otherwise the result is whether
        // the activity is in multi-window mode, which is always false before Nougat.
        return (orientation == Configuration.ORIENTATION_PORTRAIT) ? true : inMultiWindow;
    }

    private WeatherEffectCategory getWeatherEffectCategory(WeatherInfo cityData) {
        // Day is the default, kept when either sun time is empty.
        WeatherEffectCategory category = WeatherEffectCategory.Day;
        // Without both sun times the result stays Day. Times are compared as strings, so the
        // ordering is correct only when switchLocaleTime and localDateToTargetHourMinute produce
        // the same zero-padded layout, e.g. "06:05" < "18:30".
        if (!TextUtils.isEmpty(cityData.getAstronomy().sunrise)
                && !TextUtils.isEmpty(cityData.getAstronomy().sunset)) {
            String sunrise = DateUtils.switchLocaleTime(cityData.getAstronomy().sunrise);
            String sunset = DateUtils.switchLocaleTime(cityData.getAstronomy().sunset);
            String timeZoneId = cityData.getLocation().timeZone;
            String current = DateUtils.localDateToTargetHourMinute(timeZoneId, System.currentTimeMillis());
            if ((current.compareTo(sunrise) < 0) || (current.compareTo(sunset) > 0)) {
                category = WeatherEffectCategory.Night;
            }
        }
        Logger.d("WeatherForecastActivity", "getWeatherEffectCategory : category == "
                + category);
        return category;
    }

    /**
     * Builds forecastList from the city data and guarantees it holds at least ten entries: real
     * days, padded days, or ten empty placeholders when there is no data at all.
     */
    private void updateForecastList(WeatherInfo cityData) {
        String timeZoneId = TimeZone.getDefault().getID();
        if (cityData != null) {
            if (cityData.getLocation() != null
                    && !TextUtils.isEmpty(cityData.getLocation().timeZone)) {
                timeZoneId = cityData.getLocation().timeZone;
            }
            ArrayList<WeatherForecast> forecasts = cityData.getForecastList();
            if (forecasts != null && forecasts.size() > 0) {
                // The same list object is reused across refreshes, so the click listener's
                // reference through the field stays valid.
                if (forecastList == null) {
                    forecastList = new ArrayList<>();
                } else {
                    forecastList.clear();
                }
                forecastList.addAll(forecasts);
                // pad the list up to 10 days, one day after the last known date
                if (forecastList.size() < 10) {
                    int listSize = forecastList.size();
                    // Example: seven real days whose last date is t add three items dated t plus
                    // one, two and three days; a last date of 0 or less leaves the padded dates at
                    // their default.
                    for (int i = 0; i < 10 - listSize; i++) {
                        WeatherForecast forecastItem = new WeatherForecast();
                        if (listSize > 0) {
                            long t = forecastList.get(listSize - 1).date;
                            if (t > 0) {
                                // The largest product, 10 days in milliseconds, is 864,000,000,
                                // which fits in an int before it is added to the long.
                                forecastItem.date = t + (i + 1) * 24 * 60 * 60 * 1000;
                            }
                        }
                        forecastList.add(forecastItem);
                    }
                }
            } else {
                fillPlaceholderForecast();
            }
        } else {
            fillPlaceholderForecast();
        }
        // The local zone and the field hold the same value here, as both are derived from the same
        // location data with the same fallback.
        setupForecastList(forecastList, timeZoneId);
        // The ten-entry minimum keeps any index from the adapter's first ten positions in range.
        updateSunAndRealFeel(this.timeZoneId, forecastList.get(selectedDayIndex));
    }

    private void setupForecastList(List<WeatherForecast> forecastList,
            String timeZoneId) {
        // The temperature range starts from the first entry and widens over every entry, so the
        // adapter gets the lowest low and highest high of the whole list.
        WeatherForecast f = forecastList.get(0);
        int max = StringUtils.toInt(f.tempHigh);
        int min = StringUtils.toInt(f.tempLow);
        for (WeatherForecast forecast : forecastList) {
            int tempMax = StringUtils.toInt(forecast.tempHigh);
            int tempMin = StringUtils.toInt(forecast.tempLow);
            if (tempMax > max) {
                max = tempMax;
            }
            if (tempMin < min) {
                min = tempMin;
            }
        }
        // The layout manager is created once and kept across refreshes; only the adapter is
        // replaced each time.
        if (forecastRecycler.getLayoutManager() == null) {
            LinearLayoutManager lm = new LinearLayoutManager(this);
            lm.setOrientation(LinearLayoutManager.HORIZONTAL);
            forecastRecycler.setLayoutManager(lm);
        }
        // Portrait layout and other layouts differ only in the float argument passed to the
        // adapter, 5.5 against 10.
        if (isPortraitLayout()) {
            forecastAdapter = new ForecastAdapter(this, forecastList, min, max,
                    selectedDayIndex, 5.5f, false, timeZoneId);
        } else {
            forecastAdapter = new ForecastAdapter(this, forecastList, min, max,
                    selectedDayIndex, 10f, false, timeZoneId);
        }
        forecastRecycler.setAdapter(forecastAdapter);

        forecastAdapter.setOnItemClickListener(new ForecastAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (forecastAdapter != null) {
                    // Storing the position lets a configuration change restore this selection, and
                    // the detail panel is redrawn for the tapped day.
                    selectedDayIndex = position;
                    forecastAdapter.setSelectedPosition(position);
                    updateSunAndRealFeel(WeatherForecastActivity.this.timeZoneId,
                            WeatherForecastActivity.this.forecastList.get(selectedDayIndex));
                }
            }
        });
    }

    /**
     * Gives the list ten empty forecasts so the adapter and the detail panel still have entries at
     * index 0 and at selectedDayIndex.
     */
    private void fillPlaceholderForecast() {
        if (forecastList == null) {
            forecastList = new ArrayList<>();
        } else {
            forecastList.clear();
        }

        for (int i = 0; i < 10; i++) {
            WeatherForecast fd = new WeatherForecast();
            forecastList.add(fd);
        }
    }

    private void updateCityInfo(WeatherCity currentCity) {
        currentCityLayout.setVisibility(View.VISIBLE);
        currentCityName.setText(currentCity.getCityName());
        if (currentCity.isLocated()) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bars and list margin are recomputed on each resume, since the navigation bar and layout
        // mode can change while paused.
        updateBarsHeight();
        updateDayListMargin();
        UMengStatistics.onResume(this);
    }

    private void updateDayListMargin() {
        int iRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        boolean hasNavigationBar = Settings.hasNavigationBar(this);
        // Only with a navigation bar and a right-to-left locale does the list get a start margin,
        // equal to the navigation bar height, and only when isPortraitLayout() is false.
        if (hasNavigationBar && iRtl == View.LAYOUT_DIRECTION_RTL) {
            if (isPortraitLayout()) {
                ((LinearLayout.LayoutParams) forecastRecycler.getLayoutParams())
                        .setMarginStart(0);
            } else {
                ((LinearLayout.LayoutParams) forecastRecycler.getLayoutParams()).
                        setMarginStart(getDimenPixelSizeByName("navigation_bar_height"));
            }
        } else {
            ((LinearLayout.LayoutParams) forecastRecycler.getLayoutParams())
                    .setMarginStart(0);
        }
    }

    private void updateBarsHeight() {
        // Before KitKat neither spacer is resized.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean hasNavigationBar = Settings.hasNavigationBar(this);
            // The bottom cushion takes the navigation bar height only in portrait layout; in other
            // layouts it is removed.
            if (hasNavigationBar && isPortraitLayout()) {
                ViewGroup.LayoutParams params = null;
                params = bottomCushion.getLayoutParams();
                int cushionHeight = getDimenPixelSizeByName("navigation_bar_height");
                params.height = cushionHeight;
                bottomCushion.setLayoutParams(params);
                bottomCushion.setVisibility(View.VISIBLE);
            } else {
                bottomCushion.setVisibility(View.GONE);
            }
            // The top spacer is sized to the system status bar height in every layout so content
            // starts below the status bar.
            ViewGroup.LayoutParams params = statusBarSpace.getLayoutParams();
            int statusBarHeight = getDimenPixelSizeByName("status_bar_height");
            params.height = statusBarHeight;
            statusBarSpace.setLayoutParams(params);
        }
    }

    private int getDimenPixelSizeByName(String resName) {
        // Looks the dimension up among the platform's own resources; a resource ID of 0 means it
        // is absent, and the method then returns 0.
        int resId = getResources().getIdentifier(resName, "dimen", "android");
        int size = 0;
        if (resId > 0) {
            size = getResources().getDimensionPixelSize(resId);
        }
        return size;
    }

    /**
     * Launches this activity with an explicit intent and no extras; the city shown comes from
     * WeatherManager, not from the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WeatherForecastActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ibtn_screen_rotation:
                // Only landscape is requested here; returning to portrait is done by
                // onBackPressed().
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                break;
        }
    }


    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returned as an Integer and read back as one in onCreate().
        return selectedDayIndex;
    }

    @Override
    public void onBackPressed() {
        // When isPortraitLayout() is false, back first requests portrait instead of closing.
        if (isPortraitLayout()) {
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengStatistics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate(), so the receiver is released each time the
        // activity is destroyed.
        unregisterAutoUpdateReceiver();
    }

    private void unregisterAutoUpdateReceiver() {
        unregisterReceiver(autoUpdateReceiver);
    }

    private void updateSunAndRealFeel(String timeZoneId, WeatherForecast forecast) {
        // sun
        if (TextUtils.isEmpty(this.timeZoneId)) {
            this.timeZoneId = TimeZone.getDefault().getID();
        }
        // Sun times are parsed with the pattern "yyyy-MM-dd HH:mm" in the field's zone. Callers
        // pass that same field as the timeZoneId parameter.
        SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        df.setTimeZone(TimeZone.getTimeZone(this.timeZoneId));

        // Both times stay 0 when either string is empty or parsing throws; if only sunset fails,
        // sunrise keeps its parsed value.
        long sunrise = 0;
        long sunset = 0;
        if (!TextUtils.isEmpty(forecast.sun_rise) && !TextUtils.isEmpty(forecast.sun_set)) {
            try {
                sunrise = df.parse(forecast.sun_rise).getTime();
                sunset = df.parse(forecast.sun_set).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The time zone applied to the component is the parameter, while parsing above uses the
        // field.
        sunriseView.setTimeZone(timeZoneId);
        sunriseView.setSunriseTime(sunrise);
        sunriseView.setSunsetTime(sunset);

        // cloud
        if (forecast.day_forecast != null && forecast.night_forecast != null
                && !TextUtils.isEmpty(forecast.day_forecast.cloud_cover)
                && !TextUtils.isEmpty(forecast.night_forecast.cloud_cover)) {
            long current = System.currentTimeMillis();
            // Day or night goes by the time of day, so a later day compares the time now with
            // its own sun times. When both times are 0, the night cover is shown.
            long day = 24 * 60 * 60 * 1000L;
            // The expression is the time since sunrise reduced into one day, with the extra add
            // and modulo turning a negative remainder positive. Example: sunrise 06:00 and sunset
            // 18:00 give 12 hours of daylight; at 14:00 the value is 8 hours, so the day cover
            // shows; at 20:00 it is 14 hours, so the night cover shows.
            if (((current - sunrise) % day + day) % day < sunset - sunrise) {
                cloudView.setContent(forecast.day_forecast.cloud_cover + "%");
            } else {
                cloudView.setContent(forecast.night_forecast.cloud_cover + "%");
            }
        } else {
            cloudView.setContent(getString(R.string.more_forecast_no_data));
        }

        // realFeel
        if (!TextUtils.isEmpty(forecast.realfeel_minvalue)
                && !TextUtils.isEmpty(forecast.realfeel_maxvalue)) {
            // Each value is converted, then read as a float, and the cast to int truncates toward
            // zero, so 21.7 shows as 21 and -3.5 as -3.
            String realFeelLowTemp = Settings.convertTemp2C(forecast.realfeel_minvalue, this);
            String realFeelHighTemp = Settings.convertTemp2C(forecast.realfeel_maxvalue, this);
            float low = Float.valueOf(realFeelLowTemp);
            float high = Float.valueOf(realFeelHighTemp);
            realFeelView.setContent(getString(
                    R.string.more_forecast_real_feel, (int) low, (int) high));
        } else {
            realFeelView.setContent(getString(R.string.more_forecast_real_feel_none));
        }

    }

    /**
     * Inner class so it can call refresh() on the enclosing activity; it lives only as long as the
     * registration made in onCreate().
     */
    public class WeatherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // only force update the UI when receive auto update broadcast
            String action = intent.getAction();
            // Any other action is ignored, so only the auto update broadcast triggers a refresh.
            if (action.equals(CommonUtils.AUTO_UPDATED_BROADCAST)) {
                refresh(true);
            }
        }
    }
}

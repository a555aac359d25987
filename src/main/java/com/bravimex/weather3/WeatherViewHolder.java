/*
 * Holds the views of one weather page and decides whether that page must be redrawn. init binds a
 * content view, looks up the child views of every section and records the current temperature
 * unit. isNeedRefresh compares incoming WeatherInfo with a cached copy by city ID and condition
 * lDate, then checks the unit setting, and can store its verdict so the next call returns it
 * without checking. The 24-hour section keeps a year-hour string that callers record and a
 * ViewStub that is inflated on demand; showWeatherBg does nothing until isInit is true.
 */
package com.bravimex.weather3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.power.WindmillView;
import com.bravimex.weather3.realtime.widget.TemperatureLayout;
import com.bravimex.weather3.util.DateUtils;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.widget.SummaryItemView;
import com.bravimex.weather3.widget.WeatherScrollView;
import com.bravimex.weather3.widget.ptr.PullToRefreshScrollView;

public class WeatherViewHolder {

    private static final String TAG = WeatherViewHolder.class.getName();

    /**
     * Returned by isNeedRefreshWindSpeed, so the wind speed section is always reported as needing
     * a refresh.
     */
    private static final boolean REFRESH_WIND_SPEED = true;

    private Context mContext;

    /**
     * Year-hour string last recorded by the caller through setCurTwentyFourYearHour; while it is
     * null or empty, isNeedRefreshTwentyFourHour returns false.
     */
    private String mCurTwentyFourYearHour;

    /**
     * Set by init or setInit; showWeatherBg skips all work while it is false.
     */
    private boolean isInit = false;

    /**
     * Lets a null-weather check with nothing cached report true exactly once; it is cleared on
     * that first such call.
     */
    private boolean isFirstUse = true;

    /**
     * 其值有"", "Y", "N"三种情况.
     * "" - 进行isNeedRefresh检查，"Y"或"N" - 则不需进行检查.
     */
    private String mNeedRefresh;

    /**
     * Verdict markers stored in mNeedRefresh when isNeedRefresh is asked to record its result.
     */
    private static final String NEED_REFRESH = "Y";

    private static final String NOT_NEED_REFRESH = "N";

    /**
     * Baseline for isNeedRefresh, replaced only when that method decides a refresh is needed; null
     * when the last accepted info was null.
     */
    private WeatherInfo mWeatherInfo;

    /**
     * Unit read at init and updated by isNeedRefresh when the setting has changed, so each change
     * is reported once.
     */
    private String mTempUnit;

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    private View mView;

    public View getView() {
        return mView;
    }

    /**
     * mContext must be set before initTempUnit, because getTempUnit reads Settings through it;
     * initContent expects every looked-up ID to exist in contentView with the cast view type.
     */
    public void init(View contentView) {
        mView = contentView;
        mContext = contentView.getContext();
        isInit = true;
        initContent(contentView);
        initTempUnit();
    }

    /**
     * Returns whether the page should be redrawn for weatherInfo, updating the cached copy and
     * unit as side effects. A verdict stored by an earlier call with recordIsNeedRefresh true wins
     * over all checks below.
     */
    public boolean isNeedRefresh(WeatherInfo weatherInfo,
                                 boolean recordIsNeedRefresh, boolean isDistrictCity) {
        Logger.d(TAG, "isNeedRefresh, mNeedRefresh:" + mNeedRefresh
                + ", recordIsNeedRefresh:" + recordIsNeedRefresh
                + ", isDistrictCity:" + isDistrictCity);
        boolean result = false;
        // A stored verdict is used once and cleared to "", so the following call evaluates
        // normally; any other non-empty value is just cleared.
        if (!TextUtils.isEmpty(mNeedRefresh)) {
            if (NEED_REFRESH.equals(mNeedRefresh)) {
                mNeedRefresh = "";
                return true;
            }

            if (NOT_NEED_REFRESH.equals(mNeedRefresh)) {
                mNeedRefresh = "";
                return false;
            }

            mNeedRefresh = "";
        }

        // Null input: with nothing cached, the first such call returns true and later ones false;
        // with a cached copy it returns true so the page can drop its old data. Example: null,
        // null on a fresh holder gives true then false.
        if (weatherInfo == null) {
            if (mWeatherInfo == null && isFirstUse) {
                result = true;
                isFirstUse = false;
            } else {
                result = mWeatherInfo != null;
            }
        } else {
            // Different city: the result is isDistrictCity. Same city: refresh only when the
            // cached lDate is non-empty and differs, e.g. cached A and incoming B gives true,
            // cached empty gives false.
            if (mWeatherInfo != null) {
                if (!mWeatherInfo.getCityID().equals(weatherInfo.getCityID())) {
                    result = isDistrictCity;
                } else {
                    // 时间不一致
                    if (!TextUtils.isEmpty(mWeatherInfo.getCondition().lDate)
                            && !mWeatherInfo.getCondition().lDate
                            .equals(weatherInfo.getCondition().lDate)) {
                        result = true;
                    }
                }
            } else {
                result = true;
            }
        }

        // The copy is kept only when a refresh is decided, reusing the existing object through
        // copyFrom; a null input clears the cache, which makes the next non-null input return
        // true.
        if (result) {
            // update cached weatherInfo.just for check whether NeedRefresh.
            if (weatherInfo != null) {
                if (mWeatherInfo == null) {
                    mWeatherInfo = new WeatherInfo();
                }
                mWeatherInfo.copyFrom(weatherInfo);
            } else {
                mWeatherInfo = null;
            }
        }

        // Because the unit is compared only when nothing else triggered a refresh, a unit change
        // that arrives together with a data change stays unrecorded and yields true on a later
        // call.
        if (!result) {// metric配置改变标记为需要刷新.
            String newTmpUnit = getTempUnit();
            if (!newTmpUnit.equals(mTempUnit)) {
                mTempUnit = newTmpUnit;
                result = true;
            }
        }

        // Caches above are already updated, so the stored verdict is what the next call returns in
        // place of a fresh comparison.
        if (recordIsNeedRefresh) { // 是否记录checkNeedRefresh的值 ?
            if (result) {
                mNeedRefresh = NEED_REFRESH;
            } else {
                mNeedRefresh = NOT_NEED_REFRESH;
            }
        }

        return result;
    }

    /**
     * Always true, taken from REFRESH_WIND_SPEED.
     */
    public boolean isNeedRefreshWindSpeed() {
        // 这里强制刷新风速.
        return REFRESH_WIND_SPEED;
    }

    /**
     * Computes the current year-hour in the location's time zone and returns true only when a
     * previous value was recorded and differs. It does not store the new value; callers must pass
     * it to setCurTwentyFourYearHour. weatherInfo and its location must be non-null.
     */
    public boolean isNeedRefreshTwentyFourHour(WeatherInfo weatherInfo) {
        boolean result = false;
        String currTwentyFourYearHour = DateUtils.localDateToTargetYearHour(
                weatherInfo.getLocation().timeZone, System.currentTimeMillis());
        if (!TextUtils.isEmpty(mCurTwentyFourYearHour)
                && !currTwentyFourYearHour.equals(mCurTwentyFourYearHour)) {
            result = true;
        }
        return result;
    }

    /**
     * Flag kept for callers; nothing in this class reads it.
     */
    private boolean mTwentyFourHourStatus;

    public boolean getTwentyFourHourStatus() {
        return mTwentyFourHourStatus;
    }

    public void setTwentyFourHourStatus(boolean status) {
        mTwentyFourHourStatus = status;
    }

    public void setCurTwentyFourYearHour(String curYearHour) {
        mCurTwentyFourYearHour = curYearHour;
    }

    /**
     * Package-private view fields, so other classes in this package can reach them directly once
     * init has filled them.
     */
    PullToRefreshScrollView refreshLayout;

    WeatherScrollView weatherScrollView;

    TemperatureLayout topInfo_templayout;

    TextView topInfo_condition;

    TextView topInfo_publishDate;

    TextView topInfo_pm;

    LinearLayout topInfo_details;

    LinearLayout topInfo_weatherLive;

    ImageView topInfo_redIdot;

    RelativeLayout topInfo_currentinfo;

    RelativeLayout lyWindSpeed;
    RelativeLayout lyDetailWeather;
    LinearLayout lyMainWeatherContainer;
    LinearLayout lyDaysWeather;
    RelativeLayout lyLifeWeather;
    LinearLayout lyTwentyFourHourWeather;

    View viewBlankAboveCity;
    TextView tvWeatherHeadline;

    LinearLayout twoDay_todayLayout;
    LinearLayout twoDay_tomorrowLayout;

    // 24h
    LinearLayout twentyFourHourBg;
    LinearLayout twentyFourHourLayout;
    // 24h top layout
    LinearLayout twentyFourHourTopLayout;
    ImageView twentyFourHour_switchBtn;
    LinearLayout twentyFourHour_moreBtn;
    // 24h bottom layout
    LinearLayout twentyFourHourBottomLayout;
    RecyclerView twentyFourHour_recyclerLayout;
    /**
     * A ViewStub can be inflated only once; after that this reference no longer stands for a view
     * in the tree.
     */
    ViewStub twentyFourHour_viewStub;
    /**
     * Guards inflateTwentyFourHourContent so the stub is inflated at most once.
     */
    private boolean mTwentyFourHourInflate;

    // forecast
    LinearLayout forecastBg;
    LinearLayout forecastTopLayout;
    LinearLayout forecastLineChart;
    LinearLayout forecastDetail;

    // life
    View lifeLayout;
    RelativeLayout lifeBg;
    SummaryItemView lifeTravView, lifeFluView, lifeSportView, lifeUvIndexView;

    // detail
    View detailView;
    RelativeLayout detailBg;
    SummaryItemView pressureView, humidityView, rainfallView, visibilityView;

    // windspeed
    RelativeLayout windSpeedBg;
    WindmillView firstWindmill;
    WindmillView secondWindmill;
    TextView windDirectionView, windSpeedView;

    // copyright
    TextView copyRightText;
    RelativeLayout copyRightLayout;
    ImageView copyRightImg;

    /**
     * Some IDs are looked up twice into different fields, e.g. life_weather into lyLifeWeather and
     * lifeLayout, detail_weather into lyDetailWeather and detailView, so both names refer to the
     * same view.
     */
    private void initContent(View contentView) {
        viewBlankAboveCity = contentView.findViewById(R.id.blank_above_city);
        tvWeatherHeadline = (TextView) contentView.findViewById(R.id.tv_weather_headline_text);
        lyMainWeatherContainer = (LinearLayout) contentView.findViewById(R.id.main_weather_container);
        lyDaysWeather = (LinearLayout) contentView.findViewById(R.id.days_weather);
        lyDetailWeather = (RelativeLayout) contentView.findViewById(R.id.detail_weather);
        lyWindSpeed = (RelativeLayout) contentView.findViewById(R.id.wind_speed_container);
        lyLifeWeather = (RelativeLayout) contentView.findViewById(R.id.life_weather);
        lyTwentyFourHourWeather = (LinearLayout) contentView.findViewById(R.id.twenty_four_hour_weather);

        initSwipeRefreshLayout(contentView);
        initTopInfo(contentView);
        initTwoDays(contentView);
        initTwentyFourHour(contentView);
        initForecast(contentView);
        initLife(contentView);
        initDetail(contentView);
        initWindSpeed(contentView);
        initCopyright(contentView);
    }

    /**
     * Read from Settings on each call, so isNeedRefresh sees a changed unit on its next run; needs
     * mContext from init.
     */
    private String getTempUnit() {
        return Settings.getCurrTempUnitValue(mContext);
    }

    private void initTempUnit() {
        mTempUnit = getTempUnit();
    }

    private void initSwipeRefreshLayout(View contentView) {
        refreshLayout = (PullToRefreshScrollView) contentView.findViewById(R.id.pull_refresh);
        // The scroll view comes from the pull-to-refresh wrapper, not from its own ID.
        weatherScrollView = refreshLayout.getRefreshableView();
    }

    private void initTopInfo(View contentView) {
        topInfo_currentinfo = (RelativeLayout) contentView.findViewById(R.id.rl_weather_current_info);
        topInfo_templayout = (TemperatureLayout) contentView.findViewById(R.id.tl_weather_temp);
        topInfo_condition = (TextView) contentView.findViewById(R.id.weather_condition);
        topInfo_publishDate = (TextView) contentView.findViewById(R.id.weather_publish_date);
        topInfo_pm = (TextView) contentView.findViewById(R.id.pm_value);
        topInfo_weatherLive = (LinearLayout) contentView.findViewById(R.id.ly_weather_live);
        topInfo_redIdot = (ImageView) contentView.findViewById(R.id.iv_realtime_red_idot);
        topInfo_details = (LinearLayout) contentView.findViewById(R.id.details);
    }

    private void initTwoDays(View contentView) {
        twoDay_todayLayout = (LinearLayout) contentView.findViewById(R.id.today_weather);
        twoDay_tomorrowLayout = (LinearLayout) contentView.findViewById(R.id.tomorrow_weather);
    }

    private void initTwentyFourHour(View contentView) {
        twentyFourHourLayout = (LinearLayout) contentView.findViewById(R.id.twenty_four_hour_weather);
        twentyFourHourBg = (LinearLayout) contentView.findViewById(R.id.twenty_four_hour_bg);
        twentyFourHourTopLayout = (LinearLayout) contentView.findViewById(R.id.top_layout);
        twentyFourHour_switchBtn = (ImageView) contentView.findViewById(R.id.switch_btn);

        // Looked up before the stub is inflated; inflateTwentyFourHourContent looks it up again
        // afterwards, since the stub's content may hold this ID.
        twentyFourHour_recyclerLayout = (RecyclerView) contentView.findViewById(R.id.twenty_four_hour_layout);
        twentyFourHour_viewStub = (ViewStub) contentView.findViewById(R.id.twenty_four_hour_content_replace);
        twentyFourHour_moreBtn = (LinearLayout) contentView.findViewById(R.id.more_btn);

    }

    public boolean isTwentyFourHourContentInflate(){
        return mTwentyFourHourInflate;
    }

    /**
     * Does nothing before init (mView null) or after the first inflation. Lookups search the whole
     * mView, so the inflated content must carry bottom_layout and twenty_four_hour_layout.
     */
    public void inflateTwentyFourHourContent() {
        if (!mTwentyFourHourInflate && mView != null) {
            twentyFourHour_viewStub.inflate();
            twentyFourHourBottomLayout = (LinearLayout) mView.findViewById(R.id.bottom_layout);
            twentyFourHour_recyclerLayout = (RecyclerView) mView.findViewById(R.id.twenty_four_hour_layout);
            mTwentyFourHourInflate = true;
        }
    }

    private void initForecast(View contentView) {
        forecastBg = (LinearLayout) contentView.findViewById(R.id.forecast_bg);
        forecastTopLayout = (LinearLayout) contentView.findViewById(R.id.layout_weather_bottom);
        forecastLineChart = (LinearLayout) contentView.findViewById(R.id.line_chart_container);
        forecastDetail = (LinearLayout) contentView.findViewById(R.id.days_weather_detail);
    }

    private void initLife(View contentView) {
        lifeLayout = contentView.findViewById(R.id.life_weather);
        lifeBg = (RelativeLayout) contentView.findViewById(R.id.life_bg);
        lifeTravView = (SummaryItemView) contentView.findViewById(R.id.trav);
        lifeFluView = (SummaryItemView) contentView.findViewById(R.id.flu);
        lifeSportView = (SummaryItemView) contentView.findViewById(R.id.sport);
        lifeUvIndexView = (SummaryItemView) contentView.findViewById(R.id.uv_index);
    }

    private void initDetail(View contentView){
        detailView = contentView.findViewById(R.id.detail_weather);
        detailBg = (RelativeLayout) contentView.findViewById(R.id.detail_bg);
        pressureView = (SummaryItemView) contentView.findViewById(R.id.pressure);
        humidityView = (SummaryItemView) contentView.findViewById(R.id.hum);
        rainfallView = (SummaryItemView) contentView.findViewById(R.id.pcpn);
        visibilityView = (SummaryItemView) contentView.findViewById(R.id.visibility);
    }

    private void initWindSpeed(View contentView) {
        windSpeedBg = (RelativeLayout) contentView.findViewById(R.id.wind_speed_bg);
        firstWindmill = (WindmillView) contentView.findViewById(R.id.first_windmill);
        secondWindmill = (WindmillView) contentView.findViewById(R.id.second_windmill);
        windDirectionView = (TextView) contentView.findViewById(R.id.label_direction);
        windSpeedView = (TextView) contentView.findViewById(R.id.label_speed);
    }

    private void initCopyright(View contentView){
        copyRightText = (TextView) contentView.findViewById(R.id.copyright_txt);
        copyRightLayout = (RelativeLayout) contentView.findViewById(R.id.copyright);
        copyRightImg = (ImageView) contentView.findViewById(R.id.copyright_img);
    }

    /**
     * Returns the holder's own cached object, which isNeedRefresh overwrites in place or sets to
     * null; it may be null.
     */
    public WeatherInfo getWeatherInfo() {
        return this.mWeatherInfo;
    }

    /**
     * true applies the default backgrounds, weather_bg1 for the main container and weather_bg2 for
     * every other section; false gives each section its own theme drawable. Before init the view
     * fields are unset, so nothing is done.
     */
    public void showWeatherBg(boolean flag) {
        if (isInit) {
            // show default bg
            if (flag) {
                lyMainWeatherContainer.setBackgroundResource(R.drawable.weather_bg1);
                lyTwentyFourHourWeather.setBackgroundResource(R.drawable.weather_bg2);
                lyDaysWeather.setBackgroundResource(R.drawable.weather_bg2);
                lyLifeWeather.setBackgroundResource(R.drawable.weather_bg2);
                lyDetailWeather.setBackgroundResource(R.drawable.weather_bg2);
                lyWindSpeed.setBackgroundResource(R.drawable.weather_bg2);

                // show theme bg
            } else {
                lyMainWeatherContainer.setBackgroundResource(R.drawable.weather_bg1_theme);
                lyTwentyFourHourWeather.setBackgroundResource(R.drawable.twentyfour_hour_bg);
                lyDaysWeather.setBackgroundResource(R.drawable.forecast_bg);
                lyLifeWeather.setBackgroundResource(R.drawable.life_bg);
                lyDetailWeather.setBackgroundResource(R.drawable.detail_bg);
                lyWindSpeed.setBackgroundResource(R.drawable.wind_speed_bg);
            }
        }
    }

}

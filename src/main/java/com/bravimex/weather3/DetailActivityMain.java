/*
 * Runs the main weather screen as a ViewPager of per-city WeatherFragment pages, backed by a copy
 * of WeatherManager's city list. The background, weather effect, sound and city title are shared
 * and follow the selected page. onResume and weather broadcasts call loadCities, which picks the
 * start page and calls selectCity to update the manager's current city and the shared visuals;
 * bindPages then fills every page whose view holder already exists. Pages that create their view
 * later report it through onPageViewCreated, which wires their listeners and binds them.
 * Pull-to-refresh reloads one city and posts the rebinding through mHandler.
 */
package com.bravimex.weather3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.data.database.dao.UseHabitDao;
import com.bravimex.weather3.forecast.ui.WeatherForecastActivity;
import com.bravimex.weather3.market.MarketManger;
import com.bravimex.weather3.realtime.data.RealTimeShareData;
import com.bravimex.weather3.realtime.ui.WeatherRealTimeActivity;
import com.bravimex.weather3.share.ShareManager;
import com.bravimex.weather3.ui.callback.ScrollViewListener;
import com.bravimex.weather3.ui.effect.WeatherEffectType;
import com.bravimex.weather3.ui.effect.view.WeatherEffectView;
import com.bravimex.weather3.ui.media.AudioPlayer;
import com.bravimex.weather3.core.service.job.listener.UpdateWeatherListener;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.ui.adapter.TwentyFourHourAdapter;
import com.bravimex.weather3.ui.adapter.WeatherAdapter;
import com.bravimex.weather3.ui.effect.WeatherEffectCategory;
import com.bravimex.weather3.ui.fragment.WeatherFragment;
import com.bravimex.weather3.util.DateUtils;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.utils.IsInNight;
import com.bravimex.weather3.wallpaper.WallpaperThemeData;
import com.bravimex.weather3.wallpaper.WallpaperThemeDataCache;
import com.bravimex.weather3.wallpaper.WallpaperThemeTypeCategory;
import com.bravimex.weather3.wallpaper.WallpaperThemeTypeData;
import com.bravimex.weather3.wallpaper.utils.WallpaperTypeParseUtils;
import com.bravimex.weather3.widget.LineChart;
import com.bravimex.weather3.widget.WeatherScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main screen: one page per saved city, opening on the current city (or the city of the
 * notification_city_id extra). Swiping makes the shown city current. Without any city it opens the
 * city search, and it closes when the search comes back without one.
 */
public class DetailActivityMain extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "DetailActivityMain";
    /**
     * Shown wherever a value is missing, empty or cannot be parsed.
     */
    private static final String NO_DATA_TEXT = "--";
    /**
     * Caps the forecast row and chart at five days; days before today in the city's time zone are
     * skipped rather than counted.
     */
    private static final int FORECAST_DAYS = 5;

    private WeatherManager mWeatherManager;
    private UIManager mUIManager;
    private ViewPager mViewPager;
    private WeatherAdapter mAdapter;
    /**
     * Replaced by loadCities rather than changed in place. getCity and bindPages index it with
     * pager positions, so it has to match the list handed to the adapter.
     */
    private List<WeatherCity> mCityList = new ArrayList<WeatherCity>();
    private View mBackgroundView;
    private TextView mCityNameView;
    private ImageView mLocationIcon;
    /**
     * Created with the activity on the main thread, so refresh results posted to it run there. The
     * effect view is given the same handler.
     */
    private Handler mHandler = new Handler();
    /**
     * City id from the launching intent. loadCities uses it once and then clears it, so later
     * reloads fall back to the manager's current city.
     */
    private String mNotificationCityId;
    /**
     * Set when the city search is opened for an empty list. If the next onResume still finds no
     * city, the screen finishes instead of opening the search again.
     */
    private boolean mSearchStarted;
    private WeatherEffectView mEffectView;
    private AudioPlayer mAudioPlayer;
    /**
     * True between onResume and onPause. showEffect plays sound only while it is set, so a
     * broadcast or refresh that arrives while the screen is hidden changes the effect silently.
     */
    private boolean mForeground;
    private ShareManager mShareManager;

    /**
     * Reloads all pages on auto-update and location-update broadcasts, but only when at least one
     * city exists; the empty case is left to onResume.
     */
    private BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mWeatherManager.getCityCount() > 0) {
                loadCities();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setupTransparentSystemBarsForLmp(this);
        setContentView(R.layout.activity_detail_main);
        DetailActivity.finishInstance();
        mWeatherManager = WeatherManager.getInstance();
        mUIManager = UIManager.getInstance();
        mBackgroundView = findViewById(R.id.weather_background);
        mCityNameView = (TextView) findViewById(R.id.city_name);
        mLocationIcon = (ImageView) findViewById(R.id.location_icon);
        mViewPager = (ViewPager) findViewById(R.id.weather_pager);
        mEffectView = (WeatherEffectView) findViewById(R.id.weather_effect_view);
        mEffectView.setHandler(mHandler);
        findViewById(R.id.manage_city_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DetailActivityMain.this, ManagerCityActivity.class));
            }
        });
        findViewById(R.id.settings_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DetailActivityMain.this, SettingsActivity.class));
            }
        });
        mShareManager = new ShareManager(this);
        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the city of the page on screen, and only after checking that some app can
                // receive the share.
                WeatherCity city = getCity(mViewPager.getCurrentItem());
                if (!mShareManager.isHaveSharedApp()) {
                    Toast.makeText(DetailActivityMain.this, R.string.toast_install_share_app,
                            Toast.LENGTH_SHORT).show();
                } else if (city != null) {
                    mShareManager.doShare(city.getCityId());
                }
            }
        });
        mAudioPlayer = new AudioPlayer(this);
        // The adapter starts with the empty initial list; loadCities later gives it each fresh
        // copy through setCityList.
        mAdapter = new WeatherAdapter(getSupportFragmentManager(), mCityList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectCity(position);
            }
        });
        IntentFilter filter = new IntentFilter(CommonUtils.AUTO_UPDATED_BROADCAST);
        filter.addAction(CommonUtils.LOCATION_UPDATED_BROADCAST);
        // Registered here and unregistered in onDestroy, so broadcasts are also handled while the
        // screen is paused.
        registerReceiver(mWeatherReceiver, filter);
        mNotificationCityId = getIntent().getStringExtra("notification_city_id");
        // Each launch is logged as notification use when the boolean extra is true and as launcher
        // use otherwise, including when the extra is absent.
        UseHabitDao.getInstance(this).insertUseHabitData(getIntent().getBooleanExtra(CommonUtils.INTENT_FROM_NOTIFACTION_TAG, false) ? UseHabitDao.Type.Notification : UseHabitDao.Type.Launcher);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes getIntent below see the new extras. The new city id takes
        // effect in loadCities during the onResume that follows onNewIntent.
        setIntent(intent);
        mNotificationCityId = intent.getStringExtra("notification_city_id");
        UseHabitDao.getInstance(this).insertUseHabitData(getIntent().getBooleanExtra(CommonUtils.INTENT_FROM_NOTIFACTION_TAG, false) ? UseHabitDao.Type.Notification : UseHabitDao.Type.Launcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mForeground = true;
        // The city list and the current city may have been changed by another screen.
        if (mWeatherManager.getCityCount() == 0) {
            if (mSearchStarted) {
                finish();
            } else {
                mSearchStarted = true;
                startActivity(new Intent(this, SearchCityActivity.class));
            }
            return;
        }
        // Cleared once cities exist, so deleting every city later opens the search again instead
        // of closing the screen.
        mSearchStarted = false;
        loadCities();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mForeground = false;
        // The effect is paused and the sound stopped while the screen is hidden; onResume restarts
        // them through loadCities and selectCity.
        mEffectView.pauseWeatherEffect();
        mAudioPlayer.stop();
    }

    /**
     * Leaving asks once, after enough launches, for a rating or feedback, then closes.
     */
    @Override
    public void onBackPressed() {
        // The screen closes only when MarketManger calls onFinish, not directly on the back press.
        new MarketManger(this, new MarketManger.MarketListener() {
            @Override
            public void onFinish() {
                finish();
            }
        }).checkCommentMarket();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first, so no late broadcast can run loadCities against the
        // effect view and player being released below.
        unregisterReceiver(mWeatherReceiver);
        mEffectView.stop();
        mAudioPlayer.release();
        mShareManager.finish();
        super.onDestroy();
    }

    /**
     * The pager gets a copy, because the manager refills its own list in place.
     */
    private void loadCities() {
        List<WeatherCity> cities = new ArrayList<WeatherCity>(mWeatherManager.getWeatherCityList());
        WeatherCity current = mWeatherManager.getCurrentCity();
        // The start page is the city whose string id matches the notification id, or else the city
        // whose numeric id matches the current city. With no match it is page 0. For example,
        // cities [A, B, C] with B current give position 1.
        int position = 0;
        for (int i = 0; i < cities.size(); i++) {
            WeatherCity city = cities.get(i);
            if (mNotificationCityId != null ? mNotificationCityId.equals(city.getCityId())
                    : (current != null && current.getId() == city.getId())) {
                position = i;
                break;
            }
        }
        // Cleared so the notification city applies only to the first load after the intent.
        mNotificationCityId = null;
        mCityList = cities;
        mAdapter.setCityList(cities);
        // Jumps without animation. selectCity is called directly because onPageSelected fires only
        // when the page actually changes, such as on a reload that stays on the same position.
        mViewPager.setCurrentItem(position, false);
        selectCity(position);
        // Binds only pages whose view already exists; pages created later are bound from
        // onPageViewCreated.
        bindPages();
    }

    private WeatherCity getCity(int position) {
        // Returns null for a position past the end, which callers treat as no city.
        return position < mCityList.size() ? mCityList.get(position) : null;
    }

    private void selectCity(int position) {
        WeatherCity city = getCity(position);
        if (city == null) {
            return;
        }
        WeatherCity current = mWeatherManager.getCurrentCity();
        // The manager's current city is updated, and NOTIFICATION_UPDATE_BROADCAST sent, only when
        // the selected city differs by numeric id. Reloading the same city therefore sends no
        // broadcast.
        if (current == null || current.getId() != city.getId()) {
            mWeatherManager.updateCurrentCity(city.getId());
            sendBroadcast(new Intent(CommonUtils.NOTIFICATION_UPDATE_BROADCAST));
        }
        mCityNameView.setText(city.getCityName());
        mLocationIcon.setVisibility(city.isLocated() ? View.VISIBLE : View.GONE);
        showBackground(mWeatherManager.getWeatherInfo(city.getCityId()));
        showEffect(mWeatherManager.getWeatherInfo(city.getCityId()));
    }

    /**
     * The page's weather effect runs over the background; with sound on, its sound plays while
     * the screen is in front.
     */
    private void showEffect(WeatherInfo info) {
        // Without weather or with an empty or "null" code, nothing changes, so the previously
        // shown effect keeps running.
        if (info == null || isEmptyNull(info.getCondition().acc_code)) {
            return;
        }
        // An unparsable code becomes 0 and is looked up like any other code.
        int code = toInt(info.getCondition().acc_code, 0);
        mEffectView.setWeatherType(WeatherEffectType.getAccuWeatherEffectType(code, getCategory(info)),
                isDefaultWallpaper());
        if (mForeground && Settings.isAudioEffect(this)) {
            mAudioPlayer.setAudioFileID(mUIManager.getAccuAudioId(code));
            mAudioPlayer.resume();
            mAudioPlayer.play();
        }
    }

    /**
     * Called by each page when its view is made.
     */
    public void onPageViewCreated(WeatherFragment fragment) {
        final WeatherViewHolder holder = fragment.getViewHolder();
        // The refresh takes its city from the pager's current item. This holder is used only to
        // end its pull animation.
        holder.refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WeatherScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WeatherScrollView> refreshView) {
                refreshWeather(holder);
            }
        });
        setPageListeners(holder);
        // Rebinds every existing page, not only this one, so the page that has just appeared gets
        // its data.
        bindPages();
    }

    private void setPageListeners(WeatherViewHolder holder) {
        holder.twentyFourHourTopLayout.setOnClickListener(this);
        holder.topInfo_weatherLive.setOnClickListener(this);
        holder.twentyFourHour_moreBtn.setOnClickListener(this);
        holder.copyRightLayout.setOnClickListener(this);
        holder.weatherScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView view, int x, int y, int oldx, int oldy) {
                mEffectView.onScrollChanged(view, x, y, oldx, oldy);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout:
                // Toggles the 24-hour strip of the page on screen. The click is ignored until that
                // page has bound weather.
                WeatherViewHolder holder = getPageHolder(mViewPager.getCurrentItem());
                if (holder != null && holder.getWeatherInfo() != null) {
                    holder.setTwentyFourHourStatus(!holder.getTwentyFourHourStatus());
                    bindTwentyFourHour(holder, holder.getWeatherInfo());
                }
                break;
            case R.id.ly_weather_live:
                // Clears the new-realtime flag and rebinds all pages, so every red dot is hidden
                // before the realtime screen opens.
                RealTimeShareData.setNewRealtime(this, false);
                bindPages();
                WeatherRealTimeActivity.intoWeatherRealTime(this);
                break;
            case R.id.more_btn:
                WeatherForecastActivity.start(this);
                break;
            case R.id.copyright:
                WeatherCity city = getCity(mViewPager.getCurrentItem());
                // Opens the detail page with the current city's condition link, and only when that
                // link exists.
                WeatherInfo info = city == null ? null : mWeatherManager.getWeatherInfo(city.getCityId());
                if (info != null && info.getLink() != null) {
                    WeatherDetailActivity.intoWeatherDetail(this, city.getCityName(), info.getLink().condition);
                }
                break;
            default:
                break;
        }
    }

    private WeatherViewHolder getPageHolder(int position) {
        // Returns the holder of the page's fragment, or null past the adapter's count. The holder
        // can also be null before the page's view exists, which is why bindPages checks for it.
        return position < mAdapter.getCount()
                ? ((WeatherFragment) mAdapter.getItem(position)).getViewHolder() : null;
    }

    private void bindPages() {
        for (int i = 0; i < mCityList.size(); i++) {
            WeatherViewHolder holder = getPageHolder(i);
            if (holder != null) {
                bindPage(holder, mCityList.get(i));
            }
        }
    }

    /**
     * A page is bound again only when its weather, its city or the unit changed; otherwise only
     * a new hour redraws the 24-hour strip. The windmills are always restarted.
     */
    private void bindPage(WeatherViewHolder holder, WeatherCity city) {
        // The red dot is updated before the weather check, so it changes even when nothing else is
        // rebound.
        holder.topInfo_redIdot.setVisibility(RealTimeShareData.isNewRealtime(this) ? View.VISIBLE : View.GONE);
        WeatherInfo info = mWeatherManager.getWeatherInfo(city.getCityId());
        if (holder.isNeedRefresh(info, false, true)) {
            bindWeather(holder, info);
        } else if (info != null) {
            if (holder.isNeedRefreshTwentyFourHour(info)) {
                bindTwentyFourHour(holder, info);
            }
            if (holder.isNeedRefreshWindSpeed()) {
                bindWind(holder, info);
            }
        }
    }

    private void refreshWeather(final WeatherViewHolder holder) {
        WeatherCity city = getCity(mViewPager.getCurrentItem());
        // With no city, or when CommonUtils.canRefreshTime refuses, the pull animation ends at
        // once and no request is made.
        if (city == null || !CommonUtils.canRefreshTime(this)) {
            holder.refreshLayout.onRefreshComplete();
            return;
        }
        WeatherInfoManager.getInstance().getCityWeather(city.getCityId(), new UpdateWeatherListener() {
            @Override
            public void onWeatherResult(int requestType, int errCode, String errMsg, WeatherInfo weather) {
                // Success needs RESULT_OK, a non-null result and a non-empty city id. Only then
                // are the manager's data and the saved refresh time updated.
                final boolean success = errCode == NetUtil.RESULT_OK && weather != null
                        && !TextUtils.isEmpty(weather.getCityID());
                if (success) {
                    mWeatherManager.updateWeatherInfo(weather);
                    CommonUtils.saveRefreshTime(DetailActivityMain.this, false);
                }
                // The UI work is posted to mHandler so that it runs on the main thread whatever
                // thread delivered the result.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.refreshLayout.onRefreshComplete();
                        if (success) {
                            bindPages();
                            // Reselecting the current page redraws the background and effect from
                            // the new weather.
                            selectCity(mViewPager.getCurrentItem());
                        } else {
                            Toast.makeText(DetailActivityMain.this, R.string.get_weather_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private void showBackground(WeatherInfo info) {
        // A theme image takes priority; the bundled background is used only when
        // showThemeBackground shows nothing. An id of -1 keeps the current background.
        if (info != null && !TextUtils.isEmpty(info.getCondition().acc_code) && !showThemeBackground(info)) {
            int bgId = mUIManager.getAccuBackgroundResource(toInt(info.getCondition().acc_code, 0),
                    getCategory(info));
            if (bgId != -1) {
                mBackgroundView.setBackgroundResource(bgId);
            }
        }
    }

    /**
     * A selected, downloaded theme shows its own image for the page's weather type: the one for
     * day or night if the theme has it, else the one for both.
     */
    private boolean showThemeBackground(WeatherInfo info) {
        WallpaperThemeData theme = WallpaperThemeDataCache.getInstance(this).getSelectWallpaperThemeData();
        // The default wallpaper skips the theme lookup entirely and falls back to the bundled
        // backgrounds.
        Map<String, WallpaperThemeTypeData> types = isDefaultWallpaper() ? null
                : WallpaperThemeDataCache.getInstance(this).getWallpaperTypeData(this, theme);
        if (types == null) {
            return false;
        }
        int category = getCategory(info) == WeatherEffectCategory.Night
                ? WallpaperThemeTypeCategory.NIGHT_CATEGORY : WallpaperThemeTypeCategory.DAY_CATEGORY;
        // The key is the condition type, an underscore and the day or night category. When no
        // entry exists for that key, the entry for the all-day category of the same type is tried.
        WallpaperThemeTypeData typeData = types.get(info.getCondition().type + "_" + category);
        if (typeData == null) {
            typeData = types.get(info.getCondition().type + "_" + WallpaperThemeTypeCategory.ALL_CATEGORY);
        }
        Bitmap bitmap = WallpaperTypeParseUtils.getWallpaperThemeBitmap(this, theme, typeData);
        // A missing type entry or an image that cannot be loaded returns false, so showBackground
        // falls back to the bundled resource.
        if (bitmap == null) {
            return false;
        }
        mBackgroundView.setBackground(new BitmapDrawable(getResources(), bitmap));
        return true;
    }

    private WeatherEffectCategory getCategory(WeatherInfo info) {
        // A missing sunrise or sunset counts as day, since the night check needs both.
        if (TextUtils.isEmpty(info.getAstronomy().sunrise) || TextUtils.isEmpty(info.getAstronomy().sunset)) {
            return WeatherEffectCategory.Day;
        }
        return IsInNight.isInNight(info, System.currentTimeMillis())
                ? WeatherEffectCategory.Night : WeatherEffectCategory.Day;
    }

    /**
     * The theme with id 0 is the bundled default wallpaper.
     */
    private boolean isDefaultWallpaper() {
        WallpaperThemeData theme = WallpaperThemeDataCache.getInstance(this).getSelectWallpaperThemeData();
        return theme == null || theme.getId() == 0;
    }

    private void bindWeather(WeatherViewHolder holder, WeatherInfo info) {
        // The wallpaper mode is applied before the null check, so an empty page still gets the
        // right background mode.
        holder.showWeatherBg(isDefaultWallpaper());
        if (info == null) {
            // Without weather only the temperature shows "--"; the other views keep what they last
            // showed.
            holder.topInfo_templayout.setTempValue(NO_DATA_TEXT);
            return;
        }
        bindTopInfo(holder, info);
        // Index 0 is today and index 1 is tomorrow; bindDay shows "--" when the list is shorter
        // than that.
        List<WeatherInfo.WeatherForecast> twoDays = mWeatherManager.getTwoDaysData(info);
        bindDay(holder.twoDay_todayLayout, R.string.main_today, twoDays, 0);
        bindDay(holder.twoDay_tomorrowLayout, R.string.main_tomorrow, twoDays, 1);
        bindTwentyFourHour(holder, info);
        bindForecast(holder, info);
        bindLife(holder, info.getWeatherSuggestion());
        bindDetail(holder, info);
        bindWind(holder, info);
        String logo = info.getCondition().logo_text;
        holder.copyRightText.setText(isEmptyNull(logo) ? getString(R.string.main_copyright) : logo);
    }

    private void bindTopInfo(WeatherViewHolder holder, WeatherInfo info) {
        WeatherInfo.WeatherCondition condition = info.getCondition();
        holder.topInfo_templayout.setTempValue(convertTemp(condition.temp));
        holder.topInfo_condition.setText(mUIManager.getAccuWeatherConditionString(toInt(condition.acc_code, 0)));
        holder.tvWeatherHeadline.setText(isEmptyNull(condition.headline_text) ? "" : condition.headline_text);
        // An unparsable or zero publish time shows "--", because toLong returns 0 on failure.
        long date = toLong(condition.lDate);
        holder.topInfo_publishDate.setText(getString(R.string.main_publish_date,
                date > 0 ? DateUtils.getPublishDate(date) : NO_DATA_TEXT));
        WeatherInfo.WeatherAqi aqi = info.getWeatherAqi();
        // The PM line is visible only when exist is 1 and a PM2.5 value is present. Its text is
        // set either way and stays hidden otherwise.
        boolean hasPm = aqi.exist == 1 && !isEmptyNull(aqi.pm25);
        holder.topInfo_pm.setVisibility(hasPm ? View.VISIBLE : View.GONE);
        holder.topInfo_pm.setText(getString(R.string.main_pm_value, aqi.pm25));
    }

    private void bindDay(LinearLayout layout, int label, List<WeatherInfo.WeatherForecast> days, int index) {
        WeatherInfo.WeatherForecast day = index < days.size() ? days.get(index) : null;
        ((TextView) layout.findViewById(R.id.day_label)).setText(label);
        // A day counts as having data only when its date is positive. Otherwise the icon uses code
        // 0 and the texts show "--".
        boolean hasData = day != null && day.date > 0;
        int type = hasData ? toInt(day.acc_code, 0) : 0;
        ((ImageView) layout.findViewById(R.id.day_icon)).setImageResource(mUIManager.getAccuWeatherConditionIconResId(type));
        ((TextView) layout.findViewById(R.id.day_condition)).setText(hasData
                ? mUIManager.getAccuWeatherConditionString(type) : NO_DATA_TEXT);
        ((TextView) layout.findViewById(R.id.day_temp)).setText(hasData
                ? mUIManager.getWeatherForecastLowHigh(convertTemp(day.tempLow), convertTemp(day.tempHigh))
                : NO_DATA_TEXT);
    }

    /**
     * The strip shows every hourly entry, with a sunrise and a sunset column put in after the hour
     * they follow (never first, since such a column shows the temperature of the one before).
     * Entries before the current hour are dimmed.
     */
    private void bindTwentyFourHour(WeatherViewHolder holder, WeatherInfo info) {
        String timeZone = info.getLocation().timeZone;
        long now = System.currentTimeMillis();
        // Stores on the holder the year and hour of now in the city's time zone.
        holder.setCurTwentyFourYearHour(DateUtils.localDateToTargetYearHour(timeZone, now));
        boolean expanded = holder.getTwentyFourHourStatus();
        holder.twentyFourHour_switchBtn.setImageResource(expanded ? R.drawable.ic_main_collapse : R.drawable.ic_main_expand);
        // When collapsed, the content is hidden only if it was ever inflated, so a strip that was
        // never expanded costs no inflation.
        if (!expanded) {
            if (holder.isTwentyFourHourContentInflate()) {
                holder.twentyFourHourBottomLayout.setVisibility(View.GONE);
            }
            return;
        }
        holder.inflateTwentyFourHourContent();
        holder.twentyFourHourBottomLayout.setVisibility(View.VISIBLE);

        // isBetween compares these with the hourly times as plain strings, which works only when
        // both use the same zero-padded HH:mm form.
        String sunrise = isEmptyNull(info.getAstronomy().sunrise) ? null : DateUtils.switchLocaleTime(info.getAstronomy().sunrise);
        String sunset = isEmptyNull(info.getAstronomy().sunset) ? null : DateUtils.switchLocaleTime(info.getAstronomy().sunset);
        ArrayList<WeatherInfo.WeatherHourly> hours = new ArrayList<WeatherInfo.WeatherHourly>();
        int sunriseIndex = -1;
        int sunsetIndex = -1;
        int nowIndex = -1;
        String before = null;
        for (WeatherInfo.WeatherHourly hourly : info.getHourlyList()) {
            String time = DateUtils.localDateToTargetHourMinute(timeZone, hourly.date);
            // before is null for the first entry, so no marker column can come first, and the -1
            // check inserts each marker at most once. For example, hours 06:00 and 07:00 with
            // sunrise 06:42 put the marker at index 1 and 07:00 at index 2.
            if (before != null && sunriseIndex == -1 && isBetween(sunrise, before, time)) {
                sunriseIndex = hours.size();
                // The empty entry is a placeholder; the adapter recognises it by sunriseIndex and
                // not by its contents.
                hours.add(new WeatherInfo.WeatherHourly());
            }
            if (before != null && sunsetIndex == -1 && isBetween(sunset, before, time)) {
                sunsetIndex = hours.size();
                hours.add(new WeatherInfo.WeatherHourly());
            }
            // Ends as the index of the last entry at or before now, counting any marker columns,
            // or stays -1 when every entry lies in the future.
            if (hourly.date <= now) {
                nowIndex = hours.size();
            }
            hours.add(hourly);
            before = time;
        }

        RecyclerView recyclerView = holder.twentyFourHour_recyclerLayout;
        // The layout manager and adapter are created only once; later binds reuse the adapter
        // through setData and notifyDataSetChanged.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        TwentyFourHourAdapter adapter = (TwentyFourHourAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            recyclerView.setAdapter(new TwentyFourHourAdapter(this, hours, sunriseIndex, sunsetIndex,
                    nowIndex, sunrise, sunset, timeZone));
        } else {
            adapter.setData(hours, sunriseIndex, sunsetIndex, nowIndex, sunrise, sunset, timeZone);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True when the "HH:mm" time falls after from and at or before to, across midnight too.
     */
    static boolean isBetween(String time, String from, String to) {
        if (time == null) {
            return false;
        }
        // For a range that does not wrap, from 06:00 to 07:00 excludes 06:00 and includes 07:00.
        // When from equals to, the result is always false.
        if (from.compareTo(to) <= 0) {
            return time.compareTo(from) > 0 && time.compareTo(to) <= 0;
        }
        // For a wrapping range, from 23:00 to 01:00 accepts 23:30 and 00:30 but rejects 12:00.
        return time.compareTo(from) > 0 || time.compareTo(to) <= 0;
    }

    private void bindForecast(WeatherViewHolder holder, WeatherInfo info) {
        String today = DateUtils.localDateToTargetDate(info.getLocation().timeZone, System.currentTimeMillis());
        List<WeatherInfo.WeatherForecast> days = new ArrayList<WeatherInfo.WeatherForecast>();
        for (WeatherInfo.WeatherForecast forecast : info.getForecastList()) {
            // Keeps, in list order, the first five forecasts whose date string is today or later,
            // compared as strings.
            if (days.size() < FORECAST_DAYS && DateUtils.getDateByTimeMillis(forecast.date).compareTo(today) >= 0) {
                days.add(forecast);
            }
        }
        holder.forecastDetail.removeAllViews();
        String[] highs = new String[days.size()];
        String[] lows = new String[days.size()];
        int[] colors = new int[days.size()];
        // Starts false for an empty list, so the chart is hidden when no day remains.
        boolean numeric = !days.isEmpty();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < days.size(); i++) {
            WeatherInfo.WeatherForecast day = days.get(i);
            View column = inflater.inflate(R.layout.layout_forecast_day, holder.forecastDetail, false);
            ((TextView) column.findViewById(R.id.forecast_week)).setText(i == 0
                    ? getString(R.string.main_today) : UIManager.convert2Date(day.date, "EE"));
            ((ImageView) column.findViewById(R.id.forecast_icon)).setImageResource(
                    mUIManager.getAccuWeatherConditionIconResId(toInt(day.acc_code, 0)));
            holder.forecastDetail.addView(column);
            highs[i] = convertTemp(day.tempHigh);
            lows[i] = convertTemp(day.tempLow);
            // Integer.MIN_VALUE marks a failed parse. Any high or low that is not an integer hides
            // the whole chart, while the day columns are still shown.
            numeric &= toInt(highs[i], Integer.MIN_VALUE) != Integer.MIN_VALUE
                    && toInt(lows[i], Integer.MIN_VALUE) != Integer.MIN_VALUE;
            // Each color depends on the previous and the current day; the first day is passed null
            // as its previous day.
            colors[i] = getResources().getColor(mUIManager.getWeatherColorId(i > 0 ? days.get(i - 1) : null, day));
        }
        // The chart is expected as the first child of the container.
        LineChart chart = (LineChart) holder.forecastLineChart.getChildAt(0);
        // Cleared on every bind so that lines from earlier data or another city do not remain.
        chart.clearData();
        if (numeric) {
            chart.addData(highs, LineChart.TEXT_DIRECTION_UP);
            chart.addData(lows, LineChart.TEXT_DIRECTION_DOWN);
            chart.addDataColor(colors);
        }
        chart.invalidate();
        holder.forecastLineChart.setVisibility(numeric ? View.VISIBLE : View.GONE);
    }

    private void bindLife(WeatherViewHolder holder, WeatherInfo.WeatherSuggestion suggestion) {
        // Null brief texts are passed on as "" to the UIManager lookups.
        holder.lifeTravView.setSubContent(mUIManager.getTravString(nonNull(suggestion.trav_brf)));
        holder.lifeFluView.setSubContent(mUIManager.getFluString(nonNull(suggestion.flu_brf)));
        holder.lifeSportView.setSubContent(mUIManager.getSportString(nonNull(suggestion.sport_brf)));
        holder.lifeUvIndexView.setSubContent(mUIManager.getUVString(nonNull(suggestion.uv_brf)));
    }

    private void bindDetail(WeatherViewHolder holder, WeatherInfo info) {
        WeatherInfo.WeatherAtmosphere atmosphere = info.getAtmosphere();
        WeatherInfo.WeatherUnits units = info.getUnits();
        holder.pressureView.setSubContent(withUnit(atmosphere.pressure, units.pressure));
        // For example, "65" becomes "65%", and an empty or "null" value shows "--".
        holder.humidityView.setSubContent(isEmptyNull(atmosphere.humidity) ? NO_DATA_TEXT : atmosphere.humidity + "%");
        holder.rainfallView.setSubContent(withUnit(atmosphere.pcpn, getString(R.string.main_rainfall_unit)));
        holder.visibilityView.setSubContent(withUnit(atmosphere.visibility, units.distance));
    }

    private void bindWind(WeatherViewHolder holder, WeatherInfo info) {
        WeatherInfo.WeatherAtmosphere atmosphere = info.getAtmosphere();
        // Without a wind speed, both texts show "--" and the windmills keep their previous
        // duration.
        if (isEmptyNull(atmosphere.windSpeed)) {
            holder.windSpeedView.setText(NO_DATA_TEXT);
            holder.windDirectionView.setText(NO_DATA_TEXT);
            return;
        }
        float speed = toFloat(atmosphere.windSpeed);
        // The direction is parsed as a float and truncated, so "247.5" becomes 247; unparsable
        // text becomes 0.
        holder.windDirectionView.setText(mUIManager.getWindDirectionString((int) toFloat(atmosphere.windDirection)));
        holder.windSpeedView.setText(mUIManager.getWindLevelString(speed));
        holder.firstWindmill.setDuration(mUIManager.getWindmillSpeed(speed));
        holder.secondWindmill.setDuration(mUIManager.getWindmillSpeed(speed));
    }

    private String convertTemp(String value) {
        return Settings.convertTemp2C(value, this);
    }

    private static boolean isEmptyNull(String text) {
        // Also treats the literal text "null" as empty.
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    private static String withUnit(String value, String unit) {
        // For example, ("1013", "hPa") gives "1013 hPa", a missing unit gives "1013", and a
        // missing value gives "--".
        if (isEmptyNull(value)) {
            return NO_DATA_TEXT;
        }
        return isEmptyNull(unit) ? value : value + " " + unit;
    }

    /**
     * Any failure, including null or a decimal such as "12.5", returns defaultValue.
     */
    private static int toInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns 0 for null or unparsable text, and 0 also counts as a real speed.
     */
    private static float toFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns 0 for null or unparsable text, which bindTopInfo treats as no date.
     */
    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }
}

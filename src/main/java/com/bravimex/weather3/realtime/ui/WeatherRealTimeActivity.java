/*
 * Shows the current city's real-time weather on a full-screen page. onCreate makes the window draw
 * edge to edge, binds the views and calls initData. initData reads the current city and its
 * WeatherInfo from the WeatherManager singleton, then fills the background and every field through
 * setBackground and setWeatherInfo. A WeatherReceiver is registered in onCreate and unregistered
 * in onDestroy, and it reruns initData on each auto-update broadcast. onResume sizes the
 * status-bar and navigation-bar spacer views and applies the multi-window text sizes, and
 * onMultiWindowModeChanged applies those sizes again when the mode switches.
 */
package com.bravimex.weather3.realtime.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.realtime.widget.TemperatureLayout;
import com.bravimex.weather3.statistics.UMengStatistics;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.ui.effect.WeatherEffectCategory;
import com.bravimex.weather3.util.DateUtils;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Locale;

public class WeatherRealTimeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "WeatherRealTimeActivity";
    /**
     * Placeholder for any field whose value is null, empty or the literal "null". Wind,
     * visibility, pressure and ceiling show it with a unit, as in "-- km/h".
     */
    private static final String NO_DATA_TEXT = "--";
    private FrameLayout mWeatherBackground;
    private View mStatusBar;
    private View mBottomCushion;

    private RelativeLayout mCurrentCityLayout;
    private ImageView mCurrentLocationCityIcon;
    private TextView mCurrentLocationCityName;
    private ImageButton iBtnBack;

    private UIManager mUIManager = null;
    private WeatherManager mWeatherManager = null;

    private TemperatureLayout tlRealFeelTemp;
    private ImageView ivWeatherType;
    private TemperatureLayout tempLayout;
    private TextView tvMinWeatherTemp;
    private TextView tvMaxWeatherTemp;
    private LinearLayout lyPm25;
    private TextView tvPm25;
    private TextView tvWindSpeed;
    private TextView tvUvIndex;
    private TextView tvVisibility;
    private TextView tvPressure;
    private TextView tvPressureTendency;
    private TextView tvDewPoint;
    private TextView tvHumidity;
    private TextView tvCloudCover;
    private TextView tvCeiling;
    private LinearLayout lyWarning;
    private TextView tvWaringText;
    private LinearLayout ly_temp_right;
    /**
     * Raw real-feel string from the latest setWeatherInfo call, kept before parsing.
     */
    private String lastRealFeelTemp;
    /**
     * Created with the activity so that unregisterReceiver in onDestroy gets the same instance
     * that registerReceiver got in onCreate.
     */
    private WeatherReceiver mWeatherReceiver = new WeatherReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system UI flags are set before the layout is inflated. initView must run before
        // setListener and initData, because both use the bound view fields.
        initStatusBarAndNavigationBar();
        setContentView(R.layout.activity_weather_realtime);
        initView();
        setListener();
        initData(false);
        // Registered after the first draw, so every later redraw comes from the auto-update
        // broadcast.
        registerLocalReceiver();
    }

    private void registerLocalReceiver() {
        // The filter holds a single action, and onReceive checks that action again before
        // refreshing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CommonUtils.AUTO_UPDATED_BROADCAST);
        registerReceiver(mWeatherReceiver,intentFilter);
    }
    private void unRegisterLocalReceiver(){
        unregisterReceiver(mWeatherReceiver);
    }

    private void setListener(){
        // The back button is the only view that uses this activity as its click listener, which is
        // why onClick handles only btn_back.
        iBtnBack.setOnClickListener(this);
    }

    private void initView(){
        mWeatherBackground = findViewById(R.id.weather_background);
        mStatusBar = findViewById(R.id.status_bar_height);
        mBottomCushion = findViewById(R.id.bottom_cushion);
        mCurrentCityLayout = findViewById(R.id.current_city_layout);
        mCurrentLocationCityIcon = findViewById(R.id.location_icon);
        mCurrentLocationCityName = findViewById(R.id.current_city_name);
        iBtnBack = findViewById(R.id.btn_back);
        tlRealFeelTemp = findViewById(R.id.tl_realfeel_temp);
        ivWeatherType = findViewById(R.id.iv_weather_type);
        tempLayout = findViewById(R.id.tl_weather_temp);
        tvMaxWeatherTemp = findViewById(R.id.weather_max_temp);
        tvMinWeatherTemp = findViewById(R.id.weather_min_temp);
        lyPm25 = findViewById(R.id.ly_pm_25);
        tvPm25 = findViewById(R.id.weather_pm_25);
        tvWindSpeed = findViewById(R.id.tv_realtime_wind_value);
        tvUvIndex = findViewById(R.id.tv_realtime_uv_value);
        tvVisibility = findViewById(R.id.tv_realtime_visibility_value);
        tvPressure = findViewById(R.id.tv_realtime_pressure_value);
        tvPressureTendency = findViewById(R.id.tv_realtime_pressure_tendency);
        tvDewPoint = findViewById(R.id.tv_realtime_dewpoint_value);
        tvHumidity = findViewById(R.id.tv_realtime_humidity_value);
        tvCloudCover = findViewById(R.id.tv_realtime_cloudcover_value);
        tvCeiling = findViewById(R.id.tv_realtime_ceiling_value);
        lyWarning = findViewById(R.id.ly_weather_warning);
        tvWaringText = findViewById(R.id.tv_realtime_warning_text);
        ly_temp_right = findViewById(R.id.ly_temp_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the spacer heights and the multi-window sizes are worked out
        // again each time the page returns to the foreground.
        adjustBottomLayout();
        UMengStatistics.onResume(this);
        setMultiWindowModeChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initData(boolean isReceiver) {
        mUIManager = UIManager.getInstance();
        mWeatherManager = WeatherManager.getInstance();
        final WeatherCity weatherCity = mWeatherManager.getCurrentCity();
        // With no current city the activity finishes. The receiver is still registered afterwards,
        // and onDestroy unregisters it.
        if(weatherCity == null) {
            finish();
        }else {
            setCurrentCity(weatherCity);
            WeatherInfo weatherInfo = mWeatherManager.getWeatherInfo(weatherCity.getCityId());
            // This guard makes sure getCondition() is non-null and acc_code is non-empty before
            // setBackground and setWeatherInfo read them. If it returns, the city name is already
            // updated but the weather views keep their previous contents: the layout defaults on
            // the first call, or the last drawn values on a refresh.
            if (weatherInfo == null || weatherInfo.getCondition() == null || TextUtils.isEmpty(weatherInfo.getCondition().acc_code)) {
                return;
            }
            // onCreate and every update broadcast draw the screen.
            setBackground(weatherInfo);
            setWeatherInfo(weatherInfo);
        }
    }

    /**
     * Returns null when the input is empty, "null" or can't be parsed; for example "21.7" gives
     * 21.7f and "abc" gives null after a stack trace. Callers treat null as no data.
     */
    private Float parseFloatOrNull(String value){
        Float fvalue = null;
        if(!isEmptyNull(value)){
            try{
                fvalue = Float.valueOf(value);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return fvalue;
    }

    //设置字体
    private void setDefaultTempTypeface(TextView tv){
        // Any failure to load the font file is logged, and the TextView keeps its current
        // typeface.
        try {
            Typeface typeface = Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
            tv.setTypeface(typeface);
        } catch(Exception e){
            Log.e(TAG,"setDefaultTempTypeface : " + e.toString());
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // The platform calls this when the mode switches. It picks the multi-window or the normal
        // dimensions for the temperature digits, the minus sign and the degree mark, plus the
        // start padding of the right-hand column.
        if(isInMultiWindowMode){
            tempLayout.setTempSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size_multi));
            tempLayout.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size_multi));
            tempLayout.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_icon_text_size_multi));
            ly_temp_right.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.realtime_weather_type_margin_s_multi),0,0,0);
        }else {
            tempLayout.setTempSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size));
            tempLayout.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size));
            tempLayout.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_icon_text_size));
            ly_temp_right.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.realtime_weather_type_margin_s),0,0,0);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    private void setMultiWindowModeChanged(){
        // isInMultiWindowMode exists only from API 24. On older devices the sizes from the layout
        // XML stay in place.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            boolean isInMultiWindowMode = isInMultiWindowMode();
            if(isInMultiWindowMode){
                tempLayout.setTempSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size_multi));
                tempLayout.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size_multi));
                tempLayout.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_icon_text_size_multi));
                ly_temp_right.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.realtime_weather_type_margin_s_multi),0,0,0);
            }else {
                tempLayout.setTempSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size));
                tempLayout.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size));
                tempLayout.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_icon_text_size));
                ly_temp_right.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.realtime_weather_type_margin_s),0,0,0);
            }
        }
    }

    private int parserDipToPx(int dip){
        // Multiplies dp by the screen density and cuts off the fraction. For example, 16dp at
        // density 2.625 gives 42px, and 10dp at 1.5 gives 15px.
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
        return px;
    }

    private void setWeatherInfo(WeatherInfo weatherInfo){
        String realfeeltemp = "";
        lastRealFeelTemp = weatherInfo.getCondition().getRealfeel_value();
        // The real-feel value is parsed, cut toward zero and then converted: "21.7" becomes 21,
        // and "-3.6" becomes -3. If the value can't be parsed, an empty string goes to the layout.
        Float frftemp = parseFloatOrNull(lastRealFeelTemp);
        if(frftemp != null){
            float rltemp = frftemp;
            int irftemp = (int)rltemp;
            String feeltempStr = Integer.toString(irftemp);
            realfeeltemp = convertTemp(feeltempStr);
        }
        tlRealFeelTemp.setTempValue(realfeeltemp);
        // Falls back to 0 when the code is missing, although initData only gets here with a
        // non-empty code.
        int type = 0;
        String accCode = weatherInfo.getCondition().acc_code;
        if (!isEmptyNull(accCode)) {
            type = Integer.valueOf(accCode);
        }
        Drawable forecastIcon = ContextCompat.getDrawable(this, mUIManager.getAccuWeatherConditionIconResId(type));
        // Only vector icons get the SRC_IN tint in normal_weather_color. Other drawables keep
        // their own colors.
        if (forecastIcon instanceof VectorDrawable) {
            forecastIcon.setColorFilter(ContextCompat.getColor(this, R.color.normal_weather_color), PorterDuff.Mode.SRC_IN);
        }
        ivWeatherType.setImageDrawable(forecastIcon);

        //初始化温度
        String temp = weatherInfo.getCondition().temp;
        // Unlike the other fields, the current temperature goes through convertTemp with no empty
        // check.
        tempLayout.setTempValue(convertTemp(temp));
        //设置最高，最低气温
        String tempHigh = NO_DATA_TEXT;
        String tempLow = NO_DATA_TEXT;
        // High and low come only from the first forecast entry, with a degree sign added after
        // conversion. A missing list, entry or value leaves "--".
        ArrayList<WeatherInfo.WeatherForecast> forecastArrayList = weatherInfo.getForecastList();
        if (forecastArrayList != null && forecastArrayList.size() > 0) {
            WeatherInfo.WeatherForecast weatherForecast = forecastArrayList.get(0);
            if(weatherForecast != null){
                if(!isEmptyNull(weatherForecast.tempHigh)) {
                    tempHigh = String.format(Locale.getDefault(),"%s\u00b0", convertTemp(weatherForecast.tempHigh));
                }
                if(!isEmptyNull(weatherForecast.tempLow)) {
                    tempLow = String.format(Locale.getDefault(),"%s\u00b0", convertTemp(weatherForecast.tempLow));
                }
            }
        }
        tvMaxWeatherTemp.setText(tempHigh);
        tvMinWeatherTemp.setText(tempLow);
        //设置Pm25空气质量
        lyPm25.setVisibility(View.INVISIBLE);
        if(weatherInfo.getWeatherAqi() != null){
            String pm = weatherInfo.getWeatherAqi().pm25;
            if(!isEmptyNull(pm)) {
                lyPm25.setVisibility(View.VISIBLE);
                tvPm25.setText(pm);
            }
        }
        //设置风速
        String speed = String.format(Locale.getDefault(), "%s km/h", NO_DATA_TEXT);
        if (weatherInfo.getAtmosphere() != null && !isEmptyNull(weatherInfo.getAtmosphere().windSpeed)) {
            speed = String.format(Locale.getDefault(), "%skm/h", weatherInfo.getAtmosphere().windSpeed);
        }
        tvWindSpeed.setText(speed);
        //设置紫外线指数
        String uvIndex = "";
        if(!isEmptyNull(weatherInfo.getCondition().getUvindex())){
            uvIndex = weatherInfo.getCondition().getUvindex();
        }
        if(!isEmptyNull(weatherInfo.getCondition().getUvindex_text())){
            if(!isEmptyNull(uvIndex)) {
                uvIndex += "  ";
            }
            uvIndex += weatherInfo.getCondition().getUvindex_text();
        }
        if(isEmptyNull(uvIndex)){
            uvIndex = NO_DATA_TEXT;
        }
        tvUvIndex.setText(uvIndex);
        //设置能见度
        String visibility = String.format(Locale.getDefault(), "%s km", NO_DATA_TEXT);
        if (weatherInfo.getAtmosphere() != null && !isEmptyNull(weatherInfo.getAtmosphere().visibility)) {
            visibility = String.format(Locale.getDefault(), "%skm", weatherInfo.getAtmosphere().visibility);
        }
        tvVisibility.setText(visibility);
        //设置气压
        String pressure = String.format(Locale.getDefault(), "%s mb", NO_DATA_TEXT);
        if (weatherInfo.getAtmosphere() != null && !isEmptyNull(weatherInfo.getAtmosphere().pressure)) {
            pressure = String.format(Locale.getDefault(), "%smb", weatherInfo.getAtmosphere().pressure);
        }
        tvPressure.setText(pressure);
        //气压趋势
        String pressureTendency = weatherInfo.getCondition().getPressurelocalized_text();
        // GONE takes the tendency line out of the layout when it has no text, whereas the PM2.5
        // and warning rows use INVISIBLE.
        if(!isEmptyNull(pressureTendency)) {
            tvPressureTendency.setVisibility(View.VISIBLE);
            tvPressureTendency.setText(pressureTendency);
        }else {
            tvPressureTendency.setVisibility(View.GONE);
        }
        //设置露点
        String dewpoint = NO_DATA_TEXT;
        // The dew point goes through the same temperature conversion as the other temperatures and
        // gets a degree sign.
        if(!isEmptyNull(weatherInfo.getCondition().getDewpoint_value())){
            dewpoint = String.format(Locale.getDefault(), "%s\u00b0",convertTemp(weatherInfo.getCondition().getDewpoint_value()));
        }
        tvDewPoint.setText(dewpoint);
        //设置湿度
        String humidity = NO_DATA_TEXT;
        if(weatherInfo.getAtmosphere() != null && !isEmptyNull(weatherInfo.getAtmosphere().humidity)) {
            // The raw value gets a percent sign, so "65" shows as "65%". The same applies to cloud
            // cover below.
            humidity = weatherInfo.getAtmosphere().humidity + "%";
        }
        tvHumidity.setText(humidity);
        //设置云量
        String cloudCover = NO_DATA_TEXT;
        if(!isEmptyNull(weatherInfo.getCondition().cloud_cover)){
            cloudCover = weatherInfo.getCondition().cloud_cover + "%";
        }
        tvCloudCover.setText(cloudCover);

        //设置顶高
        String ceiling = String.format(Locale.getDefault(), "%s m", NO_DATA_TEXT);
        // Value and unit are joined with no space, so "9144" and "m" give "9144m". Without a unit
        // the bare value is shown.
        if(!isEmptyNull(weatherInfo.getCondition().getCeiling_value())) {
            ceiling = weatherInfo.getCondition().getCeiling_value();
            if(!isEmptyNull(weatherInfo.getCondition().getCeiling_unit())) {
                ceiling += weatherInfo.getCondition().getCeiling_unit();
            }
        }
        tvCeiling.setText(ceiling);

        //设置预警信息
        String alertText = weatherInfo.getCondition().alert_text;
        // The warning row is reset on every call, so it shows only while the current data carries
        // alert text.
        lyWarning.setVisibility(View.INVISIBLE);
        if(!isEmptyNull(alertText)) {
            lyWarning.setVisibility(View.VISIBLE);
            tvWaringText.setText(alertText);
        }
    }

    private String convertTemp(String value){
        // The unit rule lives in Settings and gets this activity as its Context.
        return Settings.convertTemp2C(value,this);
    }

    private boolean isEmptyNull(String text){
        // The literal string "null" counts as missing, as do null and "".
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    private void setBackground(WeatherInfo weatherInfo) {
        // The background depends on both the condition code and the day/night category. If
        // UIManager returns -1, the existing background stays.
        if (!isEmptyNull(weatherInfo.getCondition().acc_code)) {
            int weatherType = Integer.valueOf(weatherInfo.getCondition().acc_code);
            WeatherEffectCategory category = getWeatherEffectCategory(weatherInfo);
            final int bgId = mUIManager.getAccuBackgroundResource(weatherType, category);
            if (bgId != -1) {
                mWeatherBackground.setBackgroundResource(bgId);
            }
        }
    }

    private WeatherEffectCategory getWeatherEffectCategory(final WeatherInfo weatherInfo) {
        // Starts as Day, and stays Day if sunrise or sunset is empty.
        WeatherEffectCategory category = WeatherEffectCategory.Day;
        if (!TextUtils.isEmpty(weatherInfo.getAstronomy().sunrise) && !TextUtils.isEmpty(weatherInfo.getAstronomy().sunset)) {
            String sunriseTime = DateUtils.switchLocaleTime(weatherInfo.getAstronomy().sunrise);
            String sunsetTime = DateUtils.switchLocaleTime(weatherInfo.getAstronomy().sunset);
            String localTime = DateUtils.localDateToTargetHourMinute(weatherInfo.getLocation().timeZone, System.currentTimeMillis());
            // Compares times as strings, so the order is right only when all three use the same
            // fixed-width form. For example, with sunrise "05:40" and sunset "19:03", a local time
            // of "21:15" or "04:50" gives Night and "12:00" gives Day.
            if (localTime.compareTo(sunriseTime) < 0 || localTime.compareTo(sunsetTime) > 0) {
                category = WeatherEffectCategory.Night;
            }
        }
        Log.i(TAG, "getWeatherEffectCategory : category == " +category);
        return category;
    }

    private void setCurrentCity(WeatherCity weatherCity) {
        // The location pin shows only for a city that came from location.
        mCurrentCityLayout.setVisibility(View.VISIBLE);
        mCurrentLocationCityName.setText(weatherCity.getCityName());
        if (weatherCity.isLocated()) {
            mCurrentLocationCityIcon.setVisibility(View.VISIBLE);
        } else {
            mCurrentLocationCityIcon.setVisibility(View.GONE);
        }
    }

    private void initStatusBarAndNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // These flags let the content draw behind the status bar and the navigation bar.
            // LAYOUT_STABLE keeps the reported insets steady. The spacer views that
            // adjustBottomLayout sizes make up for the space these bars cover.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    private void adjustBottomLayout() {
        // The bottom cushion takes the navigation-bar height only when Settings reports a
        // navigation bar, and is GONE otherwise. The top spacer always takes the status-bar
        // height.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Settings.hasNavigationBar(this)) {
                ViewGroup.LayoutParams params = mBottomCushion.getLayoutParams();
                params.height = getSystemControlHeight("navigation_bar_height");
                mBottomCushion.setLayoutParams(params);
                mBottomCushion.setVisibility(View.VISIBLE);
            } else {
                mBottomCushion.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams params = mStatusBar.getLayoutParams();
            params.height = getSystemControlHeight("status_bar_height");
            mStatusBar.setLayoutParams(params);
        }
    }

    private int getSystemControlHeight(String control) {
        int result = 0;
        // Looks up the platform's own dimen by name. An id of 0 means the name doesn't exist, and
        // the height is then 0.
        int resourceId = getResources().getIdentifier(control, "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Entry point for other screens. It starts this activity with an explicit class Intent and no
     * extras, since the city comes from WeatherManager.
     */
    public static void intoWeatherRealTime(Context context){
        Intent intent = new Intent();
        intent.setClass(context,WeatherRealTimeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:{
                finish();
                break;
            }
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
        // Pairs with registerLocalReceiver in onCreate.
        unRegisterLocalReceiver();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, the same as the on-screen back button.
        finish();
    }

    public class WeatherReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching broadcast redraws the city name, background and all fields from the
            // latest data in WeatherManager.
            if(intent != null && intent.getAction().equals(CommonUtils.AUTO_UPDATED_BROADCAST)){
                initData(true);
            }
        }
    }

}

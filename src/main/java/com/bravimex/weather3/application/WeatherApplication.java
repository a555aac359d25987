/*
 * Sets up the app process: a shared thread pool, the ad platform, leak watching and, only in the
 * main process, statistics, configuration, location, alarms, receivers and the weather data
 * manager. A content observer on the current-weather URI posts a debounced message to mHandler,
 * which turns it into a widget broadcast. Other code reaches these objects through getInstance()
 * and the getters. getInstance() returns null until onCreate has run, and in non-main processes
 * the fields set only by initApplication stay null. onTerminate undoes the receiver and observer
 * registrations.
 */
package com.bravimex.weather3.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravimex.networkconfig.BaseConfigs;
import com.bravimex.rshub.adplatform.UFOAdPlatform;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.appwidget.WidgetUtils;
import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.thread.ThreadPool;
import com.bravimex.weather3.core.service.model.ConfigInfo;
import com.bravimex.weather3.debug.GeneralDebugActivity;
import com.bravimex.weather3.provider.WeatherProvider;
import com.bravimex.weather3.receiver.WeatherScreenReceiver;
import com.bravimex.weather3.services.BaiduLocationService;
import com.bravimex.weather3.statistics.FireBaseStatistics;
import com.bravimex.weather3.tips.TipAlarmManager;
import com.bravimex.weather3.tips.TipPreferences;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.AndroidUtils;
import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.wallpaper.WallpaperThemeDataCache;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class WeatherApplication extends Application {
    private static final int MSG_WEATHER_DATA_UPDATE = 1;
    private static final String TAG = "WeatherApplication";
    /**
     * This is the debounce window, in milliseconds, for weather change notifications.
     */
    private static final long DUR_UPDATE_WEATHER_WIDGET = 1000;//用于微件刷新
    /**
     * Set in onCreate and static, so that code without a Context can reach the application.
     */
    private static WeatherApplication mInstance;
    private ThreadPool mThreadPool;
    private UFOAdPlatform mUFOAd;
    public BaiduLocationService mLocationService;
    private WeatherInfoManager mWeatherInfoManager;
    private TipAlarmManager mTipAlarmManager;
    private WeatherScreenReceiver mWeatherScreenReceiver;
    private FireBaseStatistics mFireBaseStatistics;
    private ContentObserver mWeatherObserver;
    public static final boolean STRICTMODE_DEBUG =  false;


    private RefWatcher refWatcher;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread. That is
     * the main thread, where the Application is created, so the broadcast is sent from there
     * rather than from the observer's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_WEATHER_DATA_UPDATE:
                    Intent intent = new Intent();
                    intent.setAction(WidgetUtils.ACTION_CURRENT_WEATHER_CHANGED);
                    sendBroadcast(intent);
                    Log.i(TAG, "WidgetUtils.ACTION_CURRENT_WEATHER_CHANGED");
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onCreate() {
        StrictModeDebug();
        super.onCreate();
        mInstance = this;
        // The thread pool is created in every process, unlike the objects built in
        // initApplication.
        mThreadPool = new ThreadPool();

        String processName = AndroidUtils.getProcessName(this, Process.myPid());
        // Other processes of the app, and a null process name, skip the full setup. Services,
        // receivers and managers are therefore initialised only in the process named after the
        // package.
        if(processName != null && processName.equals(getPackageName())) {
            initApplication();
        }

        /****
         * 初始化RS_HUB平台
         ****/
        mUFOAd = UFOAdPlatform.newInstance(this);
        // The ad platform and LeakCanary are set up in every process, outside the main-process
        // check.
        refWatcher = LeakCanary.install(this);
    }

    private void  initApplication(){
        Context context = getApplicationContext();
        initFireBaseAnalytics(context);
        com.bravimex.statisticalanalysis.statistics.Statistics.getInstance().init(this);
        registerActivityLifecycleCallbacks(new com.bravimex.weather3.statistics.ActivityLifeCallback(context));
        // A fresh ConfigInfo is filled by CommonUtils and handed to WeatherInfoManager before that
        // manager's init call further down.
        ConfigInfo tmp = new ConfigInfo();
        CommonUtils.getConfig(this,tmp);
        WeatherInfoManager.getInstance().setConfigInfo(tmp);
        UIManager.getInstance().init(context);
        WeatherManager.getInstance().init(context);
        //定位服务
        initLocationService(this);
        CommonUtils.startLocationService(this);

        //register receivers
        initReceiver();
        //定时更新天气信息
        CommonUtils.startAutoUpdateService(this, CommonUtils.AUTO_UPDATE_DELAY_TIME);
        // 设置tips alarm
        TipPreferences.getInstance(this);
        mTipAlarmManager = TipAlarmManager.getInstance(this);
        boolean isTipsSet = Settings.isTips(this);

        // Alert and forecast alarms are scheduled only when tips are enabled in Settings; nothing
        // here cancels them when tips are off.
        if (isTipsSet) {
            //启动预警业务
            mTipAlarmManager.setSmartAlertAlarm();
            //启动预报业务
            mTipAlarmManager.setSmartForecastAlarm();
        }
        mWeatherInfoManager = WeatherInfoManager.getInstance();
        mWeatherInfoManager.init(this,mThreadPool);
        // These are debug-screen overrides. Without saved values, the domain, source and debug
        // flag fall back to NetUtil.DOMAIN, NetUtil.SERVICE_MASTER and false.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String domain = prefs.getString(GeneralDebugActivity.KEY_GENERAL_DOMAIN, NetUtil.DOMAIN);
        String source = prefs.getString(GeneralDebugActivity.KEY_GENERAL_SOURCE, NetUtil.SERVICE_MASTER);
        boolean enable = prefs.getBoolean(GeneralDebugActivity.KEY_GENERAL_ENABLE, false);
        mWeatherInfoManager.setDomain(domain);
        mWeatherInfoManager.setSourceType(source);
        mWeatherInfoManager.setDebugEnabled(enable);
        //开启热点城市alarm
        CommonUtils.startHotCityAlarm(this);
        // 初始化主题数据
        WallpaperThemeDataCache.getInstance(this).init();
    }

    private void initFireBaseAnalytics(Context context){
        // SUGAR品牌需检测Google Play服务是否可用
        final boolean isSugarBrand = "SUGAR".equalsIgnoreCase(BaseConfigs.getBrand());
        // Firebase is initialised for every brand except the checked one, which also needs Google
        // Play services to be available. Calling equalsIgnoreCase on the literal keeps a null
        // brand from throwing and treats it as another brand.
        if(!isSugarBrand || CommonUtils.isGooglePlayServicesAvailable(context)){
            mFireBaseStatistics = FireBaseStatistics.getInstance(this);
            FireBaseStatistics.initFireBase();
        }
    }

    private void StrictModeDebug(){
    }

    public void initLocationService(Context context) {
        // The service is created only on the first call, so repeated calls keep the same instance.
        if(mLocationService == null) {
            mLocationService = new BaiduLocationService(context);
        }
        Log.e(TAG,"mLocationService = "+mLocationService);
    }

    private void initReceiver() {
        mWeatherScreenReceiver = new WeatherScreenReceiver();
        IntentFilter recevierFilter = new IntentFilter();
        recevierFilter.addAction(Intent.ACTION_SCREEN_ON);
        recevierFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mWeatherScreenReceiver, recevierFilter);//屏幕状态监听

        // A null handler makes onChange run on a binder thread. It only posts to mHandler, which
        // moves the broadcast to the main thread.
        mWeatherObserver = new ContentObserver(null){
            @Override
            public void onChange(boolean selfChange) {
                // Removing the pending message before re-posting collapses bursts of changes. For
                // example, changes at 0, 400 and 900 ms give one broadcast at 1900 ms.
                mHandler.removeMessages(MSG_WEATHER_DATA_UPDATE);
                mHandler.sendEmptyMessageDelayed(MSG_WEATHER_DATA_UPDATE, DUR_UPDATE_WEATHER_WIDGET);
                Log.i(TAG, "mWeatherObserver send ACTION_CURRENT_WEATHER_CHANGED, selfChange:"+selfChange);
            }
        };
        // notifyForDescendants is true, so changes to URIs below the current-weather URI also
        // trigger the observer.
        getContentResolver().registerContentObserver(WeatherProvider.CURRENT_WEATHER_URL, true, mWeatherObserver);
    }

    public BaiduLocationService getLocationService(){
        return mLocationService;
    }

    public ThreadPool getThreadPool() {
        return mThreadPool;
    }

    public UFOAdPlatform getUFOAdPlatform() {
        return mUFOAd;
    }

    private android.graphics.Typeface mLightTypeface;

    /**
     * Roboto Light, the font file the other font users read too, loaded once. Throws when the
     * device has no such file; callers keep their default typeface then.
     */
    public android.graphics.Typeface getLightTypeface() {
        if (mLightTypeface == null) {
            mLightTypeface = android.graphics.Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
        }
        return mLightTypeface;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String processName = AndroidUtils.getProcessName(this, Process.myPid());
        // This is the same process check as in onCreate, so only the process that initialised
        // UIManager refreshes its resources.
        if(processName != null && processName.equals(getPackageName())) {
            UIManager.getInstance().updateResource();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, so on devices these
        // registrations last until the process dies.
        if(mWeatherScreenReceiver != null){
            unregisterReceiver(mWeatherScreenReceiver);
            mWeatherScreenReceiver = null;
        }
        if(mWeatherObserver != null){
            getContentResolver().unregisterContentObserver(mWeatherObserver);
            mWeatherObserver = null;
        }
    }

    public static RefWatcher getRefWatcher(Context context) {
        // The cast assumes the application context is a WeatherApplication; any other Application
        // class makes it throw ClassCastException.
        WeatherApplication application = (WeatherApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    public static WeatherApplication getInstance() {
        return mInstance;
    }
}

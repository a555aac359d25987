/*
 * Refreshes the cached hot-city list for the located country and language at most once a day.
 * onCreate fetches the manager singletons that onStartCommand needs. onStartCommand compares the
 * stored update time with now, and either stops at once or asks WeatherInfoManager.getHotCity for
 * both lists with this service as the listener. onCityResult receives the list, and writeCity2DB
 * replaces the rows for that country and language in one transaction, stamps the new update time
 * and broadcasts HOT_CITY_UPDATE_BROADCAST. The service then stops itself, and onDestroy cancels
 * any request still in flight.
 */
package com.bravimex.weather3.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.field.DBField;
import com.bravimex.weather3.core.service.NetUtil;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.common.thread.Future;
import com.bravimex.weather3.core.service.job.listener.UpdateCityListener;
import com.bravimex.weather3.provider.DBHelper;
import com.bravimex.weather3.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class HotCityUpdateService extends Service implements UpdateCityListener{

    private static final String TAG = HotCityUpdateService.class.getName();

    /**
     * Selector values for getHotCity; onStartCommand passes only BOTH_CITY.
     */
    private static final String BOTH_CITY = "0";/* both hot and core city list*/
    private static final String HOT_CITY = "1";/* hot city list*/
    private static final String CORE_CITY = "2";/* core city list*/

    /**
     * Handle of the pending network request, kept so onDestroy can cancel it.
     */
    private Future mHotCityFuture ;
    /**
     * Created on the first successful result and kept for the service's lifetime; an empty result
     * leaves the previous contents in place.
     */
    private List<CityInfo> mCityLists;

    /**
     * Set on each onStartCommand; together with mLanguage it keys the deleted and updated rows in
     * writeCity2DB.
     */
    private String mLocatedCountry;
    private String mLanguage;

    private Context mContext ;
    private WeatherManager mWeatherManager ;
    private WeatherInfoManager mWeatherInfoManager ;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns START_NOT_STICKY on both stop paths, and the base Service value only when a fetch is
     * started.
     */
    @Override
    public int onStartCommand(Intent intent , int flags , int startId){
        int result = Service.START_NOT_STICKY ;
        mLanguage = mWeatherInfoManager.getLanguage() ;
        mLocatedCountry = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(CommonUtils.LOCATED_CITY_COUNTRY_CODE , null);

        Logger.i(TAG , "onStartCommand, mLocatedCountry:%s, mLanguage:%s" , mLocatedCountry , mLanguage);

        // Both values key the cache, so without either there is nothing to look up or refresh.
        if(TextUtils.isEmpty(mLocatedCountry) || TextUtils.isEmpty(mLanguage)){
            Logger.i(TAG , "onStartCommand, located country or language is empty, stop self, country:%s, language:%s" ,
                mLocatedCountry , mLanguage);
            stopSelf();
            return result ;
        }

        long updateTime = mWeatherManager.getHotCityUpdateTime(mLocatedCountry , mLanguage);
        long currentTime = System.currentTimeMillis();

        // Math.abs also treats an update time more than a day in the future as expired. For
        // example, now 100,000,000 and stored 10,000,000 differ by 90,000,000, which is over
        // DAY_IN_MILLIS (86,400,000), so the list is fetched.
        if(Math.abs(currentTime - updateTime) > DateUtils.DAY_IN_MILLIS){
            Logger.i(TAG , "onStartCommand, Cached data has expired, retrieve data from the network");
            // The result arrives in onCityResult, which stops the service.
            mHotCityFuture = mWeatherInfoManager.getHotCity(BOTH_CITY , mLocatedCountry , this);
            result = super.onStartCommand(intent , flags , startId);
        }else {
            Logger.i(TAG , "onStartCommand, The cache has not expired, stop self");
            stopSelf();
        }

        return result ;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Logger.i(TAG , "create hot city update service~");

        mContext = getApplicationContext() ;
        mWeatherManager = WeatherManager.getInstance();
        mWeatherInfoManager = WeatherInfoManager.getInstance() ;

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        Logger.i(TAG , "destroy hot city update services~");

        if(mHotCityFuture != null){
            mHotCityFuture.cancel();
            mHotCityFuture = null ;
        }
    }

    @Override
    public void onCityResult(int requestType, int errorCode, String message, List<CityInfo> list) {
        Logger.i(TAG, "onCityResult, request:%d, result:%d, message:%s, list size:%d(-1 is null)",
                requestType, errorCode, message, (list == null ? -1 : list.size()));

        // A failure skips the database, so the old rows and update time stay and a later start
        // fetches again.
        if(errorCode == NetUtil.RESULT_OK) {
            if(mCityLists == null) {
                mCityLists = new ArrayList<>();
            }

            // Only a non-empty list replaces the held copy; a null or empty one keeps what an
            // earlier result stored.
            if (list != null && list.size() > 0) {
                mCityLists.clear();
                mCityLists.addAll(list);
                Logger.i(TAG, "onCityResult, copy lists to mCityLists, size:%d", mCityLists.size());
            }

            if(mCityLists.size() > 0) {
                writeCity2DB();
            }
        }

        // Reached on success and failure alike, so every delivered result ends the service.
        stopSelf();
    }

    /**
     * Deletes and reinserts the held cities and stamps the refresh time inside one transaction, so
     * a failure part way also rolls back the delete.
     */
    private void writeCity2DB() {
        Logger.i(TAG, "begin write city to DB~~");
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();

            // Only rows for the located country and language are removed; rows for other pairs
            // keep their cached cities.
            int row = db.delete(DBHelper.TABLE_HOT_CITY, "country=? AND language=?",
                    new String[]{mLocatedCountry, mLanguage});
            Logger.i(TAG, "delete old data from hot_city table where country=%s and language=%s, row=%d",
                    mLocatedCountry,mLanguage, row);

            long _id = 0;
            ContentValues values = new ContentValues();
            Logger.i(TAG, "insert HOT CITY to table");
            for (int i = 0; i < mCityLists.size(); i++) {
                CityInfo info = mCityLists.get(i);
                // ContentValues is reused, so it is cleared each time to keep one city's columns
                // out of the next row.
                values.clear();
                values.put(DBField.HotCity.CITY_ID, info.getCityId());
                values.put(DBField.HotCity.NAME, info.getName());
                values.put(DBField.HotCity.COUNTRY, info.getCountryCode());
                values.put(DBField.HotCity.LANGUAGE, mLanguage);
                values.put(DBField.HotCity.TYPE, info.getCityType());
                _id = db.insert(DBHelper.TABLE_HOT_CITY, null, values);
                Logger.i(TAG, "insert into hot_city table, _id:%d, cityId:%s, name:%s, country:%s, language:%s, type:%s",
                        _id, info.getCityId(), info.getName(),
                        info.getCountryCode(), mLanguage, info.getCityType());
            }

            long currentTime = System.currentTimeMillis();
            // Cleared again so no city columns are written into the update-time row.
            values.clear();
            values.put(DBField.HotCityUpdate.UPDATE_TIME, currentTime);
            values.put(DBField.HotCityUpdate.COUNTRY, mLocatedCountry);
            values.put(DBField.HotCityUpdate.LANGUAGE, mLanguage);
            row = db.update(DBHelper.TABLE_HOT_CITY_UPDATE, values,
                    "country=? AND language=?",
                    new String[]{mLocatedCountry, mLanguage});
            Logger.i(TAG, "update update_time to hot_city_update table, row:%d", row);

            // An update that touched no row means this country and language was never stamped, so
            // the row is inserted instead.
            if (row == 0) {
                _id = db.insert(DBHelper.TABLE_HOT_CITY_UPDATE, null, values);
                Logger.i(TAG, "insert update_time to hot_city_update table, _id:%d", _id);
            }

            // If anything above throws, this call and the broadcast are skipped and endTransaction
            // rolls the work back.
            db.setTransactionSuccessful();
            Intent intent = new Intent(CommonUtils.HOT_CITY_UPDATE_BROADCAST);
            mContext.sendBroadcast(intent);
        } finally {
            db.endTransaction();
            dbHelper.close();
        }
    }
}

/*
 * Refreshes the stored list of popular cities for the current country and language, either as a
 * scheduled job or as a started service. Both entry points set isJobMode and call fetchIfExpired.
 * It picks a country from the saved preference, or else from the device locale. It then either
 * finishes at once or starts an async request with this service as the listener. onCityResult
 * copies a successful, non-empty reply into cityList. writeCitiesToDb replaces the rows for that
 * country and language in one transaction and broadcasts, and finishJob then ends the work the way
 * it was started. countryCode, language and isJobMode are fields shared across these callbacks, so
 * they must be set before a request returns.
 */
package com.bravimex.weather3.services;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravimex.weather3.CityManager;
import com.bravimex.weather3.core.WeatherCore;
import com.bravimex.weather3.core.model.CityInfo;
import com.bravimex.weather3.core.service.callback.listener.CityListener;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.common.task.CancelableRequest;
import com.bravimex.weather3.core.service.common.task.CityRequester;
import com.bravimex.weather3.provider.HotCityDbHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HotCityUpdateJobService extends JobService implements CityListener {
    private final static String TAG = HotCityUpdateJobService.class.getName();

    private Context context;

    private List<CityInfo> cityList;

    private String countryCode;
    private String language;
    /**
     * True when the job scheduler started the work, false for startService. It picks both the
     * request variant and how finishJob ends the work.
     */
    private boolean isJobMode;
    /**
     * Set only in job mode; finishJob hands it back to jobFinished.
     */
    private JobParameters jobParams;
    /**
     * Pending network request, kept so onDestroy can cancel it.
     */
    private CancelableRequest currentRequest;

    private CityManager weatherSettings;
    private WeatherCore weatherCore;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "create hot city update service~");
        context = getApplicationContext();

        weatherSettings = CityManager.getInstance();
        weatherCore = WeatherCore.getInstance();

        // Initialises the shared core with a city requester only if none is set yet, since the
        // hot-city requests below go through it.
        if (weatherCore.getRequester() == null) {
            weatherCore.init(context, new CityRequester());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");

        // Cleared before fetchIfExpired so that it uses the non-job request and finishJob calls
        // stopSelf.
        isJobMode = false;

        // When a fetch has started, the superclass's return value is used so the service waits for
        // onCityResult. Otherwise fetchIfExpired has already called finishJob.
        if (fetchIfExpired()) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            return Service.START_NOT_STICKY;
        }
    }

    /**
     * Ends the work in whichever mode started it. The false argument tells the scheduler not to
     * reschedule the job.
     */
    private void finishJob() {
        if (isJobMode) {
            jobFinished(jobParams, false);
        } else {
            stopSelf();
        }
    }

    /**
     * Returns true only when a request was sent and a result will arrive in onCityResult; every
     * false path has already called finishJob. For example, if the stored update time is 25 hours
     * old, the gap exceeds one day (86400000 ms) and a fetch starts; at 23 hours the service
     * finishes. Because of Math.abs, a stored time more than a day in the future also counts as
     * expired.
     */
    private boolean fetchIfExpired() {
        // continue perform while only located country code and language are not empty
        // 1,country is not empty
        // 2,language is not empty
        language = weatherCore.getLanguage();
        // A saved country code takes precedence; the locale country is used only when it is empty.
        countryCode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("cityinfo_countryCode", null);

        Logger.debug(TAG, "onStart, mLocatedCountry:%s, mLanguage:%s", countryCode, language);

        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(language)) {
            // get last update time, and caculate whether is expired
            long lastUpdateTime = weatherSettings.getHotCityUpdateTime(countryCode, language);
            if (Math.abs(System.currentTimeMillis() - lastUpdateTime) > 86400000L) {
                Logger.debug(TAG, "onStart, Cached data has expired, retrieve data from the network");

                // Both variants register this service as the CityListener; job mode uses the
                // job-specific one.
                if (isJobMode) {
                    currentRequest = weatherCore.requestHotCitiesForJob("0", countryCode, this);
                } else {
                    currentRequest = weatherCore.requestHotCities("0", countryCode, this);
                }

                return true;
            } else {
                Logger.debug(TAG, "onStart, The cache has not expired, stop self");
                finishJob();
                return false;
            }
        } else if (TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(language)) {
            // Assigned to the field, so writeCitiesToDb later deletes and records the update time
            // under this fallback country.
            countryCode = Locale.getDefault().getCountry();

            if (!TextUtils.isEmpty(countryCode)) {
                // get last update time, and caculate whether is expired
                long lastUpdateTime = weatherSettings.getHotCityUpdateTime(countryCode, language);
                if (Math.abs(System.currentTimeMillis() - lastUpdateTime) > 86400000L) {
                    Logger.debug(TAG, "onStart, Cached data has expired, retrieve data from the network");

                    if (isJobMode) {
                        currentRequest = weatherCore.requestHotCitiesForJob("0", countryCode, this);
                    } else {
                        currentRequest = weatherCore.requestHotCities("0", countryCode, this);
                    }
                    return true;
                } else {
                    Logger.debug(TAG, "onStart, The cache has not expired, stop self");
                    finishJob();
                    return false;
                }
            } else {
                Logger.debug(TAG, "onStart, located country or language is empty, stop self, country:%s, language:%s",
                        countryCode, language);
                finishJob();
                return false;
            }
        } else {
            Logger.debug(TAG, "onStart, located country or language is empty, stop self, country:%s, language:%s",
                    countryCode, language);
            finishJob();
            return false;
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.debug(TAG, "onStartJob");

        isJobMode = true;
        jobParams = params;

        // Returning true tells the scheduler that work continues asynchronously until finishJob
        // calls jobFinished.
        return fetchIfExpired();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the scheduler does not reschedule a job it stops.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "destroy hot city update services~");

        // Cancels an in-flight request so no callback arrives after the service is gone.
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
    }

    @Override
    public void onCityResult(int request, int result, String message, List<CityInfo> lists) {
        Logger.debug(TAG, "onCityResult, request:%d, result:%d, message:%s, list size:%d(-1 is null)",
                request, result, message, (lists == null ? -1 : lists.size()));

        // Only result code 1000 leads to a database write; any other code skips straight to
        // finishJob.
        if (result == 1000) {
            // result is sucsess, parse lists now
            if (cityList == null) {
                cityList = new ArrayList<CityInfo>();
            }

            // retrive new list, we copy it to mCityLists, ignore null ref and empty list.
            if (lists != null && lists.size() > 0) {
                cityList.clear();
                cityList.addAll(lists);

                Logger.debug(TAG, "onCityResult, copy lists to mCityLists, size:%d", cityList.size());
            }

            if (cityList.size() > 0) {
                writeCitiesToDb();
            }
        }

        // Runs after every result, success or not, so each callback ends the job or service.
        finishJob();
    }

    /**
     * Everything runs inside one transaction. It deletes the existing hot_city rows for
     * countryCode and language, inserts one row per city, then stores the current time in
     * hot_city_update. Any exception before setTransactionSuccessful rolls all of it back.
     */
    private void writeCitiesToDb() {
        Logger.debug(TAG, "begin write city to DB~~");

        HotCityDbHelper dbHelper = new HotCityDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            int row = db.delete("hot_city",
                    "country=? AND language=?",
                    new String[] {
                            countryCode,
                            language
                    });

            Logger.debug(TAG, "delete old data from hot_city table"
                            + " where country=%s and language=%s, row=%d",
                    countryCode, language, row);

            ContentValues values = new ContentValues();

            long id = 0;

            Logger.debug(TAG, "insert HOT CITY to table");

            for (int index = 0; index < cityList.size(); index++) {
                CityInfo city = cityList.get(index);

                // The same ContentValues is reused, so it is cleared for each city to keep columns
                // from carrying over.
                values.clear();
                values.put("city_id", city.getCityId());
                values.put("name", city.getName());
                // The country column takes each city's own value, while the language column and
                // the delete above use the fields.
                values.put("country", city.getCountry());
                values.put("language", language);
                values.put("type", city.getType());

                id = db.insert("hot_city", null, values);
                Logger.debug(TAG, "insert into hot_city table, _id:%d, cityId:%s, name:%s,"
                                + " country:%s, language:%s, type:%s",
                        id, city.getCityId(), city.getName(),
                        city.getCountry(), language, city.getType());
            }

            // get current time, save it to table
            long currentTime = System.currentTimeMillis();
            values.clear();
            values.put("update_time", currentTime);
            values.put("country", countryCode);
            values.put("language", language);

            // Tries an update first. If no row matched (row is 0), it inserts, so a country and
            // language pair with no entry gets one.
            row = db.update("hot_city_update",
                    values,
                    "country=? AND language=?",
                    new String[] {
                            countryCode,
                            language
                    });

            Logger.debug(TAG, "update update_time to hot_city_update table, row:%d", row);
            if (row == 0) {
                id = db.insert("hot_city_update", null, values);
                Logger.debug(TAG, "insert update_time to hot_city_update table, _id:%d", id);
            }

            db.setTransactionSuccessful();

            // Notifies listeners that new data is stored; the extra tells whether it came from the
            // scheduled job.
            Intent update = new Intent("com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST");
            update.putExtra("extra_hot_city_background", isJobMode);
            context.sendBroadcast(update);
        } finally {
            // Runs even if an insert throws, so the transaction is always ended and the helper
            // closed.
            db.endTransaction();
            dbHelper.close();
        }
    }

}

/*
 * Fetches a per-country configuration as a JSON array, caches the raw text in preferences, and
 * turns it into an object of a caller-supplied class by reflection. A request first tries the
 * fresh cache. When the cache is empty or timed out, the country id comes from IP2Location and a
 * single ConfigRequestTask is started for it, with the stale cache or an invalid result as
 * fallbacks. Every result is delivered to all listeners queued on the shared singleton, then the
 * queue is emptied. Each cached entry is matched by its "param" name to a field of the data class
 * and installed through a public setter.
 */
package com.bravimex.networkconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.configelment.BaseElement;
import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.DoubleElement;
import com.bravimex.configelment.IntElement;
import com.bravimex.configelment.LongElement;
import com.bravimex.configelment.StringElement;
import com.bravimex.configtask.ConfigRequestTask;
import com.bravimex.configtask.NetWorkRequestTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NWConfigs extends BaseConfigs implements NetWorkRequestTask.NWRequestListener {
    private final static String TAG = "NetworkConfigs";

    public interface NWConfigsListener {
        public void getConfigFinished(Object dataObject, ValueType resultType);
    }

    public static final int MAX_GRAY_VALUE = 100;
    /**
     * Preferences key whose boolean is passed to every element's fromJson during parsing.
     */
    public static final String IS_USE_GRAY_VALUE = "is_use_gray_value";
    private static final String DATA_TAG = "data";
    private static final String OBJECT_KEY = "param";

    private static final String BASE_URL = "http://cdn.vendor.example";

    public static final String PREFERENCES_FILE_NAME = "networkConfigs";
    private static NWConfigs sInstance = null;

    private ArrayList<NWConfigsListener> mListenerList = new ArrayList<NWConfigsListener>();
    /**
     * Instantiated and filled on every parse; fixed by whichever call created the singleton.
     */
    private Class<?> mDataClz;

    protected NWConfigs(Context context, Class<?> clz) {
        super(context);
        mDataClz = clz;
    }

    @Override
    protected String getPreferencesFileName() {
        return PREFERENCES_FILE_NAME;
    }

    /**
     * The class argument is used only when the singleton is created; until exit(), calls with
     * another class still receive objects of the first one.
     */
    public static NWConfigs getInstance(Context context, Class<?> clz, NWConfigsListener listener) {
        synchronized (sLockObj) {
            if (null == sInstance) {
                sInstance = new NWConfigs(context, clz);
            }

            if (null != listener) {
                sInstance.mListenerList.add(listener);
            }
        }

        return sInstance;
    }

    /**
     * Callbacks arriving afterwards check mIsExited and stop before using the nulled context,
     * preferences or data class.
     */
    public static synchronized void exit() {
        synchronized (sLockObj) {
            if (null != sInstance) {
                sInstance.mIsExited = true;
                sInstance.mContext = null;
                sInstance.mPreferences = null;
                sInstance.mDataClz = null;
                if (null != sInstance.mListenerList) {
                    sInstance.mListenerList.clear();
                    sInstance.mListenerList = null;
                }
                sInstance = null;
            }
        }
    }

    public static void getNWConfigs(Context context, Class<?> clz, NWConfigsListener listener) {
        if (null != listener) {
            NWConfigs configs = getInstance(context, clz, listener);

            configs.getMyNWConfigs();
        }
    }

    public static void setUpateDuring(Context context, long during) {
        if ((null != sInstance) && (null != sInstance.mPreferences)) {
            sInstance.mPreferences.edit().putLong(UPDATE_DATA_DUR, during).commit();
        } else {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME,
                    Context.MODE_PRIVATE);
            sp.edit().putLong(UPDATE_DATA_DUR, during).commit();
        }
    }

    public static long getUpdateDuring(Context context) {
        return ((null != sInstance) && (null != sInstance.mPreferences)) ? sInstance.mPreferences
                .getLong(UPDATE_DATA_DUR, DEFAULT_UPDATE_DUR) : context.getSharedPreferences(
                PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).getLong(UPDATE_DATA_DUR,
                        DEFAULT_UPDATE_DUR);
    }

    private void getMyNWConfigs() {
        // use cache data only if it is not empty and not timeout,
        // otherwise get the country id and request from network.
        String dataStr = mPreferences.getString(DATA_TAG, "");
        if (TextUtils.isEmpty(dataStr) || isCacheTimeout()) {
            // The country step goes through IP2Location's own queue, so a debug country id set
            // there also decides which configuration is requested.
            IP2Location.getCountryId(mContext, new IP2Location.IP2LocationListener() {
                @Override
                public void requestFinished(String countryId, ValueType valueFrom) {
                    // The instance may have been exited while the country lookup ran; stop before
                    // touching its fields.
                    if (mIsExited) {
                        return;
                    }
                    // Any usable id, even a stale one, leads to a network request. An invalid id
                    // ends the request without trying the cached configuration, even when one
                    // exists.
                    switch (valueFrom) {
                    case fromCache:
                    case fromNetwork:
                    case fromCacheTimeout:
                        getConfigValuesFromNetwork(countryId);
                        break;
                    case invalid:
                        callbackListeners(null, ValueType.invalid);
                        break;
                    default:
                        break;
                    }
                }
            });
        } else {
            Object data = getConfigValuesFromCache();
            callbackListeners(data, ValueType.fromCache);
        }
    }

    private boolean getConfigValuesFromNetwork(String countryId) {
        boolean isDone = false;
        if (isNetworkConnected(mContext)) {
            // If a request is already running, the listener queued by getInstance is served by its
            // result and no second request starts.
            if (null == mRequestTask) {
                mRequestTask = new ConfigRequestTask(mContext, BASE_URL, countryId, this);
                mRequestTask.executeOnPool();
            }
        } else {
            handleErrorCase();
        }

        return isDone;
    }

    private void handleErrorCase() {
        // Offline or failed requests fall back to the cached text, reported as fromCacheTimeout
        // however old it is; with nothing cached the result is invalid.
        String dataStr = mPreferences.getString(DATA_TAG, "");
        if (TextUtils.isEmpty(dataStr)) {
            callbackListeners(null, ValueType.invalid);
        } else {
            Object data = getConfigValuesFromCache();
            callbackListeners(data, ValueType.fromCacheTimeout);
        }
    }

    @Override
    public void requestFinish(String content) {
        // isNotFound must be read before mRequestTask is cleared; with no task the case is handled
        // as a generic failure.
        boolean notFound = (null != mRequestTask) ? mRequestTask.isNotFound() : false;
        mRequestTask = null;
        Log.i(TAG, "requestFinish, mIsExited: " + mIsExited);
        if (!mIsExited) {
            // New content is stored with a fresh timestamp before parsing, so it stays cached even
            // if parsing fails; in that case callbackListeners reports invalid.
            if (!TextUtils.isEmpty(content)) {
                cacheData(content);
                Object data = getConfigValuesFromCache();
                callbackListeners(data, ValueType.fromNetwork);
            } else {
                // On a not-found answer, listeners get invalid and the cached text and timestamp
                // are wiped, so the next request goes to the network instead of serving the old
                // data.
                if (notFound) {
                    callbackListeners(null, ValueType.invalid);
                    resetCacheData(mContext);
                } else {
                    handleErrorCase();
                }
            }
        }
    }

    private void callbackListeners(Object data, ValueType resultType) {
        Log.i(TAG, "callbackListeners, mIsExited: " + mIsExited);
        if (!mIsExited) {
            // A null data object always downgrades the type to invalid, for example a fromNetwork
            // result whose parse failed.
            resultType = (null != data) ? resultType : ValueType.invalid;
            ArrayList<NWConfigsListener> myList = new ArrayList<NWConfigsListener>();
            synchronized (sLockObj) {
                myList.addAll(mListenerList);
                mListenerList.clear();
            }

            Log.i(TAG, "callbackListeners, data: " + data + ", resultType:" + resultType);
            for (NWConfigsListener iterListener : myList) {
                if (null != iterListener) {
                    iterListener.getConfigFinished(data, resultType);
                }
            }

            myList.clear();
        }
    }

    private void cacheData(String data) {
        if (!TextUtils.isEmpty(data)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(DATA_TAG, data);
            editor.putLong(LAST_UPDATE_TIME, System.currentTimeMillis());
            editor.commit();
        }
    }

    public Object getConfigValuesFromCache() {
        HashMap<String, JSONObject> map = getJsonObjectFromCache();
        Object dataObject = null;
        boolean isUseGrayValue = mPreferences.getBoolean(IS_USE_GRAY_VALUE, false);

        try {
            // Needs an accessible no-argument constructor. Any exception here or in the loop, such
            // as a missing setter, discards the whole object and returns null.
            dataObject = mDataClz.newInstance();
            Field[] fields = mDataClz.getDeclaredFields();

            for (Field field : fields) {
                // Types are matched by their exact toString text, so only fields declared as one
                // of these five element classes are filled. Other fields, and fields with no
                // matching "param" entry, keep their constructor values.
                String typeStr = field.getGenericType().toString();
                JSONObject jsonObject = map.get(field.getName());
                if (null != jsonObject) {
                    BaseElement element = null;
                    Class<?> elementClz = null;
                    if (typeStr.equals("class com.bravimex.configelment.StringElement")) {
                        element = StringElement.fromJson(jsonObject, isUseGrayValue);
                        elementClz = StringElement.class;
                    } else if (typeStr.equals("class com.bravimex.configelment.BooleanElement")) {
                        element = BooleanElement.fromJson(jsonObject, isUseGrayValue);
                        elementClz = BooleanElement.class;
                    } else if (typeStr.equals("class com.bravimex.configelment.IntElement")) {
                        element = IntElement.fromJson(jsonObject, isUseGrayValue);
                        elementClz = IntElement.class;
                    } else if (typeStr.equals("class com.bravimex.configelment.LongElement")) {
                        element = LongElement.fromJson(jsonObject, isUseGrayValue);
                        elementClz = LongElement.class;
                    } else if (typeStr.equals("class com.bravimex.configelment.DoubleElement")) {
                        element = DoubleElement.fromJson(jsonObject, isUseGrayValue);
                        elementClz = DoubleElement.class;
                    }

                    if ((null != element) && (null != elementClz)) {
                        // The setter must be public and take exactly the element class: a field
                        // "timeout" of type IntElement needs setTimeout(IntElement).
                        Method method = mDataClz.getMethod(setterNameFor(field.getName()),
                                elementClz);
                        method.invoke(dataObject, element);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dataObject = null;
        }

        return dataObject;
    }

    private String setterNameFor(String fieldName) throws Exception {
        // Uppercases a lowercase ASCII first letter by shifting it from 'a' to 'A', so
        // "retryCount" becomes "setRetryCount".
        byte[] items = fieldName.getBytes();
        items[0] = (byte) ((char) items[0] - 'a' + 'A');
        return "set" + new String(items);
    }

    private HashMap<String, JSONObject> getJsonObjectFromCache() {
        HashMap<String, JSONObject> valuesMap = new HashMap<String, JSONObject>();
        String jsonString = mPreferences.getString(DATA_TAG, "");

        Log.i(TAG, "getJsonObjectFromCache, jsonString: " + jsonString);
        if (!jsonString.isEmpty()) {
            try {
                // The cache must be a JSON array of objects, each carrying a "param" name. A later
                // entry with the same name replaces an earlier one, and a parse error keeps the
                // entries read before it.
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject object = jsonArray.getJSONObject(index);
                    valuesMap.put(object.getString(OBJECT_KEY), object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return valuesMap;
    }

    public static void setIsDebug(boolean isDebug) {
        g_isDebug = isDebug;
    }

    /**
     * Works without an instance because it opens the file by name. With empty data and an update
     * time of 0, the next request finds no cache and goes to the network.
     */
    public static void resetCacheData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DATA_TAG, "");
        editor.putLong(LAST_UPDATE_TIME, 0);
        editor.commit();
    }
}

/*
 * Debug screen that loads cached weather for the located or current city and lets a tester edit
 * five forecast rows (high, low and condition code) plus a wind level, then save the record back
 * through WeatherManager. onCreate binds the views, builds one ViewHolder per row and attaches
 * input watchers. Each onResume calls initData, which fills the fields and mHolderDataMap. Tapping
 * a row icon opens a popup that writes the chosen code into that row's HolderData. Confirm reads
 * the fields and that map into mWeatherInfo, so saving depends on an earlier successful load. Two
 * more buttons start smart notification tasks on a background executor.
 */
package com.bravimex.weather3.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.weather3.R;
import com.bravimex.weather3.WeatherManager;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.tips.SmartNotifyTask;
import com.bravimex.weather3.tips.TipAlarmManager;
import com.bravimex.weather3.tips.TipsNotification;
import com.bravimex.weather3.ui.UIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles clicks for the confirm button and the two notification buttons; the row icons have their
 * own listeners.
 */
public class TipsDebugActivity extends Activity implements View.OnClickListener {

    private static final String TAG = TipsDebugActivity.class.getName();

    private WeatherManager mWeatherManager;

    private TextView mCityTextView;
    private EditText mWindSpeedView;
    private Button mConfirmButton;
    private Button mSuddenButton;
    private Button mWeekendButton;

    /**
     * Record being edited; set by initData and not cleared when no city is found, so an earlier
     * load stays in place. handleConfirm writes into it and saves it.
     */
    private WeatherInfo mWeatherInfo = null;

    private List<View> mLineViewList;
    private List<ViewHolder> mViewHolderList;
    /**
     * Keyed by ViewHolder identity, since ViewHolder does not override equals or hashCode. Holds
     * the condition code each row will save, and stays empty until initData finds weather data.
     */
    private Map<ViewHolder, HolderData> mHolderDataMap;

    /**
     * Condition code to menu item for the popup most recently built; rebuilt on every popup and
     * read by its click listener to turn the chosen item back into a code.
     */
    private Map<Integer, MenuItem> mMenuItemMap;

    private static final int MAX_MARK_F = 104;
    private static final int MIN_MARK_F = -40;
    private static final int MAX_MARK_C = 40;
    private static final int MIN_MARK_C = -40;
    /**
     * The temperature watchers accept [MIN_MARK, MAX_MARK], which with these starting values is
     * [-40, 40].
     */
    private int MIN_MARK = MIN_MARK_F;
    private int MAX_MARK = MAX_MARK_C;
    /**
     * Last index of WIND_SPEED_ARRAY, so a level accepted by the wind field can index that array
     * in handleConfirm.
     */
    private int MAX_MARK_WIND_LEVEL;

    private int[] WIND_SPEED_ARRAY;

    private Context mContext;
    private TipsNotification mTipsNotification;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_debug_tip);
        mContext = getApplicationContext();
        mWeatherManager = WeatherManager.getInstance();
        mLineViewList = new ArrayList<View>();
        mViewHolderList = new ArrayList<ViewHolder>();
        mHolderDataMap = new HashMap<ViewHolder, HolderData>();
        mMenuItemMap = new HashMap<Integer, MenuItem>();
        mTipsNotification = new TipsNotification(mContext);

        mCityTextView = (TextView) findViewById(R.id.city);
        mWindSpeedView = (EditText) findViewById(R.id.wind);
        mConfirmButton = (Button) findViewById(R.id.confirm);
        mSuddenButton = (Button) findViewById(R.id.sudden);
        mWeekendButton = (Button) findViewById(R.id.weekend);

        // The watcher reads MAX_MARK_WIND_LEVEL only when text changes, so it is already set at
        // the end of this method before any input arrives.
        setRegion(mWindSpeedView);

        mLineViewList.add(findViewById(R.id.item1));
        mLineViewList.add(findViewById(R.id.item2));
        mLineViewList.add(findViewById(R.id.item3));
        mLineViewList.add(findViewById(R.id.item4));
        mLineViewList.add(findViewById(R.id.item5));

        // Holders are added in the same order as the item views, so holder i edits forecast i in
        // both initData and handleConfirm.
        for (int i = 0; i < mLineViewList.size(); i++) {
            View view = mLineViewList.get(i);
            ViewHolder holder = new ViewHolder();
            holder.day = (TextView) view.findViewById(R.id.day);
            holder.unit_h = (TextView) view.findViewById(R.id.unit_high);
            holder.unit_l = (TextView) view.findViewById(R.id.unit_low);
            holder.high = (EditText) view.findViewById(R.id.high);
            holder.low = (EditText) view.findViewById(R.id.low);
            holder.icon = (ImageView) view.findViewById(R.id.weather);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.i(TAG, "nthpower[onClick]view:" + v);
                    // Finds the row whose icon was tapped by scanning the map keys. If the map is
                    // empty because nothing was loaded, key stays null and showPopupMenu does
                    // nothing.
                    Set<ViewHolder> keySet = mHolderDataMap.keySet();
                    Iterator<ViewHolder> iterator = keySet.iterator();
                    ViewHolder key = null;
                    HolderData data = null;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        if (key.icon == v) {
                            data = mHolderDataMap.get(key);
                            break;
                        }
                    }
                    showPopupMenu(data, key);
                }
            });
            setRegion(holder.high, holder.low);
            mViewHolderList.add(holder);
        }

        mConfirmButton.setOnClickListener(this);
        mSuddenButton.setOnClickListener(this);
        mWeekendButton.setOnClickListener(this);

        // One entry per wind level, so level n reads entry n.
        WIND_SPEED_ARRAY = getResources().getIntArray(R.array.wind_speed);
        MAX_MARK_WIND_LEVEL = WIND_SPEED_ARRAY.length - 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the fields are reloaded from WeatherManager
        // and any unsaved edits are replaced.
        initData();
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirmButton) {
            handleConfirm();
        } else if (v == mSuddenButton) {
            // Runs on the shared thread pool rather than AsyncTask's default serial executor, so
            // the task does not wait behind other serial tasks.
            new SmartNotifyTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TipAlarmManager.ACTION_SMART_ALERT);
        } else if (v == mWeekendButton) {
            new SmartNotifyTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, TipAlarmManager.ACTION_SMART_FORECAST);
        }
    }

    private void showNotification(String action) {
        WeatherCity city = null;
        WeatherInfo weatherInfo = null;
        if (city == null) {
            city = mWeatherManager.getCurrentCity();
        }

        if (city != null) {
            weatherInfo = mWeatherManager.getWeatherInfo(city.getCityId());
        }

        if (weatherInfo != null) {
            if (TipAlarmManager.ACTION_SMART_ALERT.equals(action)) {
                mTipsNotification.tipsSmartAlertNotify(city.isLocated(), weatherInfo);
            } else if (TipAlarmManager.ACTION_SMART_FORECAST.equals(action)) {
                mTipsNotification.tipsSmartForecastNotify(city.isLocated(), weatherInfo);
            }
        }
    }

    /**
     * Without mWeatherInfo loaded by initData, only a toast is shown. Row i writes forecast i. An
     * empty field keeps the stored value. A row with high below low, or with a field that is not a
     * number, stops the loop before updateWeatherInfo, so nothing is saved. Forecasts of rows
     * already processed remain changed on the in-memory object.
     */
    private void handleConfirm() {
        if (mWeatherInfo == null) {
            Toast.makeText(mContext, "No weather data to edit", Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < mViewHolderList.size(); i++) {
            ViewHolder holder = mViewHolderList.get(i);
            // Each of the rows needs a forecast at the same index in mWeatherInfo.
            WeatherInfo.WeatherForecast forecast = mWeatherInfo.getForecast(i);
            String high = holder.high.getText().toString();
            String low = holder.low.getText().toString();
            // Numbers and their order are checked only when both fields are filled; a single
            // filled field is stored as text without parsing.
            if (!TextUtils.isEmpty(high) && !TextUtils.isEmpty(low)) {
                int hignnum;
                int lownum;
                try {
                    hignnum = Integer.valueOf(high);
                    lownum = Integer.valueOf(low);
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "Day" + String.valueOf(i + 1) + ": Please enter a valid number", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (hignnum < lownum) {
                    Toast.makeText(mContext, "Day" + String.valueOf(i + 1) + ": The maximum value must be greater than or equal to the minimum value, please check", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (!TextUtils.isEmpty(high)) {
                forecast.tempHigh = high;
            }
            if (!TextUtils.isEmpty(low)) {
                forecast.tempLow = low;
            }
            // data.type holds the row's code as loaded or as chosen in the popup; it is written
            // back even if only the temperatures changed.
            HolderData data = mHolderDataMap.get(holder);
            forecast.acc_code = String.valueOf(data.type);
            mWeatherInfo.getForecastList().set(i, forecast);

            // The first row also sets the current condition, so day 1 and the current weather
            // carry the same code.
            if (i == 0) {
                mWeatherInfo.getCondition().acc_code = forecast.acc_code;
            }
        }

        String level = mWindSpeedView.getText().toString();
        if (!TextUtils.isEmpty(level)) {
            // A level maps to a speed through the resource array, less one, and then to
            // speed*3600/10000 with integer division. For an entry of 21 this gives 20*3600/10000
            // = 7.
            int speed = WIND_SPEED_ARRAY[Integer.valueOf(level)] - 1;
            int inSpeed = (speed * 60 * 60) / 10000;
            mWeatherInfo.getAtmosphere().setWindSpeed(String.valueOf(inSpeed));
        }

        // Reached only after every row passed its checks; the early returns above skip the save.
        mWeatherManager.updateWeatherInfo(mWeatherInfo);
        Toast.makeText(mContext, "Edit data successfully!", Toast.LENGTH_SHORT).show();
    }

    private void initData() {
        // Prefers the located city and falls back to the current city.
        WeatherCity city = mWeatherManager.getLocatedCity();
        if (city == null) {
            city = mWeatherManager.getCurrentCity();
        }
        if (city != null) {
            mWeatherInfo = mWeatherManager.getWeatherInfo(city.getCityId());
        }

        if (mWeatherInfo != null) {

            // Falls back to the record's own city name when the location name is empty; if both
            // are empty, the label keeps its earlier text.
            String cityName = mWeatherInfo.getLocation().cityName;
            if (TextUtils.isEmpty(cityName)) {
                cityName = mWeatherInfo.getCityName();
            }
            if (!TextUtils.isEmpty(cityName)) {
                mCityTextView.setText(cityName);
            }

            String windSpeed = mWeatherInfo.getAtmosphere().windSpeed;
            if (!TextUtils.isEmpty(windSpeed)) {
                // The stored speed is turned back into a level, so the field shows the same scale
                // that handleConfirm reads.
                int level = UIManager.getInstance().getWindLevel(Float.valueOf(windSpeed));
                mWindSpeedView.setText(String.valueOf(level));
            }
        }

        if (mWeatherInfo != null) {

            // Cleared before refilling, so each holder maps only to the data from this load.
            mHolderDataMap.clear();
            for (int i = 0; i < mViewHolderList.size(); i++) {
                WeatherInfo.WeatherForecast forecast = mWeatherInfo.getForecast(i);

                HolderData data = new HolderData();
                data.day = i + 1;
                data.high = forecast.tempHigh;
                data.low = forecast.tempLow;
                // acc_code must be an integer string; it sets both the row's starting code and its
                // icon.
                data.type = Integer.valueOf(forecast.acc_code);
                data.icon = UIManager.getInstance().getAccuWeatherConditionIconResId(data.type);
                ViewHolder holder = mViewHolderList.get(i);
                mHolderDataMap.put(holder, data);

                holder.day.setText(String.valueOf(data.day));
                holder.high.setText(data.high);
                holder.low.setText(data.low);
                Drawable icon = mContext.getResources().getDrawable(data.icon, null);
                // The cast requires each condition icon to be a VectorDrawable. White with SRC_IN
                // paints the drawn pixels white and keeps the shape's alpha.
                VectorDrawable vector = (VectorDrawable) icon;
                vector.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                holder.icon.setImageDrawable(vector);
            }
        } else {
            // Without weather data the rows show the placeholder icon and the holder map stays
            // empty, so icon taps open no menu.
            for (int i = 0; i < mViewHolderList.size(); i++) {
                ViewHolder holder = mViewHolderList.get(i);

                Drawable icon = mContext.getResources().getDrawable(R.drawable.weather_null, null);
                VectorDrawable vector = (VectorDrawable) icon;
                vector.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                holder.icon.setImageDrawable(vector);
            }
        }
    }


    /**
     * Builds the condition menu anchored to the row's icon, checks the item for the row's current
     * code, and on selection updates both the icon and data.type. A null holder, which the icon
     * handler passes when nothing was loaded, does nothing.
     */
    private void showPopupMenu(HolderData data, final ViewHolder holder) {
        if (holder != null) {
            final View anchor = holder.icon;
            PopupMenu popupMenu = new PopupMenu(mContext, anchor);
            popupMenu.getMenuInflater().inflate(R.menu.tips_test_menu, popupMenu.getMenu());
            if (mMenuItemMap != null) {
                mMenuItemMap.clear();
            } else {
                mMenuItemMap = new HashMap<Integer, MenuItem>();
            }

            // Maps each menu position to its weather condition code
            for (int i = 0; i < popupMenu.getMenu().size(); i++) {
                MenuItem item = popupMenu.getMenu().getItem(i);
                // Positions are not in code order: position 3 maps to 5 and position 4 maps to 4.
                // A position past 37 gets no entry, so choosing it would change the icon but not
                // data.type.
                switch (i) {
                    case 0:
                        mMenuItemMap.put(1, item);
                        break;

                    case 1:
                        mMenuItemMap.put(2, item);
                        break;

                    case 2:
                        mMenuItemMap.put(3, item);
                        break;

                    case 3:
                        mMenuItemMap.put(5, item);
                        break;

                    case 4:
                        mMenuItemMap.put(4, item);
                        break;

                    case 5:
                        mMenuItemMap.put(6, item);
                        break;

                    case 6:
                        mMenuItemMap.put(7, item);
                        break;

                    case 7:
                        mMenuItemMap.put(8, item);
                        break;

                    case 8:
                        mMenuItemMap.put(11, item);
                        break;

                    case 9:
                        mMenuItemMap.put(12, item);
                        break;

                    case 10:
                        mMenuItemMap.put(13, item);
                        break;

                    case 11:
                        mMenuItemMap.put(14, item);
                        break;

                    case 12:
                        mMenuItemMap.put(39, item);
                        break;

                    case 13:
                        mMenuItemMap.put(40, item);
                        break;

                    case 14:
                        mMenuItemMap.put(15, item);
                        break;

                    case 15:
                        mMenuItemMap.put(16, item);
                        break;

                    case 16:
                        mMenuItemMap.put(17, item);
                        break;

                    case 17:
                        mMenuItemMap.put(41, item);
                        break;

                    case 18:
                        mMenuItemMap.put(42, item);
                        break;

                    case 19:
                        mMenuItemMap.put(18, item);
                        break;

                    case 20:
                        mMenuItemMap.put(26, item);
                        break;

                    case 21:
                        mMenuItemMap.put(19, item);
                        break;

                    case 22:
                        mMenuItemMap.put(20, item);
                        break;

                    case 23:
                        mMenuItemMap.put(21, item);
                        break;

                    case 24:
                        mMenuItemMap.put(43, item);
                        break;

                    case 25:
                        mMenuItemMap.put(22, item);
                        break;

                    case 26:
                        mMenuItemMap.put(23, item);
                        break;

                    case 27:
                        mMenuItemMap.put(24, item);
                        break;

                    case 28:
                        mMenuItemMap.put(44, item);
                        break;

                    case 29:
                        mMenuItemMap.put(25, item);
                        break;

                    case 30:
                        mMenuItemMap.put(29, item);
                        break;

                    case 31:
                        mMenuItemMap.put(32, item);
                        break;

                    case 32:
                        mMenuItemMap.put(33, item);
                        break;

                    case 33:
                        mMenuItemMap.put(34, item);
                        break;

                    case 34:
                        mMenuItemMap.put(37, item);
                        break;

                    case 35:
                        mMenuItemMap.put(35, item);
                        break;

                    case 36:
                        mMenuItemMap.put(36, item);
                        break;

                    case 37:
                        mMenuItemMap.put(38, item);
                        break;
                }
            }

            // A code with no menu entry leaves nothing checked.
            if (data != null && mMenuItemMap != null) {
                MenuItem item = mMenuItemMap.get(data.type);
                if (item != null) {
                    final MenuItem sel = popupMenu.getMenu().findItem(item.getItemId());
                    sel.setChecked(true);
                }
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ImageView button = (ImageView) anchor;
                    // The item's own icon is tinted and placed on the row, so the row shows the
                    // chosen condition before anything is saved.
                    VectorDrawable vector = (VectorDrawable) item.getIcon();
                    vector.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    button.setImageDrawable(vector);

                    HolderData data = mHolderDataMap.get(holder);
                    Set<Integer> menuSet = mMenuItemMap.keySet();
                    Iterator<Integer> menuIt = menuSet.iterator();
                    int key = -1;
                    MenuItem entry;
                    // Reverse lookup by identity. The map's items come from this same menu, so the
                    // clicked item matches a stored entry when its position was mapped.
                    while (menuIt.hasNext()) {
                        key = menuIt.next();
                        entry = mMenuItemMap.get(key);
                        if (entry == item) {
                            data.type = key;
                            break;
                        }
                    }
                    // Returning false reports the click as not consumed.
                    return false;
                }
            });
            popupMenu.show();
        }
    }


    private static class ViewHolder {
        TextView day;
        TextView unit_h;
        EditText high;
        TextView unit_l;
        EditText low;
        ImageView icon;
    }

    /**
     * Per-row state built by initData; day is 1-based, and type is the condition code that the
     * popup changes and handleConfirm saves.
     */
    private static class HolderData {
        int day;
        String high;
        String low;
        int type;
        int icon;
    }


    /**
     * Keeps the wind field at or below MAX_MARK_WIND_LEVEL by removing the character just before
     * the cursor when the new number is too large.
     */
    private void setRegion(EditText editText) {
        final EditText et = editText;
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    selectionStart = et.getSelectionStart();
                    selectionEnd = et.getSelectionEnd();

                    // temp is the text captured in onTextChanged. For example, with a last level
                    // of 12, typing 9 after 1 gives 19, so the 9 before the cursor is deleted and
                    // 1 stays.
                    int value = Integer.valueOf(temp.toString());
                    if (value > MAX_MARK_WIND_LEVEL) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        et.setText(s);
                        et.setSelection(tempSelection);
                    }
                }
            }
        });
    }

    /**
     * Empty or null text, or a lone minus sign, counts as 0, so a blank opposite field is compared
     * as 0.
     */
    private int string2Int(String str) {
        if (str != null && !str.isEmpty() && !"-".equals(str)) {
            return Integer.valueOf(str);
        }
        return 0;
    }

    /**
     * Checks each high and low field as it is typed against the opposite field and against the
     * [MIN_MARK, MAX_MARK] range.
     */
    private void setRegion(EditText highView, EditText lowView) {

        final EditText et_high = highView;
        final EditText et_low = lowView;

        highView.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String ss = s.toString();
                // Empty text or a lone minus sign is skipped, so a negative number can be typed
                // one character at a time.
                if (TextUtils.isEmpty(ss) || ss.equals("-")) {
                    return;
                }

                int value = Integer.valueOf(s.toString());
                String low = et_low.getText().toString();
                int lowValue = string2Int(low);
                // An order conflict only warns and keeps the text; handleConfirm rejects it later.
                // For example, with low 10, typing high 5 shows the warning and 5 stays.
                if (value < lowValue) {
                    Toast.makeText(mContext, "The maximum value must be greater than or equal to the minimum value", Toast.LENGTH_SHORT).show();
                } else if (value > MAX_MARK) {
                    et_high.setText(String.valueOf(MAX_MARK));
                    Toast.makeText(mContext, "Input range:[" + MIN_MARK + ", " + MAX_MARK + "]", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        lowView.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String ss = s.toString();
                // Same skip as the high field, so typing a negative low does not parse a bare
                // minus sign.
                if (TextUtils.isEmpty(ss) || ss.equals("-")) {
                    return;
                }

                int value = Integer.valueOf(s.toString());
                String hign = et_high.getText().toString();
                int highValue = string2Int(hign);
                // A blank high counts as 0 through string2Int, so typing a positive low before any
                // high gives this warning.
                if (value > highValue) {
                    Toast.makeText(mContext, "The minimum value must be less than or equal to the maximum value", Toast.LENGTH_SHORT).show();
                } else if (value < MIN_MARK) {
                    et_low.setText(String.valueOf(MIN_MARK));
                    Toast.makeText(mContext, "Input range:[" + MIN_MARK + ", " + MAX_MARK + "]", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}

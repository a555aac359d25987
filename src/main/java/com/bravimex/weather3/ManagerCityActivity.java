/*
 * Shows the saved weather cities in a drag-sortable list, with the located city as a fixed header
 * row above them. Tapping a row or the header makes that city current through WeatherManager,
 * broadcasts a notification update and closes the screen. Dragging reorders the in-memory list at
 * once; after a 100 ms delay through CitySortHandler, a pool job rewrites the affected sort ids in
 * the content provider and refreshes the manager's city cache. A long press or the edit menu
 * starts an action mode in which ModeCallback and the adapter share one set of selected city ids,
 * and deletion of that set runs on the thread pool before the UI thread reloads the list.
 */
package com.bravimex.weather3;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravimex.weather3.application.WeatherApplication;
import com.bravimex.weather3.core.data.WeatherCity;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.field.DBField;
import com.bravimex.weather3.core.service.common.Logger;
import com.bravimex.weather3.core.service.common.thread.ThreadPool;
import com.bravimex.weather3.receiver.WeatherReceiver;
import com.bravimex.weather3.statistics.UMengStatistics;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.util.Settings;
import com.bravimex.weather3.utils.CommonUtils;
import com.bravimex.weather3.widget.CustomMenu;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ManagerCityActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener {
    private static final String TAG = ManagerCityActivity.class.getName();
    private DragSortListView mListView;
    private WeatherCityAdapter mAdapter;
    private ActionBar mActionBar;
    private ImageView mAddCityView;
    /**
     * Inflated in initView and added as a list header, so every ListView position is one greater
     * than the matching index in mWeatherCityList.
     */
    private View mLocatedView;
    private ViewHolder mLocatedHolder;
    private ThreadPool mThreadPool;
    private Context mContext;
    private WeatherManager mWeatherManager;
    /**
     * Holds only non-located cities, and is the same object the adapter renders, so reordering or
     * refilling it in place changes what the list shows.
     */
    private List<WeatherCity> mWeatherCityList;
    /**
     * Null until the manager reports a located city; header taps are ignored while it is null.
     */
    private WeatherCity mLocatedCity;
    /**
     * Registered on the first onResume only and kept through pauses, so location broadcasts still
     * refresh the header in the background until onDestroy unregisters it.
     */
    private LocationReceiver mLocatedReceiver;
    private ProgressDialog mProgressDialog;

    /**
     * Non-null only while multi-select mode is active; onItemClick uses it to choose between
     * toggling a selection and switching the current city.
     */
    private ActionMode mActionMode;
    private ModeCallback mActionModeListener;
    private MenuItem mMenuEdit;
    private MenuItem mMenuSubmit;

    private CitySortHandler mHandler;
    private static final int MSG_CITY_SORT_JOB = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manage_city);
        mListView = (DragSortListView) findViewById(R.id.city_list);
        mAddCityView = (ImageView) findViewById(R.id.add_city);
        mAddCityView.setOnClickListener(this);
        // The receiver is registered and unregistered on this same application context;
        // unregistering it on a different context would not remove it.
        mContext = getApplicationContext();
        mWeatherManager = WeatherManager.getInstance();
        mThreadPool = ((WeatherApplication) getApplication()).getThreadPool();
        mActionModeListener = new ModeCallback();
        mHandler = new CitySortHandler();
        initView();

        // Only a launch from the add-city shortcut, which sets this extra, calls
        // DetailActivity.finishInstance; a normal launch leaves it alone.
        if (getIntent().getBooleanExtra(CommonUtils.EXTRA_SHORTCUT_ADD_CITY, false)) {
            DetailActivity.finishInstance();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLocatedReceiver == null) {
            mLocatedReceiver = new LocationReceiver();
            IntentFilter filter = new IntentFilter(CommonUtils.LOCATION_UPDATED_BROADCAST);
            mContext.registerReceiver(mLocatedReceiver, filter);
        }
        // The list and the header are reloaded on every resume, so a city added in
        // SearchCityActivity shows up when the user comes back.
        updateWeatherCity();
        updateLocatedCity();
        UMengStatistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengStatistics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocatedReceiver != null) {
            mContext.unregisterReceiver(mLocatedReceiver);
            mLocatedReceiver = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.manage_city_menu, menu);
        mMenuEdit = menu.findItem(R.id.menu_edit);
        mMenuSubmit = menu.findItem(R.id.menu_sure);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_edit:
            // Edit enters action mode only when none is active and at least one non-located city
            // exists; updateActionMode then sets the count title to zero and hides delete.
            if (mActionMode == null && mWeatherCityList.size() > 0) {
                mActionMode = startActionMode(mActionModeListener);
                mActionModeListener.updateActionMode();
            }
            break;
        case R.id.menu_sure:
            // The confirm item is consumed without any action.
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == mAddCityView) {
            Intent intent = new Intent(ManagerCityActivity.this, SearchCityActivity.class);
            startActivity(intent);
        } else if (view == mLocatedView && mLocatedCity != null) {
            int _id = mLocatedCity.getId();
            if (mWeatherManager.updateCurrentCity(_id)) {
                Log.d(TAG, "update current city success:" + _id);
                sendNotification();
                finish();
            }
        }
    }

    /**
     * Built in onCreate on the main thread, so messages are dispatched on the main looper;
     * messages other than MSG_CITY_SORT_JOB are dropped.
     */
    private class CitySortHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case MSG_CITY_SORT_JOB:
                // arg1 and arg2 carry the from and to indices that drop stored.
                mThreadPool.submit(new CitySortJob(msg.arg1, msg.arg2), null, ThreadPool.MODE_CPU);
                break;
            }
        }
    }

    /**
     * The job rewrites the sort ids of every city between the two drop positions, so that stored
     * order matches the list order after a drag.
     */
    private class CitySortJob implements ThreadPool.Job<Void> {
        private int from;
        private int to;
        private List<WeatherCity> cities;

        public CitySortJob(int from, int to) {
            this.from = from;
            this.to = to;
            // Copied in the constructor, which runs on the main thread after drop has moved the
            // city; the copy holds the same WeatherCity objects that the adapter shows.
            this.cities = new ArrayList<WeatherCity>(mWeatherCityList);
        }

        /**
         * Runs on a pool thread after drop has already reordered mWeatherCityList. It reads the
         * copy of that list taken when the job was built, so from and to index the new order.
         */
        @Override
        public Void run(ThreadPool.JobContext jc) {
            Logger.i(TAG, "thread pool run, from:%d, to:%d", from, to);
            // Both branches put the moved city, now at index to, first in changeList, followed by
            // the cities it shifted past.
            List<WeatherCity> changeList = new ArrayList<WeatherCity>();
            if (from > to) {
                for (int i = to; i <= from; i++) {
                    changeList.add(cities.get(i));
                }
            } else {
                for (int i = to; i >= from; i--) {
                    changeList.add(cities.get(i));
                }
            }

            // Rotate the sort ids of the affected cities by one position
            int size = changeList.size();
            // Example with sort ids 1-4 in display order: A,B,C,D and D dragged from 3 to 0 gives
            // D,A,B,C with ids 4,1,2,3; rotation sets D=1, A=2, B=3, C=4.
            int sort_tmp = changeList.get(0).getSortId();
            for (int i = 0; i < size - 1; i++) {
                WeatherCity city = changeList.get(i);
                city.setSortId(changeList.get(i + 1).getSortId());
            }
            WeatherCity city = changeList.get(size - 1);
            city.setSortId(sort_tmp);

            ContentResolver resolver = mContext.getContentResolver();
            ContentValues values = new ContentValues();
            // One update per changed city, matched by row _id; the single ContentValues is reused
            // because each put replaces the previous SORT_ID.
            for (int i = 0; i < changeList.size(); i++) {
                city = changeList.get(i);
                values.put(DBField.City.SORT_ID, city.getSortId());
                int row = resolver.update(DBField.City.CONTENT_URI, values, "_id=?",
                        new String[] { String.valueOf(city.getId()) });
                Logger.i(TAG,
                        "update city sort, _id=%d, name:%s, cityId:%s, sort_id:%d, row:%d",
                        city.getId(), city.getCityName(), city.getCityId(), city.getSortId(), row);
            }

            // Runs only after every row has been written, so the cache is rebuilt from the final
            // sort ids.
            mWeatherManager.refreshCityCache();
            return null;
        }
    }

    @Override
    public void drop(int from, int to) {
        Logger.i(TAG, "from:%d, to:%d", from, to);
        // A drop onto its own position changes nothing and writes nothing.
        if (from != to) {
            WeatherCity city = mWeatherCityList.get(from);
            mWeatherCityList.remove(city);
            mWeatherCityList.add(to, city);
            mAdapter.notifyDataSetChanged();
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_CITY_SORT_JOB;
            msg.arg1 = from;
            msg.arg2 = to;
            // Any pending sort message is removed first, so two drops within 100 ms submit only
            // one job, carrying the indices of the later drop.
            mHandler.removeMessages(MSG_CITY_SORT_JOB);
            mHandler.sendMessageDelayed(msg, 100);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerCount = mListView.getHeaderViewsCount();
        // The position counts the header row, so index -1 is the located header, which has its own
        // click listener and is skipped here.
        int index = position - headerCount;

        if (index >= 0) {
            WeatherCity weatherCity = mWeatherCityList.get(index);
            if (weatherCity != null) {
                String cityId = weatherCity.getCityId();
                if (mActionMode != null) {
                    if (mAdapter != null) {
                        boolean checked = mAdapter.isContains(cityId);
                        // The full list position goes in with a null city, so setItemChecked
                        // resolves the city through mListView.getItemAtPosition, which accounts
                        // for the header.
                        mActionModeListener.setItemChecked(position, !checked, null);
                        mActionModeListener.updateActionMode();
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (mWeatherManager.updateCurrentCity(weatherCity.getId())) {
                        Log.d(TAG, "update current city success:" + weatherCity.getId());
                        sendNotification();
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.i(TAG, "item long click, position:%d, id:%d", position, id);
        // Long click is disabled while a mode is active (see onCreateActionMode), so this does not
        // start a second mode; the header's own long-click listener consumes presses on it.
        mActionMode = startActionMode(mActionModeListener);
        mActionModeListener.setItemChecked(position, true, null);
        mActionModeListener.updateActionMode();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        return true;
    }

    private void initView() {
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mAdapter = new WeatherCityAdapter(mContext);
        DragSortController controller = new DragSortController(mListView);
        // Drags start only from the view with id handler, which the header hides, so the located
        // row cannot be dragged.
        controller.setDragHandleId(R.id.handler);
        controller.setDragInitMode(0);
        // Swipe removal is off; the controller only reorders rows.
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);

        mLocatedHolder = new ViewHolder();
        mLocatedView = LayoutInflater.from(mContext).inflate(R.layout.include_manager_list_header,
                null);
        mLocatedView.setOnClickListener(this);
        // Consumes long presses on the header so that they never reach onItemLongClick and start
        // multi-select.
        mLocatedView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        mLocatedHolder.name = (TextView) mLocatedView.findViewById(R.id.name);
        mLocatedHolder.temperature = (TextView) mLocatedView.findViewById(R.id.temperature);
        mLocatedHolder.icon = (ImageView) mLocatedView.findViewById(R.id.icon);
        mLocatedHolder.located = (ImageView) mLocatedView.findViewById(R.id.located);
        mLocatedHolder.handler = (ImageView) mLocatedView.findViewById(R.id.handler);
        mLocatedHolder.handler_p = (ImageView) mLocatedView.findViewById(R.id.handler_place);

        mLocatedHolder.handler.setVisibility(View.GONE);
        mLocatedHolder.handler_p.setVisibility(View.INVISIBLE);
        mLocatedHolder.located.setVisibility(View.VISIBLE);

        // The header is added before setAdapter, which older platform versions require for a
        // header to be shown.
        mListView.addHeaderView(mLocatedView);
        mListView.setAdapter(mAdapter);
        mListView.setFloatViewManager(controller);
        mListView.setOnTouchListener(controller);
        mListView.setDropListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        adjustBottomLayout();
    }

    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CommonUtils.LOCATION_UPDATED_BROADCAST.equals(action)) {
                updateLocatedCity();
            }
        }
    }

    /**
     * Shows the located city's weather when both the city and its WeatherInfo are available;
     * otherwise the header shows the locating text with a smaller placeholder icon.
     */
    private void updateLocatedCity() {
        WeatherInfo locatedWeather = null;
        mLocatedCity = mWeatherManager.getLocatedCity();
        if (mLocatedCity != null) {
            locatedWeather = mWeatherManager.getWeatherInfo(mLocatedCity.getCityId());
        }
        if (locatedWeather != null) {
            mLocatedCity = mWeatherManager.getLocatedCity();
            fillCityView(mLocatedHolder, mLocatedCity.getCityName(), locatedWeather);
        } else {
            // true selects the smaller invalid size used for the placeholder icon.
            setTempImageViewSize(mLocatedHolder.icon, true);
            mLocatedHolder.name.setText(R.string.locating);
            mLocatedHolder.icon.setImageDrawable(getWeatherIcon(0));
            mLocatedHolder.temperature.setText("");
        }
    }

    /**
     * From KitKat on, the bottom cushion is shown only on devices without a permanent menu key; on
     * older versions it keeps its layout visibility.
     */
    private void adjustBottomLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View bottomCushion = findViewById(R.id.bottom_cushion);
            if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
                bottomCushion.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refills the same list object in place so the adapter's reference to it stays valid, leaving
     * out the located city because the header shows it.
     */
    private void updateWeatherCity() {
        if (mWeatherCityList == null) {
            mWeatherCityList = new ArrayList<WeatherCity>();
        } else {
            mWeatherCityList.clear();
        }

        List<WeatherCity> cityList = mWeatherManager.getWeatherCityList();
        if (cityList.size() > 0) {
            for (int i = 0; i < cityList.size(); i++) {
                WeatherCity city = cityList.get(i);
                if (!city.isLocated()) {
                    mWeatherCityList.add(city);
                }
            }
        }
        mAdapter.setWeatherCityList(mWeatherCityList);
    }

    /**
     * Renders mWeatherCityList and holds the selection as city ids rather than positions, so a
     * selection stays on the right city after a reorder.
     */
    private class WeatherCityAdapter extends BaseAdapter {
        private Context mContext;
        private List<WeatherCity> mCityList;
        private HashSet<String> mSelectedIds;

        public WeatherCityAdapter(Context context) {
            mContext = context;
            mCityList = new ArrayList<WeatherCity>();
            mSelectedIds = new HashSet<String>();
        }

        public void setWeatherCityList(List<WeatherCity> cityList) {
            // Stores the reference, not a copy, so later changes to the activity's list show after
            // the next notifyDataSetChanged.
            mCityList = cityList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCityList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCityList.size() > 0 ? mCityList.get(position) : 0;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions and do not stay with a city when rows move.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.include_manage_city_item, parent, false);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.temperature = (TextView) convertView.findViewById(R.id.temperature);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.located = (ImageView) convertView.findViewById(R.id.located);
                holder.handler = (ImageView) convertView.findViewById(R.id.handler);
                holder.handler_p = (ImageView) convertView.findViewById(R.id.handler_place);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility is reset on every bind because recycled rows come back with their
            // previous state; list rows show the drag handle and hide the located marker.
            holder.located.setVisibility(View.GONE);
            holder.handler.setVisibility(View.VISIBLE);
            holder.handler_p.setVisibility(View.GONE);

            WeatherCity data = mCityList.get(position);
            // Weather is looked up per bind by city id; a city without data shows only its name,
            // with no temperature or icon.
            WeatherInfo weatherInfo = mWeatherManager.getWeatherInfo(data.getCityId());
            if (weatherInfo != null) {
                fillCityView(holder, data.getCityName(), weatherInfo);
            } else {
                holder.name.setText(data.getCityName());
                holder.temperature.setText("");
                holder.icon.setImageDrawable(null);
            }
            // The selected border is applied whether or not weather info exists for the city.
            if (mSelectedIds.contains(data.getCityId())) {
                convertView.setBackground(getDrawable(R.drawable.manage_city_item_border_selected));
            } else {
                convertView.setBackground(getDrawable(R.drawable.manage_city_item_selector));
            }

            return convertView;
        }

        /**
         * Empties the set in place, so ModeCallback.selectedIds, which points to this same set
         * after updateActionMode, is emptied too.
         */
        private void clearState() {
            if (mSelectedIds != null) {
                mSelectedIds.clear();
            }
        }

        public HashSet<String> getSelectedList() {
            // Returns the live set, not a copy; DeleteCityJob reads it from a pool thread.
            return mSelectedIds;
        }

        public boolean isContains(String cityId) {
            return mSelectedIds != null ? mSelectedIds.contains(cityId) : false;
        }

        public void setSelectedState(String key) {
            if (mSelectedIds != null) {
                mSelectedIds.add(key);
            }
        }

        public void removeSelectedState(String key) {
            if (mSelectedIds != null) {
                mSelectedIds.remove(key);
            }
        }
    }

    /**
     * OK submits DeleteCityJob to the pool; cancel just closes the dialog and keeps the selection.
     */
    private void showDeleteCityDialog() {
        Logger.i(TAG, "showDeleteCityDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DeleteCityListener())
                .setNegativeButton(android.R.string.cancel, null)
                .setMessage(R.string.delete_city_content).setTitle(R.string.delete_city_title);
        builder.create().show();
    }

    private class DeleteCityListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mThreadPool.submit(new DeleteCityJob(), null, ThreadPool.MODE_CPU);
        }
    }

    /**
     * Deletes every selected city, picks a new current city if none remains, then updates the UI
     * on the main thread; it always returns null.
     */
    private class DeleteCityJob implements ThreadPool.Job<Boolean> {
        @Override
        public Boolean run(ThreadPool.JobContext jc) {
            if (mAdapter != null && mWeatherManager != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread, so the progress dialog may appear only after
                        // the deletes have started.
                        showProgressDialog();
                    }
                });
                HashSet<String> list = mAdapter.getSelectedList();
                if (list.size() > 0) {
                    Iterator<String> iter = list.iterator();
                    while (iter.hasNext()) {
                        String cityId = iter.next();
                        mWeatherManager.deleteCity(cityId);
                    }

                    List<WeatherCity> cityList = mWeatherManager.getWeatherCityList();
                    WeatherCity locatedCity = mWeatherManager.getLocatedCity();
                    WeatherCity current = mWeatherManager.getCurrentCity();
                    // A replacement is chosen only when the manager has no current city: the
                    // located city first, otherwise the first city in the list.
                    if (current == null) {
                        if (locatedCity != null) {
                            current = locatedCity;
                        } else if (cityList != null && cityList.size() > 0) {
                            current = cityList.get(0);
                        }

                        if (current != null) {
                            boolean result = mWeatherManager.updateCurrentCity(current.getId());
                            Logger.i(TAG, "delete city end, update current city is %s",
                                    result ? "Success" : "Failed");
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActionMode != null) {
                            // Finishing the mode runs onDestroyActionMode, which clears the
                            // selection and shows the add button again.
                            mActionMode.finish();
                        }
                        updateWeatherCity();
                        sendNotification();
                        dismissProgressDialog();

                        // Clear Notification
                        if (mWeatherManager.getCurrentCity() == null) {
                            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            nm.cancel(WeatherReceiver.NOTIFICATION_ID);
                        }
                    }
                });
            } else {
                Logger.i(TAG, "delete city failed, mAdapter is null:%s, mWeatherManager is null:%s",
                        mAdapter == null, mWeatherManager == null);
            }

            return null;
        }
    }

    /**
     * Only vector icons are tinted white with SRC_IN; other drawable types are returned untinted.
     */
    private Drawable getWeatherIcon(int weatherType) {
        int resId = UIManager.getInstance().getWeatherConditionIconResId(weatherType);
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable instanceof VectorDrawable) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /**
     * Same tinting as getWeatherIcon, but the resource id comes from the AccuWeather condition
     * mapping that fillCityView uses.
     */
    private Drawable getAccuWeatherIcon(int weatherType) {
        int resId = UIManager.getInstance().getAccuWeatherConditionIconResId(weatherType);
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable instanceof VectorDrawable) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    /**
     * Resizes an icon through its layout params: invalid picks the placeholder size, otherwise the
     * normal size for a city with weather.
     */
    private void setTempImageViewSize(ImageView image, boolean invalid) {
        int size;
        if (invalid) {
            size = getResources().getDimensionPixelSize(R.dimen.city_list_invalid_temp_image_size);
        } else {
            size = getResources().getDimensionPixelSize(R.dimen.city_list_temp_image_size);
        }

        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = size;
        params.height = size;
        image.setLayoutParams(params);
    }

    /**
     * Sends a NOTIFICATION_UPDATE_BROADCAST with no extras after the current city or the city list
     * changes.
     */
    private void sendNotification() {
        Log.d(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction(CommonUtils.NOTIFICATION_UPDATE_BROADCAST);
        sendBroadcast(intent);
    }

    /**
     * The dialog is built once, cannot be cancelled by the user, and is reused by later deletes.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.delete_city_progress));
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Drives multi-select mode; selectedIds points to the adapter's selection set once
     * updateActionMode has run, and the delete item and count title follow its size.
     */
    private class ModeCallback implements ActionMode.Callback, CustomMenu.PopupMenuPreShowListener {
        private View multiSelectedActionBar;
        private Button selectionTitle;
        private MenuItem deleteItem;
        private CustomMenu customMenu;
        private CustomMenu.DropDownMenu selectionMenu;
        private MenuItem selectionMenuItem;
        private HashSet<String> selectedIds;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getMenuInflater();
            // Clearing here means no selection carries over from a previous mode, since a new
            // HashSet replaces selectedIds as well.
            mAdapter.clearState();
            selectedIds = new HashSet<String>();
            inflater.inflate(R.menu.manager_city_multi_select_menu_with_selectall, menu);
            deleteItem = menu.findItem(R.id.delete);
            // The custom action bar is inflated once and reused by later modes.
            if (multiSelectedActionBar == null) {
                multiSelectedActionBar = LayoutInflater.from(mContext).inflate(
                        R.layout.manager_city_list_multi_select_actionbar2, null);
                selectionTitle = (Button) multiSelectedActionBar.findViewById(R.id.selection_menu);
            }
            mode.setCustomView(multiSelectedActionBar);
            selectionTitle.setText(R.string.multi_select_cities);

            // Long click is disabled so a long press cannot start a second mode, and the add
            // button is hidden until the mode ends.
            mListView.setLongClickable(false);
            mAddCityView.setVisibility(View.GONE);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (customMenu == null) {
                customMenu = new CustomMenu(ManagerCityActivity.this);
            }
            // Runs again after every invalidate from updateActionMode, attaching the drop-down to
            // the selection title each time.
            selectionMenu = customMenu.addDropDownMenu(selectionTitle, R.menu.selection, this);
            selectionMenuItem = selectionMenu.findItem(R.id.action_select_all);
            customMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (selectionTitle != null) {
                        selectionTitle.setEnabled(false);
                    }
                    // When every row is already selected the item clears the selection; otherwise
                    // it selects all rows. The title stays disabled until updateActionMode enables
                    // it again.
                    if (mAdapter.getCount() == mAdapter.getSelectedList().size()) {
                        setAllItemSelected(mActionMode, false);// this will change select-state to
                                                               // unselect-state
                    } else {
                        setAllItemSelected(mActionMode, true);
                    }

                    return false;
                }
            });
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
            case R.id.delete:
                // With an empty selection, delete shows no dialog and instead disables itself.
                if (selectedIds.size() > 0) {
                    showDeleteCityDialog();
                } else {
                    item.setEnabled(false);
                }
                break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Assumes onPrepareActionMode has already run and set selectionMenu.
            selectionMenu.dismiss();
            mAdapter.clearState();
            mListView.setLongClickable(true);
            mAddCityView.setVisibility(View.VISIBLE);
            mActionMode = null;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Positions here are data indices and each city is passed in, so getItemAtPosition is
         * never used; after the loop updateActionMode shows delete again if anything is selected.
         */
        private void setAllItemSelected(ActionMode mode, boolean checked) {
            mAdapter.clearState();
            if (checked) {
                deleteItem.setEnabled(false);
                deleteItem.setVisible(false);
            }
            if (mWeatherCityList.size() > 0) {
                for (int position = 0; position < mWeatherCityList.size(); position++) {
                    WeatherCity city = mWeatherCityList.get(position);
                    setItemChecked(position, checked, city);
                }
            }
            mAdapter.notifyDataSetChanged();
            updateActionMode();
        }

        // WeatherCity city != null for point "select all", city == null for point other menu
        private void setItemChecked(int position, boolean checked, WeatherCity city) {
            if (city == null) {
                city = (WeatherCity) mListView.getItemAtPosition(position);
            }
            // A city that is null or has an empty city id is never added to or removed from the
            // selection.
            if (city != null && !TextUtils.isEmpty(city.getCityId())) {
                boolean isChecked = mAdapter.isContains(city.getCityId());
                if (checked != isChecked) {
                    if (checked) {
                        mAdapter.setSelectedState(city.getCityId());
                    } else {
                        mAdapter.removeSelectedState(city.getCityId());
                    }
                }
            }
        }

        /**
         * Example: three selected ids enable and show delete and fill the selected_count title
         * with 3; invalidate then calls onPrepareActionMode again.
         */
        private void updateActionMode() {
            selectedIds = mAdapter.getSelectedList();
            final int checkedNum = selectedIds.size();
            if (deleteItem != null) {
                if (checkedNum > 0) {
                    deleteItem.setEnabled(true);
                    deleteItem.setVisible(true);
                } else {
                    deleteItem.setEnabled(false);
                    deleteItem.setVisible(false);
                }
            }
            if (selectionTitle != null) {
                if (!selectionTitle.isEnabled()) {
                    selectionTitle.setEnabled(true);
                }
                selectionTitle.setText(getResources().getString(R.string.selected_count,
                        checkedNum));
            }

            if (mActionMode != null) {
                mActionMode.invalidate();
            }
        }

        /**
         * Called through prePopupMenuShow just before the drop-down opens, so its item reads
         * unselect all only when every row is selected.
         */
        private void updateSelectionTitle() {
            if (selectionMenuItem != null) {
                if (mAdapter.getCount() == mAdapter.getSelectedList().size()) {
                    selectionMenuItem.setTitle(R.string.unselect_all);
                } else {
                    selectionMenuItem.setTitle(R.string.select_all);
                }
            }
        }

        @Override
        public void prePopupMenuShow() {
            updateSelectionTitle();
        }
    };

    /**
     * handler is the drag handle and handler_p the view that takes its place; rows and the header
     * set their visibility differently.
     */
    private class ViewHolder {
        private TextView name;
        private TextView temperature;
        private ImageView icon;
        private ImageView located;
        private ImageView handler;
        private ImageView handler_p;
    }

    private void fillCityView(ViewHolder holder, String name, WeatherInfo weatherInfo) {
        // A missing, empty or "null" condition code falls back to "0".
        String acc_code = weatherInfo.getCondition().acc_code;
        if (TextUtils.isEmpty(acc_code) || "null".equals(acc_code)) {
            acc_code = "0";
        }

        // Without a forecast both values stay "--", so the text is "--°~--°"; conversion is
        // skipped when either value is empty.
        String tempHigh = "--";
        String tempLow = "--";
        if (weatherInfo.getForecastList().size() > 0) {
            WeatherInfo.WeatherForecast forecast = weatherInfo.getForecast(0);
            tempLow = forecast.tempLow;
            tempHigh = forecast.tempHigh;
            if (!TextUtils.isEmpty(tempLow) && !TextUtils.isEmpty(tempHigh)) {
                tempLow = Settings.convertTemp2C(tempLow, mContext);
                tempHigh = Settings.convertTemp2C(tempHigh, mContext);
            }
        }
        // Example: converted low "12" and high "20" give "12°~20°".
        String temperature = String.format(Locale.getDefault(), "%s°~%s°", tempLow, tempHigh);
        setTempImageViewSize(holder.icon, false);
        holder.name.setText(name);
        // The condition code must parse as an integer, because Integer.valueOf throws
        // NumberFormatException on text that is not numeric.
        holder.icon.setImageDrawable(getAccuWeatherIcon(Integer.valueOf(acc_code)));
        holder.temperature.setText(temperature);
    }
}

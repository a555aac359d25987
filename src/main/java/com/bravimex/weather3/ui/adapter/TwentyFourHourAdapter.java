/*
 * Binds a list of hourly weather entries to fixed-width RecyclerView items, each with a top time
 * label, a middle icon or humidity text, and a bottom temperature. The caller passes the list with
 * the sunrise, sunset and current positions and the sunrise and sunset time strings, either to the
 * constructor or to setData. setData also scans the list once to choose, for every row, between
 * condition icons and humidity icons. Item width and margin are measured from the first bound
 * holder and then cached in fields, so they stay fixed for the adapter's lifetime.
 */
package com.bravimex.weather3.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.util.DateUtils;
import com.bravimex.weather3.util.Settings;

import java.util.ArrayList;

public class TwentyFourHourAdapter extends RecyclerView.Adapter<TwentyFourHourAdapter.ViewHolder> {
    /**
     * Shown in the top label whenever a time value is empty or not positive.
     */
    private static final String NO_DATA_TEXT = "--";
    private Context mContext;
    private ArrayList<WeatherInfo.WeatherHourly> mHourList;
    /**
     * Rows at the sunrise and sunset positions show the stored time string, and take their
     * temperature from the entry before them, so these positions must be at least 1 when they fall
     * inside the list.
     */
    private int mSunriseIndex;
    private int mSunsetIndex;
    /**
     * Rows before this position are dimmed; -1 turns dimming off.
     */
    private int mNowIndex;
    /**
     * Zero means not yet measured; the width getters treat 0 as unset and compute on first use.
     */
    private int mItemWidth; // 页面显示的item宽度
    private int mRightMargin;
    private int mSunsetWidth; // item宽度与“日落”这两个字宽度中较大值
    private int mSunriseWidth;
    private int mNowWidth;
    /**
     * Decided once per setData and applied to every row, so all rows share one height and one icon
     * style.
     */
    private Boolean isShowWeatherIconInHourly;
    private String mSunriseTime;
    private String mSunsetTime;
    private String mTimeZone;
    private UIManager mUIManager;
    private static final String TAG = "TwentyFourHourAdapter";
    private static final float ALPHA_VALUE = 0.5f;

    public TwentyFourHourAdapter(Context context, ArrayList<WeatherInfo.WeatherHourly> hourList,
                                 int sunriseIndex, int sunsetIndex, int nowIndex,
                                 String sunriseTime, String sunsetTime, String timeZone) {
        mContext = context;
        setData(hourList, sunriseIndex, sunsetIndex, nowIndex, sunriseTime, sunsetTime, timeZone);
    }

    /**
     * Only stores the values; bound views are not refreshed here. hourList must not be null,
     * because the icon scan at the end calls size() on it.
     */
    public void setData(ArrayList<WeatherInfo.WeatherHourly> hourList, int sunriseIndex, int sunsetIndex, int nowIndex,
                        String sunriseTime, String sunsetTime, String timeZone) {
        mHourList = hourList;
        mSunriseIndex = sunriseIndex;
        mSunsetIndex = sunsetIndex;
        mNowIndex = nowIndex;
        mSunriseTime = sunriseTime;
        mSunsetTime = sunsetTime;
        mTimeZone = timeZone;
        mUIManager = UIManager.getInstance();
        // Must come after the list and indices are stored, because the scan reads them.
        isShowWeatherIconInHourly = isShowWeatherIconInHourly();
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero items.
        return mHourList != null && mHourList.size() > 0 ? mHourList.size() : 0;
    }

    private int getItemRightMargin() {
        // The dimension is read once and cached; a resource value of 0 would simply be read again
        // on each call.
        if (mRightMargin == 0) {
            mRightMargin = (int) mContext.getResources().getDimension(R.dimen.twenty_four_hour_item_interval);
        }
        return mRightMargin;
    }


    // 测量预计显示的时间所占用的宽度，将它置为每个item的最小宽度，否则会出现显示不全
    private int getItemWidth(ViewHolder holder) {
        // Measured once from the first holder's paint. If the sample date text measures 60.7 px
        // and the offset is 12.0 px, each cast truncates, giving 60 + 12 = 72.
        if (mItemWidth == 0) {
            mItemWidth = (int) holder.topText.getPaint().measureText(mContext.getString(R.string.twenty_four_hour_measure_date_text))
                    + (int) mContext.getResources().getDimension(R.dimen.twenty_four_hour_item_offset);
        }
        return mItemWidth;
    }

    private int getSunriseWidth(ViewHolder holder) {
        // The width of the label text, raised to at least the item width, so it is never narrower
        // than an ordinary row.
        if (mSunriseWidth == 0) {
            mSunriseWidth = (int) holder.topText.getPaint().measureText(mContext.getString(R.string.sunrise));
            if (mSunriseWidth < getItemWidth(holder)) {
                mSunriseWidth = getItemWidth(holder);
            }
        }
        return mSunriseWidth;
    }

    private int getSunsetWidth(ViewHolder holder) {
        if (mSunsetWidth == 0) {
            mSunsetWidth = (int) holder.topText.getPaint().measureText(mContext.getString(R.string.sunset));
            if (mSunsetWidth < getItemWidth(holder)) {
                mSunsetWidth = getItemWidth(holder);
            }
        }
        return mSunsetWidth;
    }

    private int getNowWidth(ViewHolder holder) {
        if (mNowWidth == 0) {
            mNowWidth = (int) holder.topText.getPaint().measureText(mContext.getString(R.string.now));
            if (mNowWidth < getItemWidth(holder)) {
                mNowWidth = getItemWidth(holder);
            }
        }
        return mNowWidth;
    }

    @Override
    public TwentyFourHourAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.twentyfourhour_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(TwentyFourHourAdapter.ViewHolder holder, int position) {
        // Fresh params on every bind replace whatever the recycled view had, so margin and size
        // always match the current position.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Every row except the last gets the interval as its end margin, so the last row ends
        // flush with no trailing gap.
        if (position != mHourList.size() - 1) {
            params.setMarginStart(0);
            params.setMarginEnd(getItemRightMargin());
        } else {
            params.setMarginStart(0);
            params.setMarginEnd(0);
        }
        // All rows use the cached width, including sunrise and sunset rows.
        params.width = getItemWidth(holder);
        if (isShowWeatherIconInHourly) {
            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.twenty_four_hour_layout_weather_type_height);
        } else {
            params.height = mContext.getResources().getDimensionPixelSize(R.dimen.twenty_four_hour_layout_height);
        }


        holder.itemView.setLayoutParams(params);

        String unit = mContext.getString(R.string.unit_degree);
        // With mNowIndex 3, positions 0 to 2 are drawn at 0.5 alpha. The else branch restores full
        // alpha, because a recycled holder may still carry 0.5 from an earlier row.
        if ((mNowIndex != -1) && (position < mNowIndex)) {
            holder.topText.setAlpha(ALPHA_VALUE);
            holder.iconBottomText.setAlpha(ALPHA_VALUE);
            holder.bottomText.setAlpha(ALPHA_VALUE);
            holder.icon.setAlpha(ALPHA_VALUE);
        } else {
            holder.topText.setAlpha(1.0f);
            holder.iconBottomText.setAlpha(1.0f);
            holder.bottomText.setAlpha(1.0f);
            holder.icon.setAlpha(1.0f);
        }


        WeatherInfo.WeatherHourly hourly = mHourList.get(position);
        // Stays 0 when acc_code is null or not a number, since parseInt throws
        // NumberFormatException for both; 0 is then passed to the icon lookup.
        int hourlyCode = 0;
        try {
            hourlyCode = Integer.parseInt(hourly.acc_code);
        } catch (NumberFormatException e) {
            Log.d(TAG, " hourly code String to int error ! ");
        }

        // Sunrise and sunset rows take precedence over the ordinary hour display, even if that row
        // has its own date.
        if (position == mSunriseIndex) {
            if (!TextUtils.isEmpty(mSunriseTime)) {
                holder.topText.setText(mSunriseTime);
            } else {
                holder.topText.setText(NO_DATA_TEXT);
            }

            // Hidden here and made visible again in the humidity branch, so recycled holders do
            // not keep a stale value.
            holder.iconBottomText.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.ic_sunrise);
            holder.bottomText.setText(convertTemp(mHourList.get(position - 1).tmp) + unit);
        } else if (position == mSunsetIndex) {
            if (!TextUtils.isEmpty(mSunsetTime)) {
                holder.topText.setText(mSunsetTime);
            } else {
                holder.topText.setText(NO_DATA_TEXT);
            }
            holder.iconBottomText.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.ic_sunset);
            holder.bottomText.setText(convertTemp(mHourList.get(position - 1).tmp) + unit);
        } else {
            // A date of 0 or less counts as missing.
            if (hourly.date > 0) {
                holder.topText.setText(DateUtils.dateToHourMinute(hourly.date));
            } else {
                holder.topText.setText(NO_DATA_TEXT);
            }
            if (isShowWeatherIconInHourly) {
                holder.iconBottomText.setVisibility(View.GONE);
                Drawable weatherTypeDrawable = mContext.getResources().getDrawable(mUIManager.getAccuWeatherConditionIconResId(hourlyCode));
                // Only vector drawables are tinted; SRC_IN keeps the icon's shape and replaces its
                // color. Other drawables are shown unchanged.
                if (weatherTypeDrawable instanceof VectorDrawable) {
                    weatherTypeDrawable.setColorFilter(
                            mContext.getResources().getColor(R.color.normal_weather_color),
                            PorterDuff.Mode.SRC_IN);
                }
                holder.icon.setImageDrawable(weatherTypeDrawable);
            } else {
                // The raw string is shown with "%" even when it is empty or not a number.
                holder.iconBottomText.setText(hourly.hum + "%");
                holder.iconBottomText.setVisibility(View.VISIBLE);
                // Buckets have an exclusive lower bound and an inclusive upper one: 35 gives
                // ic_moisture40, 20 gives ic_moisture20. Values of 0 or less, or above 100, give
                // ic_moisture0. An empty value or one that is not a number also gives ic_moisture0.
                if (!TextUtils.isEmpty(hourly.hum)) {
                    // Stays 0 when parsing fails, which falls through to ic_moisture0.
                    int hum = 0;
                    try {
                        hum = Integer.parseInt(hourly.hum);
                    } catch (NumberFormatException e) {
                        Log.d(TAG, " hourly hum String to int error ! ");
                    }
                    if (hum > 0 && hum <= 20) {
                        holder.icon.setImageResource(R.drawable.ic_moisture20);
                    } else if (hum > 20 && hum <= 40) {
                        holder.icon.setImageResource(R.drawable.ic_moisture40);
                    } else if (hum > 40 && hum <= 60) {
                        holder.icon.setImageResource(R.drawable.ic_moisture60);
                    } else if (hum > 60 && hum <= 80) {
                        holder.icon.setImageResource(R.drawable.ic_moisture80);
                    } else if (hum > 80 && hum <= 100) {
                        holder.icon.setImageResource(R.drawable.ic_moisture100);
                    } else {
                        holder.icon.setImageResource(R.drawable.ic_moisture0);
                    }
                } else {
                    holder.icon.setImageResource(R.drawable.ic_moisture0);
                }
            }
            // Ordinary rows use their own temperature, unlike sunrise and sunset rows.
            holder.bottomText.setText(convertTemp(hourly.tmp) + unit);
        }
    }


    /**
     * Delegates the conversion and formatting of the raw string to Settings.
     */
    private String convertTemp(String value) {
        return Settings.convertTemp2C(value, mContext);
    }

    /**
     * Returns true only if every entry outside the sunrise and sunset positions has a code that is
     * non-null and not "0". The scan stops at the first failing entry, and an empty list gives
     * true. It tests the code field, while onBindViewHolder picks icons from acc_code.
     */
    private Boolean isShowWeatherIconInHourly() {
        Boolean result = true;
        for (int i = 0; i < mHourList.size(); i++) {
            if (i == mSunriseIndex || i == mSunsetIndex) {
                continue;
            }
            if (mHourList.get(i).code == null || "0".equals(mHourList.get(i).code)) {
                result = false;
                Log.d(TAG, DateUtils.dateToHourMinute(mHourList.get(i).date) + " code is null");
                break;
            }
        }
        Log.d(TAG, "24小时是否显示天气类型图标：" + result);
        return result;
    }

    private Boolean isHourlyInNight(int position) {
        Boolean isInNight = false;
        if ((mSunriseIndex < mSunsetIndex) && (position > mSunsetIndex || position < mSunriseIndex)) {
            isInNight = true;
        } else if (mSunriseIndex > mSunsetIndex && position > mSunsetIndex && position < mSunriseIndex) {
            isInNight = true;
        }

        return isInNight;
    }

    /**
     * Looks up the four child views once per inflated item, so each bind reuses them without
     * searching again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView topText;
        TextView bottomText;
        ImageView icon;
        TextView iconBottomText;

        public ViewHolder(View itemView) {
            super(itemView);
            topText = (TextView) itemView.findViewById(R.id.top_text);
            bottomText = (TextView) itemView.findViewById(R.id.bottom_text);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            iconBottomText = (TextView) itemView.findViewById(R.id.icon_bottom_text);
        }
    }
}

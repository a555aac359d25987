/*
 * Binds a list of forecast days to RecyclerView columns. onCreateViewHolder sizes each column from
 * the screen width. onBindViewHolder fills the text and icon, then gives the column's
 * ForecastLineView the neighbouring highs and lows from temps and a past, today or future flag
 * from trend. The min and max temperatures and the selected position are shared by all columns,
 * and a new selection rebinds every item. Clicks reach the listener with the holder's current
 * adapter position.
 */
package com.bravimex.weather3.forecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weather3.R;
import com.bravimex.weather3.core.data.WeatherInfo.WeatherForecast;
import com.bravimex.weather3.ui.UIManager;
import com.bravimex.weather3.util.StringUtils;
import com.bravimex.weather3.widget.ForecastLineView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One column per forecast day: week day, date, icon and the day's part of the temperature chart
 * (a ForecastLineView joined to its neighbours). itemsPerScreen columns fill the screen width.
 * Days before today are dimmed, today's line from yesterday too. The selected day is highlighted.
 */
public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private List<WeatherForecast> forecastList;
    /**
     * One scale for every column's chart, so all columns share one vertical range; it is set only
     * in the constructor.
     */
    private int minTemp;
    private int maxTemp;
    private int selectedPosition;
    /**
     * Columns are widthPixels / itemsPerScreen wide, so a fraction such as 4.5 gives 240 px
     * columns on a 1080 px screen.
     */
    private float itemsPerScreen;
    private String timeZoneId;
    private OnItemClickListener onItemClickListener;

    /**
     * The flag is false from every caller and changes nothing here.
     */
    public ForecastAdapter(Context context, List<WeatherForecast> forecastList, int minTemp,
            int maxTemp, int selectedPosition, float itemsPerScreen, boolean flag,
            String timeZoneId) {
        this.context = context;
        this.forecastList = forecastList;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.selectedPosition = selectedPosition;
        this.itemsPerScreen = itemsPerScreen;
        this.timeZoneId = timeZoneId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // notifyDataSetChanged rebinds every column, which clears the old highlight as well as
        // setting the new one.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_forecast_day, parent, false);
        // Overrides the width of the inflated layout; the cast truncates, e.g. 1080 / 7 gives 154
        // px.
        view.getLayoutParams().width =
                (int) (context.getResources().getDisplayMetrics().widthPixels / itemsPerScreen);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        WeatherForecast forecast = forecastList.get(position);
        // An empty or null zone id falls back to the device zone; TimeZone.getTimeZone returns GMT
        // for an id it does not know.
        TimeZone zone = TimeZone.getTimeZone(TextUtils.isEmpty(timeZoneId)
                ? TimeZone.getDefault().getID() : timeZoneId);
        // A date of zero or less counts as missing and shows the no-data text in both fields.
        if (forecast.date > 0) {
            holder.weekView.setText(format("EEE", zone, forecast.date));
            holder.dateView.setText(format("MM/dd", zone, forecast.date));
        } else {
            holder.weekView.setText(R.string.more_forecast_no_data);
            holder.dateView.setText(R.string.more_forecast_no_data);
        }
        holder.iconView.setImageResource(UIManager.getInstance()
                .getAccuWeatherConditionIconResId(StringUtils.toInt(forecast.acc_code)));

        holder.lineView.setTemperatureRange(minTemp, maxTemp);
        // Passes the neighbours' highs and lows together with this column's position and the list
        // size, so the view knows where this column sits in the chart.
        holder.lineView.setData(temps(position, true), temps(position, false), position,
                forecastList.size(), trend(zone, forecast.date));

        // Selection is compared by index, so if the list changes it stays on the index, not on the
        // forecast.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time because the holder may have been rebound
                    // or moved since binding; it can be NO_POSITION (-1) while a change is
                    // pending.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind happens.
        return forecastList == null ? 0 : forecastList.size();
    }

    /**
     * Previous, this and next day's high (or low) temperature; the ends repeat this day's value.
     */
    private float[] temps(int position, boolean high) {
        float[] temps = new float[3];
        for (int i = 0; i < 3; i++) {
            // Clamps to 0..size-1: with 5 days, position 0 reads indices 0, 0, 1 and position 4
            // reads 3, 4, 4.
            int index = Math.min(Math.max(position - 1 + i, 0), forecastList.size() - 1);
            WeatherForecast forecast = forecastList.get(index);
            temps[i] = StringUtils.toInt(high ? forecast.tempHigh : forecast.tempLow);
        }
        return temps;
    }

    /**
     * -1 for a day before today, 0 for today and 1 for a later day, in the city's zone.
     */
    private int trend(TimeZone zone, long date) {
        String today = format("yyyy-MM-dd", zone, System.currentTimeMillis());
        // Zero-padded yyyy-MM-dd strings sort like the dates, most significant field first, and
        // signum turns the compareTo distance into -1, 0 or 1.
        return Integer.signum(format("yyyy-MM-dd", zone, date).compareTo(today));
    }

    private static String format(String pattern, TimeZone zone, long time) {
        // A new SimpleDateFormat on each call, since the class is not thread-safe and each call
        // brings its own pattern and zone; EEE names follow the default locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone);
        return format.format(new Date(time));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView weekView;
        TextView dateView;
        ImageView iconView;
        ForecastLineView lineView;

        ViewHolder(View itemView) {
            super(itemView);
            weekView = (TextView) itemView.findViewById(R.id.forecast_week);
            dateView = (TextView) itemView.findViewById(R.id.forecast_date);
            iconView = (ImageView) itemView.findViewById(R.id.forecast_icon);
            lineView = (ForecastLineView) itemView.findViewById(R.id.forecast_line);
        }
    }
}
